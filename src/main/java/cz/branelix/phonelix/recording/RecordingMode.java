/*
 * Lists the two recording modes, NONE_BUT_EXCEPTIONS and ALL_BUT_EXCEPTIONS.
 */
package cz.branelix.phonelix.recording;

public enum RecordingMode {
    NONE_BUT_EXCEPTIONS,
    ALL_BUT_EXCEPTIONS
}
