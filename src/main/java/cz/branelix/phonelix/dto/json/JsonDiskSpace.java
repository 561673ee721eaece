/*
 * Serializable DiskSpace holding a byte count, used inside JsonRecordStorageInfo, with a derived
 * readable size from getFormattedSize.
 */
package cz.branelix.phonelix.dto.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.branelix.phonelix.recording.DiskSpace;

import java.io.Serializable;

public class JsonDiskSpace implements DiskSpace, Serializable {
    private long size;

    public JsonDiskSpace() {
    }

    public JsonDiskSpace(long size) {
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    @JsonIgnore
    public String getFormattedSize() {
        return humanReadableByteCount(size, false);
    }

    /**
     * Formats a byte count with a unit prefix, using powers of 1000 if si is set, otherwise powers of 1024.
     */
    private static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Example: 1536 bytes gives exp 1, prefix K and "1.5 KB"; sizes below 1024, including zero
        // and negatives, return plain bytes.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exp-1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
