/*
 * A dialog fragment listing options for one local contact, with labels taken from a string-array
 * resource. setData must be called before it is shown. onAttach sets up the context, the manager
 * and the labels before the list view is built. Clicking the first item shares the contact; any
 * other position does nothing. Every click closes the dialog.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactShare;

public class LocalContactOptionsDialog extends DialogFragment {

    private Context context;
    /**
     * Only checked for null in onCreate, as the sign that setData ran.
     */
    private OnLocalContactOptionDialogItemSelected listener;
    private int positionInList;
    private LocalContactManager localContactManager;
    private int contactID;

    /**
     * Static, so it is shared by every instance and reloaded on each attach.
     */
    private static String[] data;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        localContactManager = new LocalContactManager(context);
        // Loaded here because onAttach runs before onCreateView, which uses it.
        data = getResources().getStringArray(R.array.local_contacts_options);
    }

    public void setData(OnLocalContactOptionDialogItemSelected listener, int position, int contactID) {
        this.listener = listener;
        this.positionInList = position;
        this.contactID = contactID;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView lv = new ListView(context);

        ColorDrawable dd = new ColorDrawable(ContextCompat.getColor(context, R.color.phonelixBlue));
        lv.setDivider(dd);
        // A one-pixel divider drawn in the app's blue colour.
        lv.setDividerHeight(1);

        lv.setAdapter(new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions,
                data));


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is acted on before dismissing, while the context is still attached.
                onSendResultToListener(position);
                dismiss();
            }
        });

        return lv;
    }

    private void onSendResultToListener(int position) {

        switch (position) {
            // Position 0 is the first label in local_contacts_options.
            case 0:
                shareContact();
                break;
            default:
                break;
        }
    }

    private void shareContact() {
        // Uses the contactID passed to setData.
        ContactShare.shareContact(context, localContactManager, contactID);

    }
}
