/*
 * Runs a group chat screen on top of ChatActivity for one multi-user room, whose bare address
 * arrives in the "email" intent extra and serves as the key for loading history, sending and
 * filtering. The room is resolved through PhonelixMultiUserChatManager, which supplies the title
 * (room name) and subtitle (member count) and sends text messages, while files go through
 * fileTransfer. The manager is created in initAllClass, and getIntentData and setToolbarItems both
 * need it, because getMultiUserChat asserts it is non-null. The activity listens to the manager
 * only between onResume and onPause.
 */
package cz.branelix.android.phonelix.chat

import android.os.Bundle
import android.view.Menu

import com.example.smack.files.SmackUploadFile

import cz.branelix.android.phonelix.background.PhonelixAcountService
import cz.branelix.android.phonelix.chat.background.load_data.LoadMessages
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager
import cz.branelix.android.phonelix.chat.background.muc.getRoomName
import cz.branelix.android.phonelix.items.record.ChatRecord
import cz.branelix.android.phonelix.items.record.GroupChatRecord

import org.jivesoftware.smackx.muc.MultiUserChat

class ChatGroupActivity : ChatActivity() {


    /**
     * Null until initAllClass runs, so lifecycle callbacks use safe calls, but getMultiUserChat
     * fails with !! if it is used earlier.
     */
    private var phonelixMultiUserChat: PhonelixMultiUserChatManager? = null

    private fun getGroupEmail(): String {
        return email
    }

    private  fun getGroupName(): String {
        return name;
    }

    /**
     * Returning false means no options menu is shown for group chats.
     */
    override fun onCreateOptionsMenu(menu: Menu?) = false


    override fun onResume() {
        super.onResume()
        phonelixMultiUserChat?.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        phonelixMultiUserChat?.removeListener(this)
    }

    override fun initLoadMessages(): LoadMessages {
        // History is loaded by room address, not by a person's address.
        return LoadMessages(this, getGroupEmail(), this)
    }

    override fun initAllClass() {
        super.initAllClass()
        phonelixMultiUserChat = PhonelixMultiUserChatManager(this, this)
    }

    override fun setToolbarItems() {
        txtTitle.text = getGroupName()

        txtSubtitle.text = (phonelixMultiUserChat)?.createMembersCountSize(getMultiUserChat())
    }

    override fun getIntentData() {
        val intExtras: Bundle? = intent.extras

        // Throws if the activity was started without extras; a missing "email" key leaves email
        // null.
        email = intExtras!!.getString("email")
        // The displayed name comes from the resolved room rather than from an intent extra.
        name = getRoomName(getMultiUserChat())

    }

    override fun isSMSChat(): Boolean {
        return false
    }

    override fun onStatusChange(fromSessionId: String?) {
        chat_recycleViewAdapter?.onInvalideCloud(fromSessionId)
    }

    override fun refreshStatusChange() {
        chat_recycleViewAdapter?.onInvalideCloud()
    }

    override fun sendMsgText(chatRecord: ChatRecord) {
        // Runs before the message is handed on, so offline handling sees the record first.
        checkSendInOfflineStatus(chatRecord)
        txtMsgListener.onSendMsg()

        phonelixMultiUserChat?.sendMsg(getGroupEmail(), chatRecord)
    }

    override fun sendFile(record: ChatRecord?) {
        checkSendInOfflineStatus(record)
        fileTransfer.sendFile(getGroupEmail(), record)
    }



    override fun sendFile(record: ChatRecord?, file: SmackUploadFile?) {
        checkSendInOfflineStatus(record)
        fileTransfer.sendFile(getGroupEmail(), record)
    }

    private fun getMultiUserChat(): MultiUserChat {
        return phonelixMultiUserChat!!.getRoom(getGroupEmail())
    }


    override fun checkRecordOnMessageRecevied (record: ChatRecord?): Boolean {
        // Fails with ClassCastException for any record that is not a GroupChatRecord. The check
        // returns true only when the record's roomAdress equals this room and its sender differs
        // from the logged-in user, so the user's own message echoed back by the room is rejected.
        val groupChatRecord = record as GroupChatRecord
         val meAdress = PhonelixAcountService.getUserEmail (this)
        return (groupChatRecord.roomAdress == getGroupEmail()
                && meAdress!= (groupChatRecord).adress)
    }
}
