/*
 * Shows a group chat room as a RecyclerView list: position 0 is a summary row for the group, and
 * every later position is one room occupant. The item count, view type and holder creation methods
 * all use the same two view types, 0 for the group row and 1 for members. onBindViewHolder picks
 * its branch by holder class and shifts the position by one to index the occupant list. Member
 * rows turn the occupant address into an email, look up the contact's name and photo, and pass
 * avatar and presence display to the base adapter's helpers. Subclasses supply what happens when
 * the group chat is opened.
 */
package cz.branelix.android.phonelix.activities.group

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass
import cz.branelix.android.phonelix.chat.background.muc.getRoomName
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager
import cz.branelix.android.phonelix.custom_view.adapters.PhonelixRecyclerViewAdapter

import org.jivesoftware.smackx.muc.MultiUserChat

abstract class GroupMemberAdapter(context: Context, val listener: GroupMemberAdapterListener, var room: MultiUserChat):
        PhonelixRecyclerViewAdapter<RecyclerView.ViewHolder>(context) {

    private val TAG = "GroupMemberAdapter"

    /**
     * Member rows use this to turn an occupant's email into a display name and a photo id.
     */
    private val phonelixContactManager = PhonelixContactsManager(context)

    /**
     * The view parameter is nullable, but it is forced non-null when passed to the superclass, so
     * a null view throws before any field lookup.
     */
    class GroupMemberViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val rootLayout = view?.findViewById<View>(com.phonelix.android.R.id.rootLayout)
        val avatar :ImageView = view?.findViewById<View>(R.id.imgAvatar) as ImageView
        val groupName : TextView = view?.findViewById<View>(R.id.text) as TextView
        val cloud = view?.findViewById<View>(R.id.cloud) as ImageView
        val menuImg = view?.findViewById<View>(R.id.imgMenu) as ImageView
    }

    class GroupRowViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val imgMsg: ImageView = rootView.findViewById(R.id.imgMsg)

        val imgCloud: ImageView = rootView.findViewById(R.id.imgCloud)

        val imgCall: ImageView = rootView.findViewById(R.id.imgCall)

        val txtValue: TextView = rootView.findViewById(R.id.txtValue)

        val txtType: TextView = rootView.findViewById(R.id.txtAdressType)

        val txtPrice: TextView = rootView.findViewById(R.id.txtPrice)

        val txtEncription: TextView = rootView.findViewById(R.id.txtEncription)

        val groupAvatar: ImageView = rootView.findViewById(R.id.groupAvatar)

        val mainContent = rootView.findViewById<View>(com.phonelix.android.R.id.main_content)
    }

    override fun getImgAvatarSize(): Int {
                return context.resources.getDimension(R.dimen.list_avatar).toInt()
    }

    /**
     * Any holder type other than the two defined here throws, while getImageViewFromHolder returns
     * null for such holders.
     */
    override fun getCloudImageViewFromHolder(holder: RecyclerView.ViewHolder): ImageView = when (holder){
        is GroupRowViewHolder -> holder.imgCloud
        is GroupMemberViewHolder -> holder.cloud
        else -> throw UnsupportedOperationException("Holder type $holder is bad type")
    }

    override fun getImageViewFromHolder(holder: RecyclerView.ViewHolder): ImageView? = when(holder){
        is GroupMemberViewHolder -> holder.avatar
        is GroupRowViewHolder -> holder.groupAvatar
        else -> null
    }

    // First row is the group itself, the rest are occupants
    override fun getItemCount(): Int {
        // For example, with an occupantsCount of 3 this returns 4: position 0 is the group and
        // positions 1 to 3 are occupants.
        return room.occupantsCount+1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_view_group_detail, parent, false)
            GroupMemberAdapter.GroupRowViewHolder(
                view
            )
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.list_view_group_member, parent, false)
            GroupMemberAdapter.GroupMemberViewHolder(
                view
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupMemberViewHolder) {
            // Position 1 maps to occupants[0]. This offset of one matches the extra group row
            // added in getItemCount.
            val email = PhonelixChatSuperClass.getEmailFromConference(room.occupants[position - 1])
            val contactName = phonelixContactManager.getContactNameByEmail(email)
            val contactPictureId = phonelixContactManager.getContactPhotoIDByEmail(email)

            holder.groupName.text = contactName

            // The avatar ImageView is found inside the tapped root view and passed to the listener
            // together with the email.
            holder.rootLayout?.setOnClickListener {listener.onShowContactDetail(email, it.findViewById<ImageView>(R.id.imgAvatar))}

            holder.menuImg.setOnClickListener { showPopUpMenu(it) }

            setAvatar(holder, email, contactPictureId)
            // The member row's cloud view, with null as the second argument and the occupant's
            // email, is handed to the base adapter's presence helper.
            setOnlineCloudAndAdd(holder.cloud, null, email)
        } else if (holder is GroupRowViewHolder){
            // The group row hides the cloud and encryption views, which are only shown for
            // individual contacts.
            holder.imgCloud.visibility = View.GONE
            holder.txtEncription.visibility = View.GONE

            holder.imgMsg.setOnClickListener {onShowGroupChat()}
            // Calling is not offered for groups, so tapping the call icon only shows a long toast.
            holder.imgCall.setOnClickListener{
                Toast.makeText(context, R.string.unavailable_at_the_moment, Toast.LENGTH_LONG).show()
            }

            holder.txtPrice.setText(R.string.free)
            holder.txtType.setText(R.string.group)

            holder.txtValue.text = room.getRoomName()
        }
    }

    /**
     * Invoked when the message icon on the group row is tapped.
     */
    abstract fun onShowGroupChat()

    /**
     * Anchors a popup of member options to the tapped menu icon.
     */
    private fun showPopUpMenu(view: View) {
        val popupMenu = PopupMenu(context, view)
        popupMenu.menuInflater.inflate(R.menu.group_member_options, popupMenu.menu)
        popupMenu.show()
        // Menu items have no actions yet; just consume the click
        popupMenu.setOnMenuItemClickListener { true }
    }

}
