/*
 * Returns a group chat room's name as the local part of its room address, throwing when the
 * address has none.
 */
package cz.branelix.android.phonelix.chat.background.muc;

import org.jivesoftware.smackx.muc.MultiUserChat;

public final class PhonelixMultiUserChatManagerKt {
    public static final String getRoomName(MultiUserChat chat) {
        String string = chat.getRoom().getLocalpartOrThrow().toString();
        return string;
    }
}
