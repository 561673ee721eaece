/*
 * Shows the signed-in user's cloud contacts in a list and loads the cursor on a background task
 * through PhonelixContactsManager. Every reload goes through initListView. That method starts a
 * CloudContactLoadingTask, and the task chooses the emergency list, the full cloud list or a
 * search, based on the filter state and the search text. Reloads happen on resume, on a
 * REFRESH_CONTACT_LIST broadcast, after a successful delete and, when offline contacts are hidden,
 * on presence changes. The broadcast receiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.DeleteFriendTask;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.main_fragment.ActivityType;

public class PhonelixContacts extends ContactsFragment implements OnPhonelixContactOptionDialogItemSelected,
        PhonelixContactsFilterListener {


    /**
     * Broadcast action that reloads the list while the fragment is resumed; any sender can use
     * this string to ask for a refresh.
     */
    public static final String REFRESH_CONTACT_LIST = "cz.branelix.android.phonelix.REFRESH_CONTACT_LIST";
    private static final String TAG = "PhonelixContacts";

    /**
     * Created in onAttach so initListView can call isRunning before any load has started; each new
     * load replaces it with a fresh task.
     */
    CloudContactLoadingTask cloudContactLoadingTask;

    /**
     * Set when initListView is called during a running load, and read in onPostExecute to start
     * one more load afterwards.
     */
    private boolean reloadPending;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cloudContactLoadingTask = new CloudContactLoadingTask();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phonelixContactsManager = new PhonelixContactsManager(context);
        // Preferences file named after the account email, so settings are kept per signed-in user.
        preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phonelix_contacts, container, false);
        // The filter must exist here because onViewCreated calls setContactFiler on it right after
        // the view is returned.
        contactsFilter = new PhonelixContactFilter(parentActivity, this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getContactFilter().setContactFiler();
        initListView();
    }

    private PhonelixContactFilter getContactFilter() {
        return (PhonelixContactFilter) contactsFilter;
    }

    @Override
    public void onStatusChange(String newStatus) {
        // When offline contacts are hidden, the rows that match depend on the online roster (see
        // generateOnlineContactsWhere), so a status change needs a full reload instead of the
        // superclass update.
        if (phonelixContactsManager.showOfflineContacts())
            super.onStatusChange(newStatus);
        else
            initListViewFromWorkerThread();
    }

    @Override
    public void onStatusOffline() {
        if (phonelixContactsManager.showOfflineContacts())
            super.onStatusOffline();
        else
            initListViewFromWorkerThread();
    }

    /**
     * Status callbacks can arrive off the main thread, and AsyncTask execution has to start from
     * the UI thread, so the reload is posted there.
     */
    private void initListViewFromWorkerThread() {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListView();
            }
        });
    }

    /**
     * open contact dialog window with contact options
     *
     * @param position
     */

    @Override
    public void showOptionDialog(int position) {
        PhonelixContactOptionsDialog contactOptions = new PhonelixContactOptionsDialog();
        contactOptions.setStyle(0, R.style.DialogTheme);
        // The shared contactCursor must be moved to the tapped row before contact_id is read from
        // it.
        contactCursor.moveToPosition(position);
        contactOptions.setData(this, position, contactCursor.getString(contactCursor.getColumnIndex("contact_id")));
        contactOptions.show(getChildFragmentManager(), "LocalContactOptionsDialog");
    }


    @Override
    public void onContactEdit(int position, String contactID) {
        startEditContactActivity(getDataTransfare(position, false));
    }

    private void startEditContactActivity(PhonelixDataTransfer dataTransfer) {
        fragmentComunicator.startActivity(ActivityType.CONTACT_CHANGE_ACTIVITY, dataTransfer);
    }

    @Override
    public void deleteContact(int position, final String contactID) {
        // Deleting is allowed only while ONLINE; in any other status the user sees a toast and
        // nothing is sent.
        if (fragmentComunicator.getCurrentStatus() == OnlineStatus.ONLINE) {
            DeleteFriendTask deleteFriendTask = new DeleteFriendTask(parentActivity, contactID, new
                    CloudDialogsTask.CloudDialogsTaskListener() {
                        @Override
                        public void onResult(Boolean result) {
                            // The list is reloaded only when the task reports success, so a failed
                            // delete leaves the current rows on screen.
                            if (result)
                                initListView();
                        }
                    }
            );
            deleteFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            Toast.makeText(context, R.string.cant_delete_contact_now, Toast.LENGTH_LONG).show();
        }
    }

    //listen for refresh broadcasts while resumed, so the contact list can be reloaded
    @Override
    public void onResume() {
        super.onResume();
        setBroadcastListener();
        initListView();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFRESH_CONTACT_LIST))
                initListView();
        }
    };


    private void setBroadcastListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_CONTACT_LIST);
        // Paired with unregisterReceiver in onPause; registering again without that call would
        // leave a second registration of the same receiver.
        context.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(broadcastReceiver);
    }

    protected Cursor getContactList() {
        return phonelixContactsManager.getCloudContacs();
    }

    private Cursor getContactList(String query) {
        Cursor contactsCursor;
        try {   //numeric query searches numbers, otherwise names
            // Integer.parseInt accepts only int-range digits, so "12345" searches numbers, while
            // "+42012" or "99999999999" fail to parse and search names instead.
            Integer.parseInt(query);
            contactsCursor = phonelixContactsManager.getContactSearchingNumberInCloud(query);
        } catch (Exception e) {
            contactsCursor = phonelixContactsManager.getContactSearchingNameInCloud(query);
        }
        return contactsCursor;
    }


    @Override
    public void initListView() {
        // Only one load runs at a time. A call made while a load is running is remembered, and a
        // new load starts when the running one ends.
        if (!cloudContactLoadingTask.isRunning()) {
            // Cleared before starting, so only calls made during this new load ask for another
            // one.
            reloadPending = false;
            cloudContactLoadingTask = new CloudContactLoadingTask();
            cloudContactLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            reloadPending = true;
        }
    }


    class CloudContactLoadingTask extends ContactCursroLoadingTask {
        private CloudContactLoadingTask() {
            super();
        }

        @Override
        protected Cursor doInBackground(Void... voids) {
            // The emergency checkbox takes priority; otherwise an empty search text lists all
            // cloud contacts, and any other text runs the number or name search.
            return getContactFilter().isEmergencyChecked() ? getEmerengcyContactList() : searchText.length() == 0 ?
                    getContactList() : getContactList(searchText);

        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // A request made while this load was running starts a fresh load now, so the list
            // reflects the newest filter and data.
            if (reloadPending) {
                initListView();
            }
        }
    }
}
