/*
 * Keeps this client in XMPP multi-user chat rooms through Smack and passes room traffic into the
 * app. startListening registers an invitation listener, then rejoins on a background thread the
 * rooms listed by WpServices.joinedGroup and copies their missed history into messageDatabase.
 * Each joined room is wired up by setChatRoom, so room messages become GroupChatRecords handed to
 * the PhonelixChatManager listeners for that room. sendMsg queues and sends outgoing records on an
 * AsyncTask and then updates their status. Occupant joins, leaves, kicks and bans, and this
 * client's own room changes, announce themselves through a REFRESH_GROUP broadcast.
 */
package cz.branelix.android.phonelix.chat.background.muc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.annotation.WorkerThread

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.background.PhonelixAcountService
import cz.branelix.android.phonelix.chat.background.PhonelixChatListener
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager
import cz.branelix.android.phonelix.chat.background.PhonelixChatManagerSuperClass
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams
import cz.branelix.android.phonelix.items.PhonelixMessageStatus
import cz.branelix.android.phonelix.items.record.ChatRecord
import cz.branelix.android.phonelix.items.record.GroupChatRecord
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.PhonelixBuildConfig
import cz.branelix.android.phonelix.wp.WpServices

import java.util.ArrayList
import java.util.Date

import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.PresenceListener
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smackx.muc.MucEnterConfiguration
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.muc.ParticipantStatusListener
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.EntityFullJid
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

@SuppressLint("StaticFieldLeak")
class PhonelixMultiUserChatManager : PhonelixChatManagerSuperClass, MessageListener, ParticipantStatusListener {

    companion object {

        /**
         * Broadcast action sent by sendRefreshBroadcast. Receivers read REFRESH_GROUP_ADDRESS,
         * which holds the participant full JID string, or null for room-level refreshes after
         * joining or leaving.
         */
        val REFRESH_GROUP = "cz.branelix.android.phonelix.REFRESH_GROUP"
        val REFRESH_GROUP_ADDRESS = "refreshedGroup"
    }

    /**
     * Milliseconds that nextMessage waits in synchRoomHistory. The loop ends only after one full
     * wait with no message, so syncing each room takes at least 15 seconds.
     */
    private val GROUP_CONNECTION_TIMEOUT = 15000L
    private val TAG = "PhonelixMultiUserChatManager"

    constructor(context: Context) : super(context) {}

    constructor(context: Context, phonlixChatListener: PhonelixChatListener) : super(context, phonlixChatListener)


    /**
     * Listeners are registered in PhonelixChatManager, not on this instance, so every manager
     * instance shares them with sendMsgReciviedToListeners.
     */
    fun addListener(listener: PhonelixChatListener) {
        PhonelixChatManager.addChatListener(listener)
    }

    fun removeListener(listener: PhonelixChatListener) {
        PhonelixChatManager.removeChatListener(listener)
    }

    /**
     * The invitation listener is registered first; joinToConnectedRooms then returns at once and
     * does its blocking work on its own thread.
     */
    fun startListening() {
        multiUserChatManager.addInvitationListener(StartListeningInvitationListener(this))
        joinToConnectedRooms()
    }

    fun invitationReceived(roomName: EntityBareJid) {
        val multiUserChat = multiUserChatManager.getMultiUserChat(roomName)
        invitationReceived(multiUserChat)
    }

    fun invite(email: String, room: MultiUserChat) {
        Log.e(TAG, "invite: " + room.getModerators())
        Log.e(TAG, "invite: " + room.getAdmins())
        Log.e(TAG, "invite: " + room.getOccupants())
        Log.e(TAG, "invite: " + room.getParticipants())
        Log.e(TAG, "invite: " + room.getOwners())
        room.invite(JidCreate.entityBareFrom(PhonelixChatSuperClass.getEmailForServer(email)), "")
    }

    /**
     * Joins only when not already joined, so a repeated invitation for the same room does nothing.
     * It calls join before setChatRoom, records the room through WpServices and then broadcasts.
     * Any failure is logged and swallowed, so no broadcast goes out. Unlike joinToConnectedRooms,
     * this path does not sync history.
     */
    @WorkerThread
    internal fun invitationReceived(chat: MultiUserChat) {
        Log.d(TAG, "invitationReceived room: " + chat.getRoom().toString())
        try {
            if (!chat.isJoined()) {
                val services = WpServices(context)
                join(chat)
                setChatRoom(chat)
                services.onJoinToGroup(chat.getRoom().toString())
                sendRefreshBroadcast()
            }
        } catch (e: Exception) {
            Log.e(TAG, "invitationReceived error",e )
        }

    }

