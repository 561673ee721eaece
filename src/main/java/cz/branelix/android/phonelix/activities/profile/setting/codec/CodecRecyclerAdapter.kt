/*
 * Feeds a sticky-header list with four sections: a help header, an edit-access switch header, then
 * the audio and video codecs reported by the Linphone core. Each codec row shows the mime type,
 * the rate and an enable checkbox. Codec rows write their checkbox state straight into the core
 * through enablePayloadType. The adapter-wide isEnable flag is flipped by the edit switch after a
 * short delay, and on rebind it enables or greys out every codec header and row. Help clicks and
 * turning the edit switch on are passed to the listener.
 */
package cz.branelix.android.phonelix.activities.profile.setting.codec

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager

import org.linphone.core.LinphoneCore
import org.linphone.core.PayloadType

import org.zakariya.stickyheaders.SectioningAdapter

class CodecRecyclerAdapter(private val context: Context, val listener:CodecRecyclerAdapterListener
): SectioningAdapter() {
    /**
     * Empty codec arrays give a section that shows only its header.
     */
    class CodecSection(val title:String, val codecs:Array<PayloadType>)
    /**
     * Declared before the init block so it is already set when createSection reads audioCodecs and
     * videoCodecs; property initializers and init blocks run in source order.
     */
    private val linphoneCore=getLinphoneCore()
    private val sections:ArrayList<CodecSection>
    private val TAG="CodecRecyclerAdapter"
    /**
     * Starts false, so codec rows are disabled until the edit switch is turned on.
     */
    var isEnable=false;

    private fun getLinphoneCore():LinphoneCore{
        return PhonelixLinphoneManager.getInstance().linphoneCore
    }
    /**
     * Section order is fixed and getSectionHeaderUserType depends on it: index 0 is help, 1 is
     * edit access, 2 is audio and 3 is video.
     */
    private fun createSection():ArrayList<CodecSection>{
        val sections= ArrayList<CodecSection>()
        sections.add(CodecSection("Help", emptyArray()))
        sections.add(CodecSection("Edit", emptyArray()))
        sections.add(craeteAudioCodecs())
        sections.add(createVideoCodecs())
        return sections
    }

    private fun craeteAudioCodecs(): CodecSection{
        val title=context.getString(R.string.audio_codecs)
        val audio=linphoneCore.audioCodecs
        return CodecSection( title,audio)
    }

    private fun createVideoCodecs(): CodecSection{
        val title=context.getString(R.string.video_codecs)
        val video=linphoneCore.videoCodecs
        return CodecSection( title,video)
    }
    init {
        sections=createSection()
    }

    private val HELP_HEAD_TYPE=100
    private val ALLOW_EDIT_TYPE=101
    private val CODEC_TYPE=102
    /**
     * Delay in milliseconds applied before the edit switch takes effect, taken from the platform's
     * short animation time.
     */
    val shortAnimationDuration = context!!.resources.getInteger(
            android.R.integer.config_shortAnimTime)

    class CodecHeadViewHolder(view: View?):SectioningAdapter.HeaderViewHolder(view){
        val mainView = view?.findViewById<View>(R.id.mainView)
        val txtCodecType: TextView= view!!.findViewById(R.id.txtCodecType)

        fun setEnable(enable:Boolean){
            mainView?.isEnabled=enable
            txtCodecType.isEnabled=enable
        }
    }

    class CodecItemViewHolder(view: View?):SectioningAdapter.ItemViewHolder(view){
        val mainView = view?.findViewById<View>(R.id.mainView)
        val txtCodecName: TextView= view!!.findViewById(R.id.txtCodecName)
        val txtCodecRate: TextView= view!!.findViewById(R.id.txtCodecRate)
        val enableCodecCheckBox: CheckBox= view!!.findViewById(R.id.enableCodecCheckBox)

        fun setEnable(enable:Boolean){
            mainView?.isEnabled=enable
            txtCodecName.isEnabled=enable
            txtCodecRate.isEnabled=enable
            enableCodecCheckBox.isEnabled=enable
        }
    }
    override fun getNumberOfSections(): Int {
        return sections.size
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        return sections[sectionIndex].codecs.size
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    /**
     * Picks the header layout by index; for example section 3 (video) falls to CODEC_TYPE and gets
     * a codec header.
     */
    override fun getSectionHeaderUserType(sectionIndex: Int): Int {
        return when(sectionIndex){
            0 -> HELP_HEAD_TYPE
            1 -> ALLOW_EDIT_TYPE
            else ->CODEC_TYPE
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): HeaderViewHolder {
        val inflater = LayoutInflater.from(context)
        return when(headerUserType) {
            HELP_HEAD_TYPE -> HelpItemHolder(inflater.inflate(R.layout.list_view_codec_head_help,parent,false))
            ALLOW_EDIT_TYPE -> AllowEditingViewHolder(inflater.inflate(R.layout.list_view_codec_head_allow_edit,parent,false))
            else -> CodecHeadViewHolder(inflater.inflate(R.layout.list_view_codec_head,parent,false))
        }
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder?, sectionIndex: Int, headerUserType: Int) {
        when(holder){
            is HelpItemHolder -> bindHelpItem(holder)
            is AllowEditingViewHolder -> bindAllowEdit(holder)
            else -> {
                // Any header that is neither help nor edit access is created as a
                // CodecHeadViewHolder, so this cast holds for sections 2 and up.
                holder as CodecHeadViewHolder
                val sectinon=sections[sectionIndex]
                holder.txtCodecType.text=sectinon.title
                holder.setEnable(isEnable)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): CodecItemViewHolder {
        val inflater = LayoutInflater.from(context)
        return CodecItemViewHolder(inflater.inflate(R.layout.list_view_codec_item,parent,false))
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        val holder = viewHolder as CodecItemViewHolder
        val payloadType=sections[sectionIndex].codecs[itemIndex]
        holder.txtCodecName.text=payloadType.mime
        holder.txtCodecRate.text=payloadType.rate.toString()

        // Tapping the row flips the checkbox, which then runs the change listener set below.
        holder.mainView?.setOnClickListener {
            val checkBox=it.findViewById<CheckBox>(R.id.enableCodecCheckBox)
            checkBox.isChecked=!checkBox.isChecked
        }
        if (payloadType.mime=="opus"){
            Log.d(TAG,"onBindItemViewHolder opus item: "+linphoneCore.isPayloadTypeEnabled(payloadType))
        }
        // Removes the listener left by a previous bind before setting the checked state, so
        // recycling a holder does not write this payload's state into the core as if the user had
        // changed it.
        holder.enableCodecCheckBox.setOnCheckedChangeListener(null)
        holder.enableCodecCheckBox.isChecked=linphoneCore.isPayloadTypeEnabled(payloadType)
        holder.enableCodecCheckBox.setOnCheckedChangeListener { _,checked ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                linphoneCore.enablePayloadType(payloadType, checked)
            }
        }
        holder.setEnable(isEnable)

    }

    private fun bindHelpItem(holder:HelpItemHolder){
        holder.helpLayout?.setOnClickListener {
            listener.openHelp()
        }
    }

    private fun bindAllowEdit(holder:AllowEditingViewHolder){
        holder.editingAccesLayout?.setOnClickListener {
            val switch=it.findViewById<SwitchCompat>(R.id.switchEdittingAcces)
            switch.isChecked=!switch.isChecked
        }
        // Only turning the switch on asks the listener for the warning dialog; turning it off goes
        // straight to the delayed update.
        holder.switchEdittingAcces.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked){
                listener.openWarringCodecEditingDialog()
            }
            // Waits the short animation time so the switch finishes animating before every section
            // is rebound with the new isEnable value.
            view.postDelayed({
                isEnable=isChecked
                notifyAllSectionsDataSetChanged()
            }, shortAnimationDuration.toLong())
        }
    }
    class HelpItemHolder(item:View?):HeaderViewHolder(item){
        val helpLayout=item?.findViewById<View>(R.id.helpLayout)
    }
    class AllowEditingViewHolder(item:View?):HeaderViewHolder(item){
        val editingAccesLayout=item?.findViewById<View>(R.id.editingAccesLayout)
        val switchEdittingAcces: SwitchCompat=item!!.findViewById(R.id.switchEdittingAcces)
    }
    /**
     * Implemented by the hosting screen to open help and to show the editing warning.
     */
    interface CodecRecyclerAdapterListener{
        fun openHelp()
        fun openWarringCodecEditingDialog()
    }
}
