/*
 * Lists the SIP proxy configurations in a dialog with a status icon on each row, and tapping a row
 * flips whether that configuration registers. setDialog must run first, because it stores the
 * array that both the rows and the click listener index by position. refresh swaps in a new array
 * and forces a fresh adapter. Each row shows the address user name, in bold for the core's default
 * proxy config, and an icon chosen from device connectivity, the register flag and the
 * registration state.
 */
package cz.branelix.android.phonelix.activities.profile.status;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.custom_view.checkout_dialog.CheckOutDialog;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class ActiveNumberDialog extends CheckOutDialog {


    LinphoneProxyConfig[] data;

    /**
     * Passes the other-devices title, two nulls and zero to the base dialog, then rejects a null
     * array with a NullPointerException before storing it.
     */
    public void setDialog(Context c, LinphoneProxyConfig[] data){
        super.setDialog(c.getString(R.string.other_devices),null,null,0);
        if(data == null)
            throw new NullPointerException("ProxyConfis are null and it is not possible");

        this.data = data;
    }

    @Override
    protected boolean isLoad() {
        return true;
    }

    public void refresh(LinphoneProxyConfig[] data){
        this.data  = data;
        // Dropping the adapter sends setAdapter down its creation branch, so the list gets an
        // adapter built on the new array instead of a redraw of the old one.
        adapter = null;
        setAdapter();
    }

    @Override
    protected void setAdapter(){
        // The adapter and click listener are created when none exists (refresh drops the old one so
        // it is rebuilt for the new array). Other calls only redraw, and rows read
        // the dialog's current data array by position.
        if(adapter != null)
            adapter.notifyDataSetChanged();
        else{
            adapter = new ActiveNumbersArrayAdapter(context,R.layout.list_view_active_numbers, data);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into the dialog's array, the same array the rows
                    // were drawn from.
                    LinphoneProxyConfig proxyConfig = data[position];
                    changeRegistration(proxyConfig);
                    // Redraws so the row's icon follows the toggled register flag; the
                    // registration state may still change afterwards.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Inverts the register flag inside an edit and done pair, so a registering config stops
     * registering and a non-registering one starts; done commits the change.
     */
    private void changeRegistration(LinphoneProxyConfig config){
        LinphoneProxyConfig editedConfig = config.edit();
        editedConfig.enableRegister(!editedConfig.registerEnabled());
        editedConfig.done();
    }

    public class ActiveNumbersArrayAdapter extends ArrayAdapter<LinphoneProxyConfig> {


        public ActiveNumbersArrayAdapter(Context context, int resource, LinphoneProxyConfig[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position,View convertView,@NonNull ViewGroup parent) {

            View row = convertView;
            ViewHolder mViewHolder;

            // Inflates the row and caches its two child views only when no recycled row is passed
            // in; a recycled row reuses the holder stored in its tag.
            if(row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.list_view_active_numbers, parent,false);
                mViewHolder = new ViewHolder();

                mViewHolder.number = (TextView) row.findViewById(R.id.txtNumber);
                mViewHolder.imgOnlineStatus = (ImageView) row.findViewById(R.id.imgNumberStatus);

                row.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) row.getTag();
            }

            LinphoneProxyConfig config = data[position];
            mViewHolder.number.setText(config.getAddress().getUserName());

            // Compares by identity with the core's default proxy config; the normal branch resets
            // a typeface that a recycled row may still carry from a bold row.
            if(config == PhonelixLinphoneManager.getInstance().getLinphoneCore().getDefaultProxyConfig())
                mViewHolder.number.setTypeface(null, Typeface.BOLD);
               else
                mViewHolder.number.setTypeface(null, Typeface.NORMAL);


            mViewHolder.imgOnlineStatus.setImageDrawable(getNumberStatus(config));
            return row;
        }

        /**
         * An offline device or a config with registration switched off both get the plain offline
         * icon; only a registering config on a connected device is judged by its registration
         * state.
         */
        private Drawable getNumberStatus(LinphoneProxyConfig config){
            if(!PhonelixNetworkStatus.isOnline(context))
                return ContextCompat.getDrawable(context, R.drawable.status_ofline);

            if(config.registerEnabled())
                return getNumberStatus(config.getState());
            return ContextCompat.getDrawable(context, R.drawable.status_ofline);

        }

        /**
         * Progress maps to connecting, Ok to online, Failed to the offline error icon, and any
         * other state to plain offline.
         */
        private Drawable getNumberStatus(LinphoneCore.RegistrationState state){
            Drawable drawable;
            if(state == LinphoneCore.RegistrationState.RegistrationProgress)
                drawable = ContextCompat.getDrawable(context, R.drawable.status_connecting);
            else if(state == LinphoneCore.RegistrationState.RegistrationOk)
                 drawable = ContextCompat.getDrawable(context, R.drawable.status_online);
            else if(state == LinphoneCore.RegistrationState.RegistrationFailed)
                drawable = ContextCompat.getDrawable(context, R.drawable.status_ofline_error);
            else
                drawable = ContextCompat.getDrawable(context, R.drawable.status_ofline);
            return drawable;
        }


        class ViewHolder {
            TextView number;
            ImageView imgOnlineStatus;
        }
    }
}
