/*
 * Extends the cursor-backed contact list so each bound row shows a resend button and a progress
 * bar. For each row it reads the contact id from the cursor and looks up that contact's email
 * through PhonelixContactsManager. It then hands the email, as the row id, to a shared
 * SuperResendItemAdapter helper. The helper takes the sent and sending lists from the
 * communicator, so the fragment's shared lists decide row state. The fragment reports task
 * progress and results through progressView and chceckedView.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters.phonelix;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.SuperResendItemAdapter;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactCursorAdapter;

import java.util.ArrayList;

public class ResendContactAdapter extends ContactCursorAdapter {

    private final ResendContactAdapterComunicator contactAdapterComunicator;
    private SuperResendItemAdapter superResendItemAdapter;
    private PhonelixContactsManager phonelixContactsManager;

    public ResendContactAdapter(Context context, Cursor cursor, boolean asLocalContact, boolean selectableContact, boolean allItemsEnabled, ResendContactAdapterComunicator contactAdapterComunicator) {
        super(context, cursor, asLocalContact, selectableContact, allItemsEnabled);
        this.contactAdapterComunicator = contactAdapterComunicator;
        // Called after the communicator is set, because the helper's overrides read it, and after
        // super() has provided context.
        initSuperClass();
    }

    private void initSuperClass() {
        // Created before any bind, since bindView looks up an email for every row through it.
        phonelixContactsManager = new PhonelixContactsManager(context);
        superResendItemAdapter = new SuperResendItemAdapter(context) {
            @Override
            public ArrayList<String> getSendsIds() {
                return contactAdapterComunicator.getSendsIds();
            }

            @Override
            public ArrayList<String> getSendingIds() {
                return contactAdapterComunicator.getSendingIds();
            }
        };
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass binds the row's contact data first, and the resend views are then set on
        // the same view.
        super.bindView(view, context, cursor);
        ImageView resendItem = (ImageView) view.findViewById(R.id.imgOption);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        resendItem.setVisibility(View.VISIBLE);
        managerResendItemHolder(cursor, resendItem, progressBar);
    }

    private void managerResendItemHolder(final Cursor cursor, ImageView resendItem, ProgressBar progressBar) {
        // The cursor is already moved to this row, so the CONTACT_ID column gives the contact
        // shown in the view.
        String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        // The email lookup runs on every bind. The email, not the raw contact id, is the id the
        // helper keys the row by.
        String contactIDToSend = phonelixContactsManager.getEmailByID(contactID);
        superResendItemAdapter.managerResendItemHolder(contactIDToSend, resendItem, progressBar);
    }

    public void progressView(String id) {
        superResendItemAdapter.progressView(id);
    }

    public void chceckedView(String taskId, Boolean checked) {
        superResendItemAdapter.chceckedView(taskId, checked);
    }

}
