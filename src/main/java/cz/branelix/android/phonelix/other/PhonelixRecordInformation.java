/*
 * Mutable holder for the recording flags and storage information. The constructor sets
 * recordingEnable to false, but recordingActive stays null until setRecordingActive is called, so
 * isRecordingActive returns null until then and unboxing that result throws a
 * NullPointerException.
 */
package cz.branelix.android.phonelix.other;

import cz.branelix.phonelix.recording.RecordStorageInfo;

public class PhonelixRecordInformation {

    private Boolean recordingEnable;
    private Boolean recordingActive;

    private RecordStorageInfo recordStorageInfo;

    public PhonelixRecordInformation() {
        this.recordingEnable = false;
    }

    public void setRecordingEnable(Boolean recordingEnable) {
        this.recordingEnable = recordingEnable;
    }

    public Boolean isRecordingEnable() {
        return recordingEnable;
    }

    public void setRecordingActive(boolean active) {
        this.recordingActive = active;
    }

    public Boolean isRecordingActive() {
        return recordingActive;
    }

    public void setRecordStorageInfo(RecordStorageInfo recordStorageInfo) {
        this.recordStorageInfo = recordStorageInfo;
    }

    public RecordStorageInfo getRecordStorageInfo() {
        return recordStorageInfo;
    }
}
