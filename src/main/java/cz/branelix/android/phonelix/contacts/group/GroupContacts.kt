/*
 * Shows the user's joined group chats as a searchable, swipeable list. loadGroups cancels any
 * running LoadAllGroupsTask and starts a new one with a filter; the task fetches joined rooms off
 * the main thread, drops those whose name lacks the filter, sorts them by name and passes the
 * result to setAdapter. setAdapter switches between the empty label and the list, and it creates
 * GroupListAdapter on the first non-empty result. Reloads happen on resume, on new search text and
 * on each REFRESH_GROUP broadcast. Row positions index the adapter's data to open the detail
 * screen, start a chat, show the options dialog or run LeaveGroupTask.
 */
package cz.branelix.android.phonelix.contacts.group

import android.app.DialogFragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager
import cz.branelix.android.phonelix.chat.background.muc.getRoomName
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask
import cz.branelix.android.phonelix.contacts.group.tasks.LeaveGroupTask
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment
import cz.branelix.android.phonelix.main_fragment.ActivityType
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.PhonelixComparator
import cz.branelix.android.phonelix.other.PhonelixEvents

import java.util.Collections

import org.jivesoftware.smackx.muc.MultiUserChat

import org.jxmpp.jid.EntityBareJid

class GroupContacts : ContactsFragment(), GroupOptionsDialogListener {


    /**
     * Created on the first non-empty load and reused afterwards; its data order (sorted by room
     * name) defines the positions that the row handlers receive.
     */
    private var groupListAdapter: GroupListAdapter? = null
    private var loadGroupsTask: LoadAllGroupsTask? = null
    private var TAG = "GroupContacts"

    /**
     * Does nothing before the first successful load; the dialog gets this fragment as listener,
     * the index and the room address.
     */
    override fun showOptionDialog(index: Int) {
        if (groupListAdapter != null) {
            val groupListAdapter = groupListAdapter
            val chat = groupListAdapter!!.data[index]
            val nie = GroupOptionsDialog()
            nie.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme)
            nie.setData(this, index, chat.room)
            nie.show(childFragmentManager, "GroupOptionsDialog")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_group_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtNoData.text = getString(R.string.no_groups)
    }

    override fun onResume() {
        super.onResume()
        loadGroups()
    }

    override fun addAsListener() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(PhonelixMultiUserChatManager.REFRESH_GROUP)


