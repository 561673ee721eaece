/*
 * A disk size, given both as a raw long and as formatted text.
 */
package cz.branelix.phonelix.recording;

public interface DiskSpace {
    String getFormattedSize();
    long getSize();
}
