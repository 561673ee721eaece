/*
 * Shows one group chat room: its name in a collapsing toolbar, its member list, and actions to add
 * members or leave the group. The room address comes from the PhonelixDataTransfer stored under
 * the launching intent's "data" extra. On every refresh that address is resolved into a
 * MultiUserChat through PhonelixMultiUserChatManager. The first build of the member list waits for
 * the window's enter transition on API 21+, and happens at once on older versions. A REFRESH_GROUP
 * broadcast receiver and a user status listener are registered in onResume and removed in onPause,
 * so they run only while the screen is in the foreground.
 */
package cz.branelix.android.phonelix.activities.group

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.LinearLayoutManager
import android.transition.Transition
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty
import cz.branelix.android.phonelix.activities.group.add.AddToGroupActivity
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager
import cz.branelix.android.phonelix.chat.background.muc.getRoomName
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask
import cz.branelix.android.phonelix.contacts.group.tasks.LeaveGroupTask
import cz.branelix.android.phonelix.custom_view.PopUpRecyclerView
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.PhonelixEvents

import org.jivesoftware.smackx.muc.MultiUserChat
import org.jxmpp.jid.impl.JidCreate

class GroupDetailActivity : PhonelixActivty(),GroupMemberAdapterListener,UserStatusChangeListeners{

    private val TAG ="GroupDetailActivity"
    private var groupChatManagerManager: PhonelixMultiUserChatManager? = null

    /**
     * Set only when the enter transition ends; onResume rebuilds the list only when this is true.
     */
    private var animationComplete: Boolean = false
    private var adapter: GroupMemberAdapter? = null
    /**
     * Stops the group chat from being opened twice by repeated taps; it is set when the chat
     * starts and cleared in onResume.
     */
    var activityLock: Boolean = false
    private val  ADD_TO_GROUP = 10
    private var phonelixContactsManager :PhonelixContactsManager? = null

    /**
     * Status changes go to the adapter; before the adapter exists they are dropped.
     */
    override fun onStatusChange(status: String?) {
       adapter?.onInvalideCloud(status)
    }

    override fun onStatusOffline() {
        adapter?.onInvalideCloud()
    }

    private val refreshGroupListener = object :BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val groupName = intent?.extras?.getString(PhonelixMultiUserChatManager.REFRESH_GROUP_ADDRESS,null)?.split("@")?.get(0)
            val adapterRoomName = adapter?.room?.getRoomName()
            if(groupName != null && groupName == adapterRoomName){
                setRecyclerView()
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupChatManagerManager = PhonelixMultiUserChatManager(this)
        phonelixContactsManager = PhonelixContactsManager(this)
        setContentView(R.layout.activity_group)
        setView()

    }

    /**
     * Nothing happens when no contact matches the email. On API 21+ the avatar is paired with the
     * contactAnimIcon name for a shared-element transition.
     */
    override fun onShowContactDetail(email: String,avatarView:ImageView) {
        val pair =  Pair<View?,String?>(avatarView,getString(R.string.contactAnimIcon))
        val data = getDataTransfare(email)
        if(data != null){
            if(Build.VERSION.SDK_INT >= 21){
                startContactDetailActivity(data,pair)
            }else{
                startContactDetailActivity(data)
            }
        }
    }

    private fun startContactDetailActivity(data: PhonelixDataTransfer, pair: Pair<View?, String?>? = null) {
        val intent = Intent(this, ContactDetailActivty::class.java)
        intent.putExtra("data",data as Parcelable)
        startActivity(intent,pair)
    }