        // Must be paired with removeListeners; Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        context.registerReceiver(refreshGroupBroadCast, intentFilter)
    }

    override fun removeListeners() {
        context.unregisterReceiver(refreshGroupBroadCast)
    }

    override fun onSearchText(text: String?) {
        loadGroups(text)
    }

    /**
     * Cancelling with cancel(true) keeps the older task's onPostExecute from running, so only the
     * newest filter's result reaches setAdapter; with no argument the current searchText is
     * reused.
     */
    private fun loadGroups(fiter: String? = searchText) {
        loadGroupsTask?.cancel(true)
        loadGroupsTask = LoadAllGroupsTask()
        loadGroupsTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fiter)
    }

    private fun setAdapter(items: ArrayList<MultiUserChat>?) {
        // Both views are hidden first and then exactly one is shown; a null result (load error)
        // and an empty one both show the no-groups text.
        txtNoData.visibility = View.INVISIBLE
        concactListView.visibility = View.INVISIBLE
        if (items == null || items.size == 0) {
            txtNoData.visibility = View.VISIBLE

        } else {
            concactListView.visibility = View.VISIBLE

            // Later loads replace the data in place and keep the existing list view wiring.
            if (groupListAdapter != null) groupListAdapter!!.setData(items)
            if (groupListAdapter != null) groupListAdapter!!.notifyDataSetChanged()


            // The list view is wired only when the adapter is first created.
            if (groupListAdapter == null) {
                groupListAdapter = GroupListAdapter(context, R.layout.swipe_layout_group_list, items)


                if (selectedContact) {
                    concactListView.adapter = listAdapter
                } else {
                    // Swipe rows receive the room names in the same order as items.
                    inicSwipeView(concactListView, groupListAdapter, createListElementes(items))
                    setOnScrollListenere()
                }
            }
        }
    }


    override fun onStartDetailActivity(convertView: View, position: Int) {
        groupListAdapter?.data?.get(position)?.let {
            val groupJid = it.room.toString()

            val sharedView = convertView.findViewById<View>(R.id.imgGroupAvatar)
            val transitionName = getString(R.string.groupAnimIcon)
            val transitionPair = Pair(sharedView, transitionName)

            // The shared-element transition on the avatar is passed only on Lollipop and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragmentComunicator.startActivity(ActivityType.GROUP_DETAIL_ACTIVITY,
                        PhonelixDataTransfer(groupJid), transitionPair)

            } else {
                fragmentComunicator.startActivity(ActivityType.GROUP_DETAIL_ACTIVITY,
                        PhonelixDataTransfer(groupJid))
            }
        }

    }

    override fun onStartChat(position: Int) {
        groupListAdapter?.data?.get(position)?.let {
            PhonelixEvents.startGroupChat(parentActivity, it.room.toString())
        }
    }

    override fun onStartCall(position: Int, videoType: Boolean) {
        throw UnsupportedOperationException()
    }

    private fun createListElementes(items: ArrayList<MultiUserChat>): List<String> {
        val list = ArrayList<String>(items.size)

        // For example, rooms [r1, r2] give [name(r1), name(r2)], index for index.
        items.mapTo(list) { getRoomName(it) }
        return list
    }

    override fun onLeavGroup(position: Int, groupAdress: EntityBareJid) {
        val leavGroupTask = LeaveGroupTask(context, object : CloudDialogsTask.CloudDialogsTaskListener {
            override fun onResult(success: Boolean) {
                if (success) {
                    Toast.makeText(context, R.string.operation_complete, Toast.LENGTH_SHORT).show()

                } else Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show()
            }
        })
        // The task receives the room address as a string; the result only shows a toast.
        leavGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupAdress.toString())
    }

    private val refreshGroupBroadCast = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            // Reacts only to REFRESH_GROUP and ignores other actions.
            when (intent?.action) {
                PhonelixMultiUserChatManager.REFRESH_GROUP -> {
                    loadGroups()
                }
            }
        }
    }


    inner class LoadAllGroupsTask : AsyncTask<String, Void, ArrayList<MultiUserChat>>() {

        private val phonelixMultiGroupChatManagerManager: PhonelixMultiUserChatManager

        init {
            // Each task builds its own manager when it is constructed, on the thread that creates
            // the task.
            phonelixMultiGroupChatManagerManager = PhonelixMultiUserChatManager(context)
        }


        override fun onPreExecute() {
            super.onPreExecute()

            // The spinner appears only on the first load; later reloads keep the old list visible.
            if (groupListAdapter == null) showProgressBar(true)
        }

        override fun doInBackground(vararg filter: String?): ArrayList<MultiUserChat>? {

            // Only the first vararg is used, as the filter.
            val filter = filter[0]
            var joinGroups: ArrayList<MultiUserChat>? = null
            try {
                joinGroups = phonelixMultiGroupChatManagerManager.getJoinedRooms()

                // A null or empty filter keeps every room. The match is case-sensitive, so "Team"
                // keeps "My Team" but removes "team a".
                if (filter != null && filter.isNotEmpty()) {
                    val it = joinGroups.iterator()
                    while (it.hasNext()) {
                        val roomName = getRoomName(it.next())

                        if (!roomName.contains(filter)) it.remove()
                    }
                }

                // Rooms are ordered by PhonelixComparator's collator applied to room names, not by
                // address.
                Collections.sort(joinGroups, object : PhonelixComparator<MultiUserChat>() {
                    override fun compare(multiUserChat: MultiUserChat, t: MultiUserChat): Int {
                        return collator.compare(getRoomName(multiUserChat), getRoomName(t))
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, "doInBackground error", e)
                // Any failure, including one from getJoinedRooms, becomes null, which the UI shows
                // as no groups.
                joinGroups = null
            }
            return joinGroups
        }

        override fun onPostExecute(result: ArrayList<MultiUserChat>?) {
            super.onPostExecute(result)
            // The spinner is hidden whether or not loading succeeded.
            showProgressBar(false)

            setAdapter(result)
        }

    }
}
