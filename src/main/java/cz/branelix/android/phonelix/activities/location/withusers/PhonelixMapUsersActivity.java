/*
 * Hosts a two-page pager, with a list of users sharing their location and a map of them, and feeds
 * both pages from one background load. GetUsersTask fetches shared locations off the main thread
 * and builds an unsearched list and a searched, sorted list. On completion it stores them in data
 * and filteredData and notifies each page through MapWithUserRootFragment. Fragments pull lists,
 * the zoom email and the location through MapActivityComunicator. Reloads come from search edits,
 * refresh, status events and resume, and each one cancels the previous load.
 */
package cz.branelix.android.phonelix.activities.location.withusers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.location.PhonelixMapActivity;
import cz.branelix.android.phonelix.activities.location.withusers.map.MapWithUserFragment;
import cz.branelix.android.phonelix.activities.location.withusers.users.UsersPositionFragmentWithUser;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRosterNotLoadException;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.PhonelixUserLocation;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPagerViewTabsAdapter;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.location.UserLocation;

import java.util.ArrayList;
import java.util.List;

public class PhonelixMapUsersActivity extends PhonelixMapActivity implements MapActivityComunicator, BackgroundComunicator, UserStatusChangeListeners {

    private static final String TAG = "PhonelixMapUsersActivity";
    /**
     * Intent extra naming the user the map should zoom to; it is read once in getItentData.
     */
    public static final String EMAIL_TO_ZOOM = "emailToZoom";
    /**
     * Preference key where true means the user ticked the do-not-show-again box, so the
     * position-sending dialog is skipped.
     */
    public static final String SHOW_LOCATION_SENDING_REQUEST = "SHOW_LOCATION_SENDING_REQUEST";
    /**
     * Current load; loadData cancels and replaces it, and onPause cancels it.
     */
    private GetUsersTask getUsersTask;
    /**
     * Set only when a load finishes uncancelled; fragments read it to decide on progress, and
     * onResume reads it to choose a silent reload.
     */
    private boolean firstLoadComplete;
    private ViewPager pagerView;
    private ImageView imgUsers, imgMapView;
    private PhonelixPagerViewTabsAdapter pagerAdapter;
    private String emailToZoom;
    private PhonelixContactsManager contactsManager;
    private PhonelixLocationManager phonelixLocationManager;
    /**
     * Users from the last finished load with the search ignored, though the offline filter still
     * applies; filteredData holds the same load narrowed by search and sorted.
     */
    private ArrayList<PhonelixUser> data = new ArrayList<>();
    private ArrayList<PhonelixUser> filteredData = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the permission is granted, the enabling chain runs again and can move past the
        // permission step.
        if (requestCode == 1006 && PhonelixPermision.isAllowe(grantResults))
            allowSendingPositionRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A successful result with this code re-runs the same chain so it can go on past the step
        // that was pending.
        if (requestCode == 5646 && resultCode == RESULT_OK)
            allowSendingPositionRequest();
    }

    @Override
    protected void onSearchTextChanged(String search) {
        // Each search change starts a new load with progress, and loadData cancels the previous
        // one.
        loadData(true);
    }

    @Override
    protected View getStartSearchView() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuRefresh) {
        // The list page gets the search menu and the map page the refresh menu; setSelection
        // invalidates the menu, so this runs again after each page change.
        if (pagerView.getCurrentItem() == 0) {
            getMenuInflater().inflate(R.menu.searchable_menu, menuRefresh);
        } else {
            getMenuInflater().inflate(R.menu.refresh_menu, menuRefresh);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            loadData(true);
        }
        if (item.getItemId() == R.id.search) {
            onShowSearchBar();
        }
        // Consumes every item, including ones that match neither branch.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsManager = new PhonelixContactsManager(this);
        phonelixLocationManager = PhonelixLocationManager.getIntance(this);
        setContentView(R.layout.activity_map);
        // The order matters: the zoom email is read and the views are bound before setView builds
        // the pages and starts the first load.
        getItentData();
        getView();
        setView();
    }

    private void getItentData() {
        try {
            // With no extras, getExtras() returns null; the exception is caught, so emailToZoom
            // stays null.
            emailToZoom = getIntent().getExtras().getString(EMAIL_TO_ZOOM, null);
        } catch (NullPointerException n) {
            // nothing to do
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load is started from setView; later resumes reload here without a progress
        // indicator, and a cancelled first load is started again.
        if (firstLoadComplete)
            loadData(false);
        else if (getUsersTask != null && getUsersTask.isCancelled())
            loadData(true);

        // Listeners are added here and removed in onPause, so status callbacks reach this activity
        // only while it is in the foreground.
        UserStatusChange.getInstance(this).addListener(this);
        AppStatus.addListener(this);
    }

    @Override
    protected void onPause() {
        // A cancelled load never publishes its result; onResume starts another one.
        if (getUsersTask != null)
            getUsersTask.cancel(true);
        UserStatusChange.getInstance(this).removeStatusChangeListeneres(this);
        AppStatus.removeListener(this);
        super.onPause();
    }

    @Override
    protected void getView() {
        super.getView();
        pagerView = (ViewPager) findViewById(R.id.pagerView);
        imgUsers = (ImageView) findViewById(R.id.imgUsers);
        imgMapView = (ImageView) findViewById(R.id.imgMapView);
    }

    @Override
    protected void setView() {
        super.setView();
        checkPositionSending();
        setupViewPager(pagerView);
        // First load, with progress; firstLoadComplete stays false until it finishes.
        loadData(true);
    }

    private void checkPositionSending() {
        SharedPreferences sharedPreferences = PhonelixAcountService.getUserSharePreference(this);

        // The dialog appears only when local position sending is off and the user has not opted
        // out.
        if (PhonelixSendPositionService.getSendingLocalAcces(this) == false
                && sharedPreferences.getBoolean(SHOW_LOCATION_SENDING_REQUEST, false) == false) {
            AppCompatCheckBox chb = new AppCompatCheckBox(this);
            chb.setText(R.string.do_not_show_again);
            chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticking the box writes false again, so the choice can be reversed while
                    // the dialog is open.
                    PhonelixAcountService.getUserSharePreference(PhonelixMapUsersActivity.this).edit()
                            .putBoolean(SHOW_LOCATION_SENDING_REQUEST, isChecked)
                            .apply();
                }
            });
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.waring)
                    .setMessage(R.string.position_location_not_allowed_dialog)
                    .setView(chb)
                    .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            allowSendingPositionRequest();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // The dialog supplies the checkbox's layout parameters when show() adds it, and
            // getButton needs a shown dialog, so these adjustments must follow show().
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) chb.getLayoutParams();
            // The margin is 16 times scale, truncated to an int; with a scale of 2.0 it is 32.
            params.leftMargin = (int) (16 * scale);
            chb.setLayoutParams(params);
            int color = ContextCompat.getColor(this, R.color.phonelixRed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        }
    }

    private void allowSendingPositionRequest() {
        // Each unmet step asks the user and stops. The answers return through
        // onRequestPermissionsResult or onActivityResult, which call this method again, so the
        // upload runs only once both checks pass.
        if (PhonelixPermision.checkLocationPermission(this) == false) {
            PhonelixPermision.requsetLocationPermision(this);
        } else if (phonelixLocationManager.checkNetworkdPositionEnable() == false) {
            phonelixLocationManager.showPositionRequestDialog(this);
        } else {
            allowSendingPosition();
        }
    }

    private void allowSendingPosition() {
        new WpServicesTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgresDialog(getString(R.string.uploading_changes));
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                initWpService(PhonelixMapUsersActivity.this);
                String error = null;
                // Runs on a pool thread. The server flag is set first, then the local flag, then
                // the service is started. An exception skips the later steps, and its message is
                // returned and shown as a toast.
                try {
                    wpServices.setPositionSendEnable(true);
                    PhonelixSendPositionService.setSendingPosition(PhonelixMapUsersActivity.this, true);
                    startSending();
                } catch (Exception e) {
                    Log.e(TAG, "onSendingChange error", e);
                    error = e.getMessage();
                }
                return error;
            }

            private void startSending() {
                BackgroundService backgroundService = BackgroundService.getInstance();
                // Without a background service instance, only the flags are set and sending is not
                // started here.
                if (backgroundService != null)
                    backgroundService.startSendindLocation();
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                progressDialog.dismiss();
                if (error != null) {
                    Toast.makeText(PhonelixMapUsersActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void loadData(final boolean showProgress) {
        // The AsyncTask must be started on the main thread, so the cancel-and-start step is posted
        // there whatever thread calls loadData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops an older, slower load from publishing over the result of
                // this one.
                if (getUsersTask != null)
                    getUsersTask.cancel(true);

                // The offline choice is fixed when the task is created, so changing it needs a new
                // load, which onShowOfflineUsersChange starts.
                getUsersTask = new GetUsersTask(showProgress, showOfflineUsers());
                // The search text is read once at start; later edits trigger loads of their own.
                String search = txtSearch.getText().toString();
                getUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search);
            }
        });

    }

    private boolean showOfflineUsers() {
        boolean showOfflineCont;
        try {
            // Reads the live choice from the list page; if the page is not available or the call
            // throws, the saved value is used instead.
            showOfflineCont = ((UsersPositionFragmentWithUser) pagerAdapter.getFragment(0)).showOfflinecContacts();
        } catch (Exception e) {
            Log.e(TAG, "showOfflineUsers");
            showOfflineCont = UsersPositionFragmentWithUser.getSavedShowOfflineValue(this);
        }
        return showOfflineCont;
    }

    private void setupViewPager(ViewPager pager) {
        pagerAdapter = new PhonelixPagerViewTabsAdapter(getSupportFragmentManager());

        // Index 0 is the list page and index 1 the map page, and the casts on getFragment(0) and
        // getFragment(1) rely on this order.
        pagerAdapter.addFragment(new UsersPositionFragmentWithUser(), getString(R.string.avaible_location));
        pagerAdapter.addFragment(new MapWithUserFragment(), getString(R.string.map_with_users));
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(pagerAdapter);
        // The activity opens on the map page.
        setSelection(1);
    }

    public void onMenuClick(View view) {
        if (view == imgUsers) {
            // Tapping the users icon while the list is already shown also toggles the list's
            // visible status, then reselects the list.
            if (view.isSelected()) {
                changeVisibleStatus();
            }
            setSelection(0);
        } else {
            setSelection(1);
        }
    }

    private void setSelection(int id) {
        setSelection(id, true);
    }

    private void changeVisibleStatus() {
        ((UsersPositionFragmentWithUser) pagerAdapter.getFragment(0))
                .changeVisibleStatus();
    }

    private void setSelection(int id, boolean smoot) {
        pagerView.setCurrentItem(id, smoot);
        switch (id) {
            case 0:
                setTitle(getString(R.string.list_of_position));
                // On the list page the search bar comes back only if it was open before; the map
                // page always hides it.
                if (searchBarShow)
                    searchLayout.setVisibility(View.VISIBLE);
                imgUsers.setSelected(true);
                imgMapView.setSelected(false);
                // Rebuilds the menu so onCreateOptionsMenu swaps between the search and refresh
                // items.
                supportInvalidateOptionsMenu();
                break;
            case 1:
                setTitle(getString(R.string.map_with_users));
                searchLayout.setVisibility(View.INVISIBLE);
                imgUsers.setSelected(false);
                imgMapView.setSelected(true);
                supportInvalidateOptionsMenu();
                break;
        }
    }

    @Override
    public boolean firstLoadComplete() {
        return firstLoadComplete;
    }

    @Override
    public String getZoomEmail() {
        // One-shot: the email is handed out once and then cleared, so a second call returns null
        // and the map does not zoom again.
        String returnZoomEmail = emailToZoom;
        emailToZoom = null;
        return returnZoomEmail;
    }

    @Override
    public Location getCurrentLocation() {
        // Returns null when location permission is missing, so callers must handle a null
        // location.
        return PhonelixPermision.checkLocationPermission(this) ? phonelixLocationManager.getLocation() : null;
    }

    @Override
    public ArrayList<PhonelixUser> getData() {
        return data;
    }

    @Override
    public ArrayList<PhonelixUser> getFilteredData() {
        return filteredData;
    }

    @Override
    public void requestShowOnMap(int position) {
        // position is an index into filteredData, the searched and sorted list, not into data.
        if (filteredData != null)
            requestShowOnMap(filteredData.get(position));
        else
            Log.w(TAG, "filteredData is null");

    }

    @Override
    public void onShowOfflineUsersChange() {
        loadData(true);
    }

    private void requestShowOnMap(PhonelixUser user) {
        // Tells the map page to select the user by email, then switches to that page; an
        // IllegalStateException is logged, and the page does not switch.
        try {
            ((MapWithUserFragment) pagerAdapter.getFragment(1)).onPositionSelected(user.getEmail());
            setSelection(1);
        } catch (IllegalStateException e) {
            Log.d(TAG, "requestShowOnMap error", e);
        }
    }

    @Override
    public void onStatusChange(OnlineStatus status, String error) {
        // Coming online reloads with progress; other statuses are ignored here.
        if (status == OnlineStatus.ONLINE)
            loadData(true);
    }

    @Override
    protected void showCurrentLocationRequest() {
        try {
            ((MapWithUserFragment) pagerAdapter.getFragment(1)).showCurrentLocationRequest();
        } catch (IllegalStateException e) {
            Log.d(TAG, "requestShowOnMap error", e);
        }
    }

    @Override
    public void onStatusChange(String message) {
        // A contact's status change alters the lists only when offline users are hidden, so only
        // then does a silent reload run.
        if (showOfflineUsers() == false)
            loadData(false);
    }

    @Override
    public void onStatusOffline() {
        // Going offline matters only when offline users are hidden, because isOnline then returns
        // false for everyone and the lists empty.
        if (showOfflineUsers() == false)
            loadData(false);
    }

    /**
     * One load of shared locations. Its fields fix the progress and offline choices at creation,
     * so the whole run filters consistently.
     */
    class GetUsersTask extends WpServicesTask<String, Void, ArrayList<PhonelixUser>> {

        private final boolean showProgress, showOfflineUsers;
        /**
         * The unsearched list, built in the background and published in onPostExecute.
         */
        private ArrayList<PhonelixUser> loadedData;

        public GetUsersTask(boolean showProgress, boolean showOfflineUsers) {
            this.showProgress = showProgress;
            this.showOfflineUsers = showOfflineUsers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the pages can show progress
            // at once.
            onLoadStart(showProgress);
        }

        @Override
        protected ArrayList<PhonelixUser> doInBackground(String... params) {
            String searchString = params[0];
            ArrayList<PhonelixUser> phonelixUsers = null;
            initWpService(PhonelixMapUsersActivity.this);
            try {
                // Both lists come from this one fetch, so data and filteredData describe the same
                // snapshot.
                List<? extends UserLocation> locations = wpServices.getSharedLocations();
                loadedData = createList("", locations);//Create data list
                // If an exception is thrown, the result stays null, and loadedData is either still
                // null or already set, depending on where the failure happened.
                phonelixUsers = createList(searchString, locations); //Create filtered list of PhonelixUsers

                if (isCancelled() == false) {
                    // Only the searched list is sorted; data keeps the order the locations came
                    // in.
                    PhonelixUser.sort(phonelixUsers);
                }
            } catch (Exception e) {
                Log.e(TAG, "GetUsersTask error", e);

            }
            return phonelixUsers;
        }

        @NonNull
        private ArrayList<PhonelixUser> createList(String searchString, List<? extends UserLocation> locations) {
            // Lowered once, and each name is lowered before comparing, so matching ignores case:
            // the search "Ann" matches the user name "annabel".
            searchString = searchString.toLowerCase();
            ArrayList<PhonelixUser> filteredPhonelixUsers = new ArrayList<>();
            String email = PhonelixAcountService.getUserEmail(PhonelixMapUsersActivity.this);
            for (UserLocation location : locations) {
                // On cancellation the loop stops early and returns a partial list, which
                // onPostExecute does not publish.
                if (isCancelled()) break;
                String userName = location.getUsername();

                String contactName = getName(userName, email);
                // When offline users are hidden, they are dropped from both lists before any
                // search test.
                if (showOfflineUsers == false && isOnline(userName) == false) continue;
                // An empty search keeps everyone. Otherwise a user is added once, if the text
                // occurs in the user name or, failing that, in the contact name.
                if (searchString.equals("")) {
                    filteredPhonelixUsers.add(createPhonelixUser(location, contactName));
                } else {
                    if (userName.toLowerCase().contains(searchString.toLowerCase())) {
                        filteredPhonelixUsers.add(createPhonelixUser(location, contactName));
                    } else if (contactName.toLowerCase().contains(searchString.toLowerCase())) {
                        filteredPhonelixUsers.add(createPhonelixUser(location, contactName));
                    }
                }
            }
            return filteredPhonelixUsers;
        }

        private boolean isOnline(String userName) {
            boolean isOnline = false;
            try {
                PhonelixChatStatus status = UserStatusChange.getInstance(PhonelixMapUsersActivity.this).getOnlineStatus(userName);
                // OFFLINE, NOT_FRIEND and UNAUTHENTICATED count as offline and every other type as
                // online; if the chat is offline or the roster is not loaded, the user also counts
                // as offline.
                switch (status.getTypes()) {
                    case OFFLINE:
                    case NOT_FRIEND:
                    case UNAUTHENTICATED:
                        isOnline = false;
                        break;
                    default:
                        isOnline = true;
                        break;
                }
            } catch (PhonelixChatOfflineException | PhonelixRosterNotLoadException e) {
                Log.w(TAG, "isOnline error", e);
                isOnline = false;
            }
            return isOnline;
        }

        private PhonelixUser createPhonelixUser(UserLocation location, String contactName) {
            PhonelixUser filteredPhonelixUser = new PhonelixUser();
            filteredPhonelixUser.setEmail(location.getUsername());
            filteredPhonelixUser.setName(contactName);
            filteredPhonelixUser.setLocation(new PhonelixUserLocation(location));
            // The photo id is looked up with the user name that was just stored as the email.
            filteredPhonelixUser.setPhotoId(contactsManager.getContactPhotoIDByEmail(filteredPhonelixUser.getEmail()));
            return filteredPhonelixUser;
        }

        private String getName(String userName, String email) {
            // The signed-in user's own entry gets the "you" string instead of a contact name.
            return userName.equals(email) ? getString(R.string.you) : contactsManager.getContactNameByEmail(userName);
        }

        @Override
        protected void onPostExecute(ArrayList<PhonelixUser> phonelixUsers) {
            super.onPostExecute(phonelixUsers);
            // Only an uncancelled load publishes its lists and marks the first load as complete.
            if (isCancelled() == false) {
                firstLoadComplete = true;
                // A failed fetch keeps the previous data, while filteredData takes the result as
                // it is, even when it is null.
                if (loadedData != null)
                    data = loadedData;
                filteredData = phonelixUsers;
                onLoadComplete();
            }
        }

        private void onLoadStart(boolean showProgress) {
            try {
                // Notifies each page in turn; an IllegalStateException stops the loop and is only
                // logged, so the later pages miss the call.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    ((MapWithUserRootFragment) pagerAdapter.getFragment(i)).onLoadStart(showProgress);
                }
            } catch (IllegalStateException e) {
                Log.i(TAG, "onProgressVisible error", e);
            }
        }

        private void onLoadComplete() {
            try {
                // The same pattern as onLoadStart, except that a NullPointerException is also
                // caught, logged and ends the loop.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    ((MapWithUserRootFragment) pagerAdapter.getFragment(i)).onLoadComplete();
                }
            } catch (IllegalStateException | NullPointerException npe) {
                Log.i(TAG, "onLoadComplete error", npe);
            }
        }
    }
}
