/*
 * Shows the codec settings screen: a sticky-header list driven by CodecRecyclerAdapter. The
 * activity acts as the adapter's listener, opening the web tutorial and showing a warning dialog
 * when codec editing is switched on, unless the user chose not to see it again.
 */
package cz.branelix.android.phonelix.activities.profile.setting.codec

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.widget.FrameLayout

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.activities.profile.setting.SettingActivitySuperClass
import cz.branelix.android.phonelix.background.PhonelixAcountService
import cz.branelix.android.phonelix.other.Log

import kotlinx.android.synthetic.main.activity_setting_codecs.*

import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class CodecsSettingActivity : SettingActivitySuperClass(),CodecRecyclerAdapter.CodecRecyclerAdapterListener {
    private var codecAdapter:CodecRecyclerAdapter?=null
    private val TAG="CodecsSettingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_codecs)
        setView()
    }

    override fun setView() {
        super.setView()
        initRecyclerView()

    }

    override fun setValues() {

    }

    /**
     * Passes itself both as the context and as the adapter listener.
     */
    private fun initRecyclerView(){
        codecAdapter=CodecRecyclerAdapter(this,this)
        recyclerView.layoutManager= StickyHeaderLayoutManager()
        recyclerView.adapter=codecAdapter
    }

    /**
     * Preference key whose stored value is true while the warning should still appear; a missing
     * value means show.
     */
    private val SHOW_CODEC_WARRING_DIALOG="showCodeWarringDialog"
    override fun openHelp() {
        startActivity(Intent(this,CodecWebTutorialActivity::class.java))
    }

    override fun openWarringCodecEditingDialog() {
        // Reads the per-user preferences; the dialog is skipped once the flag is false.
        if (PhonelixAcountService.getUserSharePreference(this).getBoolean(SHOW_CODEC_WARRING_DIALOG,true)) {
            val doNotShow=AppCompatCheckBox(this)
            doNotShow.setText(R.string.do_not_show_again)
            doNotShow.setOnCheckedChangeListener { _, ischeck ->
                val editor= PhonelixAcountService.getUserSharePreference(this).edit()
                // Stores the inverse of the checkbox, so ticking do-not-show saves false and
                // unticking restores true.
                editor.putBoolean(SHOW_CODEC_WARRING_DIALOG,!ischeck)
                editor.apply()
            }
            val alert = AlertDialog.Builder(this)
                    .setTitle(R.string.waring)
                    .setMessage(getString(R.string.codec_editting_warring_dialog))
                    .setView(doNotShow)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            Log.d(TAG, "ifHuaweiAlert dialog showed")
            // The margin is adjusted after show(), once the dialog has placed the checkbox in its
            // layout; 16 is multiplied by scale.
            val params=doNotShow.layoutParams as FrameLayout.LayoutParams
            params.leftMargin=(16 *scale ).toInt()
            doNotShow.layoutParams=params
            val negative= ContextCompat.getColor(this,R.color.phonelixRed)
            // Colors the dialog's button text with the app's red color.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(negative)
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negative)
        }
    }
}
