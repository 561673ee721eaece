/*
 * Binds each DialContactUser to a list row showing the name (or the number when the name is
 * empty), the number, the avatar, the cloud icon and the call-security icon, and passes row clicks
 * to the listener. A security icon comes from ramCache when it holds an entry for that number.
 * Otherwise a CallSecurityStatusTask is started on the thread pool and kept in securityTask until
 * it reports completion. When a holder that still has an adapter position is recycled, the task
 * list is handed to RecyclerViewLoading.
 */
package cz.branelix.android.phonelix.main_fragment.dial.dial_adapter

import android.content.Context
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.custom_view.adapters.PhonelixRecyclerViewAdapter
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.security.CallSecurityStatusTask
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol
import cz.branelix.android.phonelix.recycler_view_extension.RecyclerViewLoading
import cz.branelix.phonelix.sip.SecurityProtocol

class DialNumberAdapter(context: Context, private var data: ArrayList<DialContactUser>, private val listener: DialNumberAdapterComunicator) : PhonelixRecyclerViewAdapter<DialNumberAdapter.DialNumberViewHolder>(context) {

    private val TAG = "DialNumberAdapter"

    /**
     * Lookups that have been started but have not yet reported completion; setSecurity adds to it,
     * onLoadComplete removes from it, and onViewRecycled passes it on.
     */
    private val securityTask = ArrayList<CallSecurityStatusTask>()

    /**
     * The list reference itself is stored, so later changes the caller makes to it show up in the
     * adapter.
     */
    fun changeData(data: ArrayList<DialContactUser>){
        this.data = data
        notifyPhonelixDataChange()
    }

    override fun getItemCount(): Int {
        return  data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DialNumberViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_view_dial_contact, viewGroup, false)
        return DialNumberViewHolder(view)
    }

    /**
     * Every field is set on every bind, so a recycled holder keeps nothing from the row it showed
     * before.
     */
    override fun onBindViewHolder(holder: DialNumberViewHolder, position: Int) {
        val item = data[position]
        setAvatar(holder, item.email, item.photoId)
        showNeedItems(holder, item)
        setGlobal(holder, item)
    }


    override fun onViewRecycled(holder: DialNumberViewHolder) {
        super.onViewRecycled(holder)
        // -1 means the holder has no adapter position
        if (holder?.adapterPosition != -1) {
            RecyclerViewLoading.onViewRecycled(holder, securityTask)
        }
    }


    /**
     * An email marks a cloud contact, and only those get a security lookup; without an email the
     * cloud icon is made INVISIBLE, which keeps its layout space, and the insecure image is set
     * without starting a task.
     */
    private fun showNeedItems(holder: DialNumberAdapter.DialNumberViewHolder?, dialContactUser: DialContactUser) {
        val email = dialContactUser.email
        if (holder != null) {
            if (email != null) {
                holder.imgCloud.visibility = View.VISIBLE
                setOnlineCloudAndAdd(holder.imgCloud, null, email)
                setSecurity(holder, dialContactUser)
            } else {
                holder.imgCloud.visibility = View.INVISIBLE
                val security = PhonelixSecurityProtocol(context, SecurityProtocol.INSECURE)
                holder.imgCallSecurity.setImageDrawable(security.securityImage)
            }
        }
    }

    private fun setSecurity(holder: DialNumberViewHolder?, item: DialContactUser) {
        val number = item.number
        // A cache hit sets the image right away and starts no task.
        val cachedPhonelixSecurity = ramCache.getCachedPhonelixSecurity(number)
        if (cachedPhonelixSecurity != null) {
            holder?.imgCallSecurity?.setImageDrawable(cachedPhonelixSecurity.securityImage)
        } else{
            // onLoadComplete ignores its position argument and finds this task with indexOf,
            // because earlier removals shift the indexes of the remaining tasks.
            val loadingTask = object : CallSecurityStatusTask(context, holder, holder?.imgCallSecurity, holder?.progressCallSecurityLoading) {
                override fun onLoadComplete(position: Int) {
                    val index = securityTask.indexOf(this)
                    Log.d(TAG, "setAvatar position: $index")
                    if (index != -1) {
                        removeTaskLoading(index, securityTask)
                    }
                }
            }
            // The task is added before it starts, so it is already in the list when onLoadComplete
            // looks for it.
            securityTask.add(loadingTask)
            // THREAD_POOL_EXECUTOR lets lookups for several rows run in parallel instead of one
            // after another.
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number)

        }
    }

    /**
     * An index outside the list is ignored: with three tasks, neither -1 nor 3 removes anything.
     */
    private fun <T> removeTaskLoading(position: Int, tasks: ArrayList<T>) {
        if (position > -1 && position < tasks.size) {
            tasks.removeAt(position)
            Log.d(TAG, "position: $position  removed from task")
        }
    }


    /**
     * The dimension is read in pixels and the fraction is dropped by toInt.
     */
    override fun getImgAvatarSize(): Int {
        return context.resources.getDimension(R.dimen.list_avatar).toInt()
    }

    override fun getCloudImageViewFromHolder(holder: DialNumberViewHolder): ImageView {
        return holder.imgCloud
    }

    override fun getImageViewFromHolder(holder: DialNumberViewHolder): ImageView {
        return holder.imgAvatar
    }

    /**
     * The click listener captures the item bound at this moment, and each new bind replaces the
     * listener.
     */
    private fun setGlobal(holder: DialNumberAdapter.DialNumberViewHolder?, item: DialContactUser) {
        holder?.rootLayout?.setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View?) {
                listener.onItemClick(item)
            }
        })
        holder?.setTxtName(item)
        holder?.txtNumber?.text = item.number
    }

    class DialNumberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * rootLayout is nullable and is not cast, so a layout without that id gives null, which
         * setGlobal allows for; every other view below is cast with as and throws if its id is
         * missing.
         */
        val rootLayout: View? = view?.findViewById(com.phonelix.android.R.id.rootLayout)
        val imgAvatar: ImageView = view?.findViewById(R.id.imgAvatar) as ImageView
        val imgCallSecurity:  ImageView = view?.findViewById(R.id.imgCallSecurity) as ImageView
        val progressCallSecurityLoading: ProgressBar = view?.findViewById(R.id.progressBar) as ProgressBar
        val txtName: TextView = view?.findViewById(R.id.txtName) as TextView
        val txtNumber: TextView = view?.findViewById(R.id.txtNumber) as TextView
        val imgCloud: ImageView = view?.findViewById(R.id.imgCloud) as ImageView

        fun setTxtName(item: DialContactUser) {
            // A name of null or "" falls back to the number, for example name "" and number "123"
            // shows "123".
            txtName.text = if (item.name.isNullOrEmpty()) item.number else item.name
        }

    }

}