    /**
     * A plain thread is needed because join and synchRoomHistory block, the latter for at least
     * GROUP_CONNECTION_TIMEOUT per room. Errors are caught per room, so one bad address does not
     * stop the rest. A single refresh broadcast follows once every room has been tried.
     */
    private fun joinToConnectedRooms() {
        Thread(Runnable {
            try {
                val conectedRooms = WpServices(context).joinedGroup
                for (groupAdress in conectedRooms) {
                    try {
                        val adress = JidCreate.entityBareFrom(groupAdress)
                        val chat = multiUserChatManager.getMultiUserChat(adress)
                        join(chat)
                        setChatRoom(chat)
                        synchRoomHistory(chat)
                    } catch (e: Exception) {
                        Log.e(TAG, "joinToConnectedRooms error for room: $groupAdress", e)
                    }
                }
                sendRefreshBroadcast()
            } catch (e: Exception) {
                Log.e(TAG, "joinToConnectedRooms error", e)
            }
        }).start()
    }

    /**
     * A record with id -1 gets an id from setId and counts as new. onProgressUpdate later uses
     * that to choose between addNewItem and moveWithItem. withSubject adds a subject built by
     * PhonelixChatFileParams.createSubject from the record.
     */
    fun sendMsg(roomEmail: String, chatRecord: ChatRecord, withSubject: Boolean = false) {
        object : AsyncTask<ChatRecord, ChatRecord, Boolean>() {

            override fun doInBackground(vararg params: ChatRecord): Boolean {

                // Blocks the listener's new-data check before the record is queued. The matching
                // unblock happens only in onProgressUpdate, on the UI thread, and only while the
                // listener is non-null.
                phonelixChatListener?.blockCheckNewData()

                val record = params[0]
                var isNew = false
                if (record.id == -1)
                    setId(record).also { isNew = true }
                // isNewItemHasMap[record] is read with !! in onProgressUpdate, so the record must
                // have an entry there by the time publishProgress runs.
                addToQueue(record, isNew)
                publishProgress(record)
                // Only these three exception types become a false result. Any other exception
                // leaves doInBackground uncaught.
                try {
                    PhonelixChatSuperClass
                            .checkIfIsOnline()
                    if (withSubject)
                        sendMsgOrThrow(roomEmail, record, PhonelixChatFileParams.createSubject(record))
                    else
                        sendMsgOrThrow(roomEmail, record)
                    return true
                } catch (e: PhonelixChatOfflineException) {
                    Log.e(TAG, "chat msg for $roomEmail with text: ${record.body} cant be delivered.")
                    Log.e(TAG, "sendChatMsgRequest error", e)
                } catch (e: SmackException.NotConnectedException) {
                    Log.e(TAG, "chat msg for $roomEmail with text: ${record.body} cant be delivered.")
                    Log.e(TAG, "sendChatMsgRequest error", e)
                } catch (e: InterruptedException) {
                    Log.e(TAG, "chat msg for $roomEmail with text: ${record.body} cant be delivered.")
                    Log.e(TAG, "sendChatMsgRequest error", e)
                }
                return false
            }

            override fun onProgressUpdate(vararg values: ChatRecord) {
                super.onProgressUpdate(*values)
                if (phonelixChatListener != null) {
                    if (isNewItemHasMap[values[0]]!!) {
                        phonelixChatListener.addNewItem(values[0])
                    } else {
                        phonelixChatListener.moveWithItem(values[0])
                    }
                    phonelixChatListener.unblockCheckNewData()
                }
            }

            /**
             * If the send failed and the record still has status WAIT_FOR_SEND, it is dropped from
             * the queue. Otherwise its stored status is set by id. A successful send becomes
             * SENDED. A failed send with any other status becomes NOT_SENDED.
             */
            override fun onPostExecute(integer: Boolean) {
                super.onPostExecute(integer)
                if (!integer && chatRecord.messageStatus == PhonelixMessageStatus.WAIT_FOR_SEND) {
                    removeFromQueue(chatRecord)
                    Log.d(TAG, "onPostExecute WAIT FOR SEND")
                } else {
                    updateItem(chatRecord.id, if (integer) PhonelixMessageStatus.SENDED else PhonelixMessageStatus.NOT_SENDED)
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatRecord)
    }

    /**
     * The room is looked up from its address string on every send. s1 is the optional subject
     * passed to createMsg.
     */
    private fun sendMsgOrThrow(s: String, record: ChatRecord, s1: String? = null) {
        getRoom(s).sendMessage(createMsg(record, s1))
    }

    fun getRoom(groupAdress: String): MultiUserChat {
        val adress = JidCreate.entityBareFrom(groupAdress)
        return getRoom(adress)
    }

    fun getRoom(groupAdress: EntityBareJid): MultiUserChat {
        return multiUserChatManager.getMultiUserChat(groupAdress)
    }

    /**
     * Blocking join whose history request comes from createMucEnterConfiguration.
     */
    private fun join(chat: MultiUserChat) {
        chat.join(createMucEnterConfiguration(chat))
    }

    /**
     * The public entry point converts the address and broadcasts a refresh after leaving. The
     * private overloads each run the online check before touching the room.
     */
    fun leave(roomAdress: String) {
        val adress = JidCreate.entityBareFrom(roomAdress)
        leave(adress)
        sendRefreshBroadcast()
    }

    private fun leave(roomJid: EntityBareJid) {
        PhonelixChatSuperClass.checkIfIsOnline()
        val chat = multiUserChatManager.getMultiUserChat(roomJid)
        leave(chat)
    }

    private fun leave(chat: MultiUserChat) {
        PhonelixChatSuperClass.checkIfIsOnline()
        chat.leave()
    }

    /**
     * The online check runs first. The room JIDs the manager reports as joined are then mapped
     * back to their MultiUserChat objects.
     */
    fun getJoinedRooms(): ArrayList<MultiUserChat> {
        PhonelixChatSuperClass.checkIfIsOnline()
        val list = ArrayList<MultiUserChat>()
        // Local copy so the getter, which looks up the manager for the current connection, runs
        // only once.
        val multiUserChatManager = multiUserChatManager
        for (roomJid in multiUserChatManager.getJoinedRooms()) {
            list.add(multiUserChatManager.getMultiUserChat(roomJid))
        }
        return list
    }

    /**
     * Makes this object the room's message and participant-status listener. The presence
     * interceptor only logs the presences this client sends to the room.
     */
    private fun setChatRoom(chat: MultiUserChat) {

        chat.addMessageListener(this)

        chat.addParticipantStatusListener(this)

        chat.addPresenceInterceptor(object : PresenceListener {
            override fun processPresence(presence: Presence) {
                Log.i(TAG, "----------presenceChanged-----------------")
                Log.i(TAG, "RosterEntry " + presence)
                Log.i(TAG, "User: " + presence.getFrom())
                Log.i(TAG, "Prioryty: " + presence.getPriority())
                Log.i(TAG, "Mode: " + presence.getMode().name)
                Log.i(TAG, "Type: " + presence.getType())
            }
        })

    }

    /**
     * Handles live messages for rooms wired by setChatRoom. The message is converted and
     * dispatched even when the message is null.
     */
    override fun processMessage(message: Message?) {
        Log.d(TAG, "newMultiRoomMsg: " + message?.body)
        val record = createGroupChatRecord(message)
        sendMsgReciviedToListeners(record)
    }

    /**
     * A record reaches only the listeners whose getListenerEmail equals its roomAdress.
     */
    private fun sendMsgReciviedToListeners(record: GroupChatRecord) {
        for (listener in PhonelixChatManager.listenersSnapshot()) {
            if (listener.getListenerEmail() == record.roomAdress)
                listener.messageReceived(record)
        }
    }

    override fun adminRevoked(participant: EntityFullJid?) {
        Log.i(TAG, "adminRevoked: ${participant?.toString()}")
    }

    override fun adminGranted(participant: EntityFullJid?) {
        Log.i(TAG, "adminGranted: ${participant?.toString()}")
    }

    override fun moderatorGranted(participant: EntityFullJid?) {
        Log.i(TAG, "moderatorGranted: ${participant?.toString()}")
    }

    override fun membershipRevoked(participant: EntityFullJid?) {
        Log.i(TAG, "membershipRevoked: ${participant?.toString()}")
    }

    override fun membershipGranted(participant: EntityFullJid?) {
        Log.i(TAG, "membershipGranted: ${participant?.toString()}")
    }

    override fun moderatorRevoked(participant: EntityFullJid?) {
        Log.i(TAG, "moderatorRevoked: ${participant?.toString()}")
    }

    /**
     * Only banned, kicked, joined and left send a refresh broadcast carrying the participant.
     * Role, voice, ownership and nickname changes are only logged.
     */
    override fun banned(participant: EntityFullJid?, actor: Jid?, reason: String?) {
        sendRefreshBroadcast(participant)
        Log.i(TAG, "banned: ${participant?.toString()}")
    }

    override fun voiceRevoked(participant: EntityFullJid?) {
        Log.i(TAG, "voiceRevoked: ${participant?.toString()}")
    }

    override fun ownershipRevoked(participant: EntityFullJid?) {
        Log.i(TAG, "ownershipRevoked: ${participant?.toString()}")
    }

    override fun voiceGranted(participant: EntityFullJid?) {
        Log.i(TAG, "voiceGranted: ${participant?.toString()}")
    }

    override fun ownershipGranted(participant: EntityFullJid?) {
        Log.i(TAG, "ownershipGranted: ${participant?.toString()}")
    }

    override fun kicked(participant: EntityFullJid?, actor: Jid?, reason: String?) {
        sendRefreshBroadcast(participant)
        Log.i(TAG, "kicked: ${participant?.toString()}")
    }

    override fun nicknameChanged(participant: EntityFullJid?, nickname: Resourcepart?) {
        Log.i(TAG, "nicknameChanged: ${participant?.toString()}")
    }

    override fun joined(participant: EntityFullJid?) {
        sendRefreshBroadcast(participant)
        Log.i(TAG, "joined: ${participant?.toString()}")
    }

    /**
     * When isCurrentLogin matches, the room is also left locally. The refresh is broadcast in
     * every case where leave returns normally.
     */
    override fun left(participant: EntityFullJid?) {
        if (participant != null) {
            if (isCurrentLogin(participant)) {
                val jid = participant.asEntityBareJid()
                leave(jid)
            }
        }
        sendRefreshBroadcast(participant)
        Log.i(TAG, "left: ${participant?.toString()}")
    }

    /**
     * Resolved again on each access, so it always uses the connection held by
     * PhonelixChatSuperClass at that moment.
     */
    private val multiUserChatManager: MultiUserChatManager
        get() = MultiUserChatManager.getInstanceFor(PhonelixChatSuperClass.connection)

    /**
     * Example: with a stored last sync time of 0 the server is asked for the last 50 stanzas. With
     * 1000 it is asked for history since 1001 ms, so the already stored message at exactly 1000 is
     * not fetched again.
     */
    private fun createMucEnterConfiguration(chat: MultiUserChat): MucEnterConfiguration {

        val enterConfigurationBuilder: MucEnterConfiguration.Builder = chat.getEnterConfigurationBuilder(createResourceNickName())
        val lastSynchTime = messageDatabase.getLastSynchTime(chat.room.toString())
        if (lastSynchTime == 0L) {
            enterConfigurationBuilder.requestMaxStanzasHistory(50)
        } else {
            enterConfigurationBuilder.requestHistorySince(Date(lastSynchTime + 1))
        }

        return enterConfigurationBuilder.build()
    }

    /**
     * The nickname is the account email without its domain, passed through getEmailForServer
     * together with "/" and the build's resource.
     */
    private fun createResourceNickName(): Resourcepart {
        return Resourcepart.from(
                PhonelixChatSuperClass.getEmailForServer(PhonelixChatSuperClass.getEmailForServerWithoutDomain(PhonelixAcountService.getUserEmail(context)) + "/" + PhonelixBuildConfig.getResource(context)))
    }

    /**
     * Reads the history messages the join delivered until nextMessage times out and returns null.
     * Each one is stored as already synced with the server, not sent to listeners.
     */
    private fun synchRoomHistory(chat: MultiUserChat) {
        var message = chat.nextMessage(GROUP_CONNECTION_TIMEOUT)
        Log.i(TAG, "synchRoomHistory start sycnh for room: " + getRoomName(chat))
        while (message != null) {
            Log.v(TAG, "synchRoomHistory message: $message")
            val record = createGroupChatRecord(message)
            record.isSynchWithServer(true)
            messageDatabase.putData(record)
            message = chat.nextMessage(GROUP_CONNECTION_TIMEOUT)
        }
        Log.i(TAG, "synchRoomHistory complete sycnh for room: " + getRoomName(chat))
    }

    /**
     * Takes the unescaped full JID up to its first "/" and compares it with the account email. For
     * example, "x@y/z" is compared as "x@y".
     */
    private fun isCurrentLogin(participant: EntityFullJid): Boolean {
        return participant.asUnescapedString().split("/")[0] == PhonelixAcountService.getUserEmail(context)
    }

    /**
     * The participant defaults to null, so room-level callers send the extra as null.
     */
    private fun sendRefreshBroadcast(participant: EntityFullJid? = null) {
        val intent = Intent()
        intent.action = REFRESH_GROUP
        intent.putExtra(REFRESH_GROUP_ADDRESS, participant?.toString())
        context.sendBroadcast(intent)
    }

    /**
     * Appends the occupant count in parentheses to the member_count string. Three occupants give
     * the label followed by "(3)".
     */
    fun createMembersCountSize(multiUserChat: MultiUserChat): String {
        return createMembersCountSize(multiUserChat.occupants.size)
    }

    private fun createMembersCountSize(i: Int): String {
        return context.getString(R.string.member_count) + "($i)"
    }
}
