/*
 * Serializable RecordStorageInfo pairing total and used DiskSpace values, the type
 * RecordingService.getRecordStorageInfo returns.
 */
package cz.branelix.phonelix.dto.json;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.branelix.phonelix.recording.DiskSpace;
import cz.branelix.phonelix.recording.RecordStorageInfo;

import java.io.Serializable;

public class JsonRecordStorageInfo implements RecordStorageInfo, Serializable {
    /**
     * DiskSpace is an interface, so Jackson needs this hint to build a JsonDiskSpace when reading
     * JSON into the field.
     */
    @JsonDeserialize(as = JsonDiskSpace.class)
    private DiskSpace totalSpace;
    @JsonDeserialize(as = JsonDiskSpace.class)
    private DiskSpace usedSpace;

    public JsonRecordStorageInfo() {
    }

    /**
     * Wraps each raw byte count in a new JsonDiskSpace, so (1024, 512) gives a total of 1024 and a
     * used size of 512.
     */
    public JsonRecordStorageInfo(long totalSize, long usedSize) {
        totalSpace = new JsonDiskSpace(totalSize);
        usedSpace = new JsonDiskSpace(usedSize);
    }

    /**
     * Stores the given DiskSpace objects themselves, not copies; null arguments stay null.
     */
    public JsonRecordStorageInfo(DiskSpace total, DiskSpace used) {
        this.totalSpace = total;
        this.usedSpace = used;
    }

    @Override
    public String toString() {
        return "RecordStorageInfoImpl{" +
                "totalSpace=" + totalSpace +
                ", usedSpace=" + usedSpace +
                '}';
    }

    @Override
    public DiskSpace getTotalSpace() {
        return totalSpace;
    }

    @Override
    public DiskSpace getUsedSpace() {
        return usedSpace;
    }

    public void setTotalSpace(DiskSpace totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUsedSpace(DiskSpace usedSpace) {
        this.usedSpace = usedSpace;
    }
}
