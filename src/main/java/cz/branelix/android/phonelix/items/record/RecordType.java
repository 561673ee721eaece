/*
 * Two kinds of history record: call and chat.
 */
package cz.branelix.android.phonelix.items.record;

public enum RecordType {
    CALL_RECORD, CHAT_RECORD
}
