/*
 * A fragment that lists the device's contacts, or shows a permission panel with a request button
 * when reading contacts is not allowed. Each list load runs as a LocalContactLoadingTask on the
 * thread pool. The task picks the emergency list, the full list or a search result from the filter
 * state and searchText. initListView and the task's onPostExecute share reloadPending, so that
 * only one load runs at a time and later requests are not lost. onResume re-checks the permission
 * and rebuilds the filter. Sync runs ContactImport and refreshes the list when it ends.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;

public class LocalContacts extends ContactsFragment implements LocalContactsFilterListener, OnLocalContactOptionDialogItemSelected {
    private static final String TAG = "LocalContacts";
    Button btnContactPermisionRequest;
    LinearLayout contactPermisionLayout;
    /**
     * The field starts with an unstarted task so that the first isRunning check has an object to
     * ask. Each load then replaces it with a fresh task, because an AsyncTask instance can be
     * executed only once.
     */
    LocalContactLoadingTask localContactLoadingTask = new LocalContactLoadingTask();
    /**
     * Set when initListView cannot start a load; onPostExecute of the running task reads it to
     * start one more load.
     */
    private boolean reloadPending;

    /**
     * The cast holds only after onCreateView has stored a LocalContactsFilter in contactsFilter.
     */
    private LocalContactsFilter getContactFilter() {
        return (LocalContactsFilter) contactsFilter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        asLocalContacts = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_contacts, container, false);
        // The fragment is passed as the filter's listener, so checkbox changes in the filter call
        // back into initListView.
        contactsFilter = new LocalContactsFilter(parentActivity, this, view);
        contactPermisionLayout = view.findViewById(R.id.contactPermisionLayout);
        btnContactPermisionRequest = view.findViewById(R.id.btnContactPermisionRequest);
        return view;
    }

    @Override
    public void showOptionDialog(int pisition) {
        LocalContactOptionsDialog localContactOptionsDialog = new LocalContactOptionsDialog();
        localContactOptionsDialog.setStyle(0, R.style.DialogTheme);
        // The cursor is moved to pisition before the id is read from its current row.
        contactCursor.moveToPosition(pisition);
        localContactOptionsDialog.setData(this, pisition, contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts._ID)));
        localContactOptionsDialog.show(getChildFragmentManager(), "LocalContactOptionsDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a permission granted while the fragment was away swaps the
        // permission panel for the list.
        setContactImport();
        getContactFilter().setContactFiler();
    }

    @Override
    public void onSearchText(String search) {
        searchText = search;
        initListView();
    }

    private Cursor getContactList() {
        return localContactManager.getContacts();
    }

    /**
     * Text that parses as an int, such as "123", goes to the number search. Anything else makes
     * parseInt throw, such as "Ann", or "+420" and numbers beyond the int range, and falls back to
     * getContacts(String).
     */
    private Cursor getContactList(String number) {
        Cursor c;

        try {
            Integer.parseInt(number);
            c = localContactManager.getContactSearchingNumberLocal(number);
        } catch (Exception e) {
            Log.e(TAG, "getContactList error", e);
            c = localContactManager.getContacts(number);
        }

        return c;
    }

    public void synchContacts() {
        // Without the permission, sync only asks for it and no import runs.
        if(PhonelixPermision.checkContactListPermision(context)) {
            new ContactImport(parentActivity, new ContactImport.ContactImportListener() {
                @Override
                public void onEnd(boolean successful) {
                    // Runs whether or not the import succeeded, so the list and the communicator
                    // are refreshed in both cases.
                    setContactImport();
                    fragmentComunicator.onContactSynched();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PhonelixPermision.requsetContactPermision(parentActivity);
        }
    }

    @Override
    public void showContactFilter() {
        super.showContactFilter();
    }

    private void setContactImport() {
        // The listener is set again on each call. The list is made INVISIBLE rather than GONE
        // while the panel shows.
        if(!PhonelixPermision.checkContactListPermision(context)) {
            contactPermisionLayout.setVisibility(View.VISIBLE);
            contactView.setVisibility(View.INVISIBLE);
            btnContactPermisionRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhonelixPermision.requsetContactPermision(parentActivity);
                }
            });
        } else {
            // The load is started before the list is made visible; the cursor arrives later on the
            // task.
            initListView();
            contactPermisionLayout.setVisibility(View.GONE);
            contactView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListView() {
        // Only one load runs at a time. A call made while a load is running is remembered, and a
        // new load starts when the running one ends.
        if(PhonelixPermision.checkContactListPermision(context) && !localContactLoadingTask.isRunning()) {
            reloadPending = false;
            localContactLoadingTask = new LocalContactLoadingTask();
            localContactLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            reloadPending = true;
        }
    }

    @Override
    protected void onItemSelected(int position) {
        contactCursor.moveToPosition(position);
        // Only the display name of the selected row is passed on; the other two values are null.
        sendResultToContactComunicator(null, contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)), null, position);
    }

    @Override
    public void onContactEdit(int adapterPosition, String user) {
        startEditContactActivity(getDataTransfare(adapterPosition, false));
    }

    private void startEditContactActivity(PhonelixDataTransfer phonelixDataTransfer) {
        fragmentComunicator.startActivity(ActivityType.CONTACT_CHANGE_ACTIVITY, phonelixDataTransfer);
    }

    @Override
    public void deleteContact(int adapterPosition, String user) {
        phonelixContactsManager.deleteContact(user);
        // Goes through setContactImport rather than initListView, so a lost permission shows the
        // panel instead of reloading.
        setContactImport();
    }

    /**
     * Loads the local contact cursor in the background.
     */
    class LocalContactLoadingTask extends ContactCursroLoadingTask {
        @Override
        protected Cursor doInBackground(Void... voids) {
            Cursor result;

            // The emergency filter takes precedence over any search text, and an empty searchText
            // gives the unfiltered list; searchText must be non-null here.
            if(getContactFilter().isEmergencyChecked()) {
                result = getEmerengcyContactList();
            } else if(searchText.length() == 0) {
                result = getContactList();
            } else {
                result = getContactList(searchText);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // onPostExecute runs on the UI thread, the same thread that sets reloadPending, so a
            // request made during this load starts exactly one follow-up load.
            if(reloadPending) {
                initListView();
            }
        }
    }
}
