package cz.branelix.android.phonelix.chat.background.muc

import org.jivesoftware.smackx.muc.MultiUserChat

/** The Kotlin top-level form of PhonelixMultiUserChatManagerKt.getRoomName, which Kotlin callers import. */
fun getRoomName(chat: MultiUserChat): String = PhonelixMultiUserChatManagerKt.getRoomName(chat)
