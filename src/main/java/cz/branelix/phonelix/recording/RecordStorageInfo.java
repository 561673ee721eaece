/*
 * Pairs the total and used disk space of recording storage.
 */
package cz.branelix.phonelix.recording;

public interface RecordStorageInfo {
    DiskSpace getTotalSpace();
    DiskSpace getUsedSpace();
}
