/*
 * Callback contract for history synchronisation: a record for each received archived message, then
 * a completion signal.
 */
package cz.branelix.android.phonelix.chat.background.history;

import cz.branelix.android.phonelix.items.record.ChatRecord;

public interface PhonelixChatHistoryListener {
    void onSynchHistoryComplete();

    /**
     * The flag is true when the record was matched to a local unsynced row, and the record then
     * carries that row's id.
     */
    void onSynchRequestHistoryRecivied(ChatRecord chatRecord, boolean isInDatabase);
}
