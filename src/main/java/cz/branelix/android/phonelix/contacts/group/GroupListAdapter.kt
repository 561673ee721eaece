/*
 * Binds joined multi-user rooms to swipe list rows, showing each room's name and member count. The
 * base ContactArrayAdapter receives a listener that refuses every refresh request, and
 * setUserStatusChangeListener is left empty, so user status changes do not redraw these rows.
 * getView follows the view-holder pattern: each new row is inflated once, its views are cached in
 * the tag, and later binds only set text.
 */
package cz.branelix.android.phonelix.contacts.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager
import cz.branelix.android.phonelix.chat.background.muc.getRoomName
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactArrayAdapter

import org.jivesoftware.smackx.muc.MultiUserChat

class GroupListAdapter(context: Context, id: Int, list: List<MultiUserChat>?)
    : ContactArrayAdapter<MultiUserChat>(context, id,
        list, object : ContactArrayAdapter.ContactArrayAdapterListener{
    /**
     * Returns false for every session id, so status events never ask this list to refresh.
     */
    override fun shouldRefreshListView(fromSessionId: String?): Boolean {
        return false
    }

}){
    // One manager per adapter, used on every bind to compute the member count text.
    val phonelixMultiUserChatManager: PhonelixMultiUserChatManager

    init {
        phonelixMultiUserChatManager = PhonelixMultiUserChatManager(context)

    }


    override fun setUserStatusChangeListener() {

    }

    // Stored as the row view's tag so that recycled rows skip findViewById.
    internal class FindFriendFromContactListHolder {
        internal var mainContacnt: View? = null
        internal var imgGroupAvatar: ImageView? = null
        internal var txtGroupName: TextView? = null
        internal var txtMembersCount: TextView? = null

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: FindFriendFromContactListHolder
        val inflater = LayoutInflater.from(context)

        // A recycled convertView must come from this adapter, because its tag is cast straight to
        // the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swipe_layout_group_list, parent, false)
            holder = FindFriendFromContactListHolder()

            // This id is resolved from com.phonelix.android.R, while the other views use this
            // module's R.
            holder.mainContacnt = convertView.findViewById(com.phonelix.android.R.id.main_content)

            holder.imgGroupAvatar = convertView.findViewById<View>(R.id.imgGroupAvatar) as ImageView

            holder.txtGroupName = convertView.findViewById<View>(R.id.txtGroupName) as TextView

            holder.txtMembersCount = convertView.findViewById<View>(R.id.txtMembersCount) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as FindFriendFromContactListHolder
        }

        // data is the base adapter's list, so position must lie within its size.
        val chat = data[position]


        holder.txtGroupName?.text = getRoomName(chat)
        // The count is recomputed from the room on every bind, so the text reflects the room's
        // state at display time.
        holder.txtMembersCount?.text = phonelixMultiUserChatManager.createMembersCountSize(chat)

        return convertView
    }


    private fun createMembersCountSize(membersSize: Int): String {
        return context.getString(R.string.member_count) + "(" + membersSize + ")"
    }
}
