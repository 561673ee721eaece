/*
 * Shows a read-only dialog of other devices' chat presences, one row per presence, with the
 * resource part of its sender address and a status cloud icon. setDialog builds both arrays and
 * keeps a listener that is told after every dismiss. refresh rebuilds the arrays from a new list,
 * keeps the current title, and reinstalls the adapter.
 */
package cz.branelix.android.phonelix.activities.profile.status;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.custom_view.checkout_dialog.ChatStatusDialogAdapter;
import cz.branelix.android.phonelix.custom_view.checkout_dialog.CheckOutDialog;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

import org.jxmpp.jid.FullJid;

public class OtherDevicesStatus extends CheckOutDialog {

    protected OtherDevicesDialogListener listener;

    public void setDialog(Context c, List<Presence> users, OtherDevicesDialogListener listener) {
        super.setDialog(c.getString(R.string.other_devices),getString(users), getImages(c, users),0);
        this.listener = listener;
    }

    @Override
    protected ArrayAdapter getAdapter(){
        // Wraps the context in the dialog theme so that rows inflated from the shared chat-status
        // layout take that theme.
        return new OtherDevicesAdapter(new ContextThemeWrapper(context, R.style.DialogTheme),R.layout.list_view_chat_status, strings, images);
    }

    @Override
    protected void setAdapter(){
        super.setAdapter();
        // Clears the item click listener, so tapping a row does nothing.
        listView.setOnItemClickListener(null);
    }


    class OtherDevicesAdapter extends ChatStatusDialogAdapter{
        public OtherDevicesAdapter(Context context, int layoutResourceId, String[] strings, Drawable[] images) {
            super(context, layoutResourceId, strings, images);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position,convertView,parent);
            // GONE hides the radio button and frees its space, since there is no choice to make in
            // this list.
            row.findViewById(R.id.radioBtn).setVisibility(View.GONE);
            return row;
        }
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // Runs after the base dismiss and uses the listener set in setDialog.
        listener.onDismiss();
    }

    public void refresh(List<Presence> users){
        // Reuses the title and context kept by the earlier setDialog call.
        super.setDialog(title, getString(users), getImages(context, users), 0);
        setAdapter();
    }


    private String[] getString(List<Presence> users){
        String[] resoruces = new String[users.size()];
        for (int i =0; i < users.size(); i++)
            resoruces[i] = ((FullJid)users.get(i).getFrom()).getResourcepart().toString();
        return resoruces;
    }

    private Drawable[] getImages(Context context, List<Presence> users){
        Drawable[] resoruces = new Drawable[users.size()];
        for (int i =0; i < users.size(); i++)
            resoruces[i] = PhonelixChatStatus.getDrawableChatCloud(context, UserStatusChange.getOnlineStatus(users.get(i)));
        return resoruces;
    }

    public interface OtherDevicesDialogListener{
        void onDismiss();
    }

}
