package cz.branelix.android.phonelix.chat.background.muc

import org.jivesoftware.smackx.muc.MultiUserChat

/** The Kotlin top-level form of PhonelixMultiUserChatManagerKt.getRoomName, which Kotlin callers import. */
fun getRoomName(chat: MultiUserChat): String = PhonelixMultiUserChatManagerKt.getRoomName(chat)

/** The same, in the member form some callers write. */
@JvmName("getRoomNameOf")
fun MultiUserChat.getRoomName(): String = PhonelixMultiUserChatManagerKt.getRoomName(this)