    /**
     * Builds the transfer object from the first row of the lookup cursor and closes the cursor on
     * both paths. Returns null when the manager or cursor is null or the cursor has no rows.
     */
    private fun getDataTransfare(email:String): PhonelixDataTransfer? {
        val  data = PhonelixDataTransfer()
        val cursor = phonelixContactsManager?.getContactInformationByEmail(email)
        if(cursor != null && cursor.moveToFirst()){
            data.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")))
            data.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))
            data.setContactInformations(phonelixContactsManager?.getContactInformation(cursor,false))
            data.setPhotoID(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)))
            data.setAsContact(true)
            cursor.close()
            return data
        }else{
            cursor?.close()
            return null
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables opening the group chat after returning from it.
        activityLock = false
        // Rebuilds the list on each resume, so member changes made in AddToGroupActivity appear on
        // return once the first build has happened.
        if(animationComplete){
            setRecyclerView()
        }
        val inten = IntentFilter()
        inten.addAction(PhonelixMultiUserChatManager.REFRESH_GROUP)
        registerReceiver(refreshGroupListener,inten)
        UserStatusChange.getInstance(this).addListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(refreshGroupListener)
        UserStatusChange.getInstance(this).removeStatusChangeListeneres(this)
    }

    private fun setView() {
        setToolbar()
        val  group = getGroup()
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = group?.getRoomName()
        findViewById<LinearLayout>(R.id.addMemberLayout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(this@GroupDetailActivity,AddToGroupActivity::class.java)
                // The add screen gets the room address directly, not the whole transfer object.
                intent.putExtra(AddToGroupActivity.ROOM_ADDRESS,getGroupAddress())
                startActivityForResult(intent,ADD_TO_GROUP)
            }

        })
        findViewById<LinearLayout>(R.id.leavConference).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Leaving runs on the thread pool with the room address. Success closes this
                // screen with its reverse transition, and failure shows a generic error toast.
                LeaveGroupTask(this@GroupDetailActivity,object: CloudDialogsTask.CloudDialogsTaskListener{
                    override fun onResult(successful: Boolean) {
                        if(successful)
                            supportFinishAfterTransition()
                        else
                            Toast.makeText(this@GroupDetailActivity,R.string.unknown_error, Toast.LENGTH_LONG).show()
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getGroupAddress())
            }
        })
        setTranlateAnimationListener()
    }

    private fun setTranlateAnimationListener() {
        // On API 21+ the first build is deferred to the end of the enter transition. Otherwise the
        // list is built immediately.
        if ((!animationComplete) && (Build.VERSION.SDK_INT >= 21)){
            window.enterTransition.addListener(object :Transition.TransitionListener{
                override fun onTransitionStart(transition: Transition) {
                    //NOOP
                }

                // The flag is set before the build so that later onResume calls also refresh the
                // list.
                override fun onTransitionEnd(transition: Transition) {
                    animationComplete = true
                    setRecyclerView()
                }

                override fun onTransitionCancel(transition: Transition) {
                    //NOOP
                }

                override fun onTransitionPause(transition: Transition) {
                    //NOOP
                }

                override fun onTransitionResume(transition: Transition) {
                    //NOOP
                }
            })
        }
        else
            setRecyclerView()
    }

    private fun setRecyclerView() {

        // Any failure is logged and the current list is kept. A room that cannot be resolved also
        // leaves the list unchanged.
        try{
            val group = getGroup()
            if(group != null){
                setRecyclerView(group)
            }
        }catch(e:Exception){
            Log.e(TAG,"setRecyclerView error",e)
        }
    }

    private fun setRecyclerView(group:MultiUserChat) {
        // When the adapter already exists, its room is replaced and it is told to refresh. On the
        // first call both ?. calls are skipped and a new adapter is built below.
        adapter?.room = group
        adapter?.notifyPhonelixDataChange()
        if(adapter == null){
            adapter = object :GroupMemberAdapter(this,this@GroupDetailActivity,group){
                override fun onShowGroupChat() {
                    // Only the first tap opens the chat until onResume clears the lock.
                    if(!activityLock){
                        PhonelixEvents.startGroupChat(this@GroupDetailActivity,room.room.toString())
                        activityLock = true
                    }
                }
            }
            // Adapter and layout manager are attached only once, when the adapter is first
            // created.
            findViewById<PopUpRecyclerView>(R.id.groupMembersRecyclerView)!!.adapter = adapter
            findViewById<PopUpRecyclerView>(R.id.groupMembersRecyclerView)!!.layoutManager = LinearLayoutManager(this)
        }
    }

    /**
     * Returns null on any exception, including an address that JidCreate rejects or a failure
     * inside getGroupAddress.
     */
    private fun getGroup(): MultiUserChat?{
        return try {
            groupChatManagerManager!!.getRoom(JidCreate.entityBareFrom(getGroupAddress()))
        }catch (e:Exception){
            Log.e(TAG,"getGroup",e)
            null
        }
    }

    /**
     * Throws when the intent has no extras or the transfer object has no group address, because of
     * the non-null assertion.
     */
    fun getGroupAddress():String{
        val data =   intent.extras.getParcelable<Parcelable>("data") as PhonelixDataTransfer
        return data.getGroupAddress()!!
    }
}
