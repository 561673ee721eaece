/*
 * Shows one contact's details in a collapsing-toolbar screen, with a tabbed pager of numbers and
 * history, a settings tab when the contact is the signed-in account's own email, and a bottom bar
 * whose buttons depend on friendship status. Data arrives as a PhonelixDataTransfer parcel under
 * "data" and flows from onCreate through prepareUI into setData, the pager and a background task
 * that attaches a SecurityProtocol to each non-email entry. Two flags, loaded and
 * enterAnimationComplete, coordinate that task with the window enter transition, so the numbers
 * tab drops its progress bar and refreshes once both have finished, in either order. Edits come
 * back through onActivityResult, which rebuilds the whole UI. When the activity finishes after its
 * transition, it returns photoID and friendShipChanged.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.transition.Transition;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.change.ContactChangeContactActivivty;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.ContactShare;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.AcceptFriendRequestTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CancelFriendRequestTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.DeclineFriendRequestTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.FriendRequestOperationTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.SendFriendRequestTask;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.picture.ContactPictureLoading;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;

/**
 * Contact Detail activity show information about contact or person
 * Layout have support for simple contact, for friend, for non friend etc..
 * Manage outcoming calls
 * Has tabs - tab 1 with informations for every phone or email
 * Tab 2 for history for current contact
 * Tab 3 for settings, only for the signed-in user's own email
 * start call after permision check
 * load information about SipProtocols from Wp services.
 * pass this information to ContactNumberFragment. Based on enterAnimationComplete.
 *
 * can go to ContactChangeContactActivity if is required
 * can go to SelectContactActivity if is required
 *
 * can go to emergncy
 *
 * Implement for comunication with fragment and has as comunicador for data transfer with other activitys.
 * */

public class ContactDetailActivty extends PhonelixActivty implements ContactDetailComunicator {

    private final static String TAG = "ContactDetailActivty";

    /*
    * Have full informations about contact
    * */
    PhonelixDataTransfer data;
    /*
    * Can comunication with ContactChangeContactActivivty, SelectContacActivity,
    * */
    PhonelixDataTransfer dataTransfer;

    /**
     * Compared against the launching intent's action, not read as an extra; it switches
     * friend-request buttons on and hides edit/add for bare numbers.
     */
    public final static String START_FROM_FRIEND_MANAGER = "startFromFriendManager";
    /**
     * Extra key whose string value is matched against PhonelixFriendShipStatus names; null means
     * the contact is treated as a friend.
     */
    public final static String FRIEND_STATUS = "friendStatus";
    /**
     * Result code set by supportFinishAfterTransition instead of RESULT_OK, so callers must
     * compare against this value.
     */
    public final static int CONTACT_DETAIL = 101;
    /**
     * Request code shared by the edit screen and the contact picker; both results are handled the
     * same way in onActivityResult.
     */
    private static final int CONTACT_EDIT_KEY = 100;

    /**
     * Filled in setData from data; served to fragments and used by shareContact and the emergency
     * check in prepareUI.
     */
    ArrayList<ContactInformation> contactInformations;
    /**
     * Last number passed to startCall, kept so the call can start after the microphone permission
     * is granted.
     */
    String number;
    String name;
    String photoID;
    boolean isEmergency = false;
    /**
     * Set by the protocol task's onPostExecute and restored from saved state; it also decides
     * whether onResume starts a refreshing task.
     */
    boolean loaded;
    /**
     * Set when the enter transition ends, or at once when there is no transition to wait for.
     */
    boolean enterAnimationComplete;
    /**
     * Set by any successful friend-request operation and returned to the caller on finish.
     */
    boolean friendShipChanged;
    /**
     * Guards against starting a second call from repeated taps; it is cleared in onResume or when
     * the call attempt throws.
     */
    boolean startCallLock;
    boolean skipAnimation;
    boolean videoStart;

    //<editor-fold desc="Adapters">
    PhonelixLocationManager phonelixLocationManager;
    /**
     * Replaced by every prepareUI call; index 0 holds the numbers fragment and index 1 holds the
     * history fragment.
     */
    PhonelixContactDetalPagerAdapter pagerAdapter;
    //</editor-fold>

    //<editor-fold desc="Views">
    CollapsingToolbarLayout collapsingToolbarLayout;
    ViewPager contactDetailPagerView;
    ImageView imgProfilePicture;
    TextView txtContactShare;
    TextView txtEditContact;
    LinearLayout bottomBar;
    LinearLayout addToFriend;
    LinearLayout deleteFriendRequest;
    LinearLayout friendRequestsLayout;
    LinearLayout acceptFriendRequest;
    LinearLayout declineFriendRequest;
    ProgressBar friendStatusProgressLoading;

    //BottomBar for friendShips
    LinearLayout shareLayout;
    LinearLayout editContactLayout;
    LinearLayout addContactLayout;
    //</editor-fold>


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the editor and the contact picker return under this code.
        if (requestCode == CONTACT_EDIT_KEY) {
            if (resultCode == RESULT_OK) {
                dataTransfer = data.getExtras().getParcelable("data");
                // Rebuilds the toolbar, pager and tabs from the returned transfer and starts a
                // fresh protocol task with refresh false.
                prepareUI();
            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (resultCode == RESULT_OK) {
            // The extras hold a custom Parcelable, so the app class loader must be set before
            // getParcelable can unmarshal it.
            data.setExtrasClassLoader(PhonelixDataTransfer.class.getClassLoader());
            dataTransfer = data.getExtras().getParcelable("data");
            if (dataTransfer != null) {
                String photoid = dataTransfer.getPhotoID();
                String email = getEmail();
                Log.e(TAG, "photoID is: " + photoid);
                // Only the picture is reloaded here; getEmail still reads the data field, which
                // this method does not replace.
                setPhotoID(photoid, email);
            }
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        Intent data = new Intent();
        data.putExtra("photoID", photoID);
        data.putExtra("friendShipChanged", friendShipChanged);
        // The result carries the possibly changed photo and the friendship flag back to the
        // launching screen.
        setResult(CONTACT_DETAIL, data);
        super.supportFinishAfterTransition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // location permission request
        if (requestCode == 1006 && PhonelixPermision.isAllowe(grantResults)) {
            // A granted location request re-runs setAsEmegrency so the position is fetched; a
            // denial leaves the permission prompt shown.
            setAsEmegrency();
        }
        // microphone permission request
        if (requestCode == 1003) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                // Uses the number stored by startCall before the request; this path does not set
                // startCallLock.
                PhonelixEvents.startCall(this, name, number, videoStart);
            } else {
                Toast.makeText(this, R.string.cant_call_without_permision_on_mic, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concact);
        // Default result for any exit other than supportFinishAfterTransition.
        setResult(RESULT_CANCELED);
        // Views must be bound before the listeners below and setData touch them.
        getView();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContact();
            }
        });
        // getExtras is dereferenced directly, so the launching intent must carry extras with the
        // "data" parcel.
        dataTransfer = getIntent().getExtras().getParcelable("data");
        skipAnimation = getIntent().getExtras().getBoolean("skipAnimation", false);

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local variable aliases the field, so clearing the name also clears it on
                // dataTransfer itself, and later edit clicks and prepareUI see the empty name.
                PhonelixDataTransfer data = dataTransfer;
                data.setName("");
                startEditContactActivity(data);
            }
        });
        editContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known contact opens the editor, while a bare number opens the picker to attach
                // it to an existing contact.
                if (dataTransfer.isAsContact()) {
                    startEditContactActivity(dataTransfer);
                } else {
                    startContactSelect(dataTransfer);
                }
            }
        });
        acceptFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptFriendRequest();
            }
        });
        declineFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineFriendRequest();
            }
        });
        addToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFriend();
            }
        });
        deleteFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFriendRequest();
            }
        });

        // Restored flags matter: a true enterAnimationComplete stops any transition listener from
        // being registered, and a true loaded makes onResume start a refreshing task.
        if (savedInstanceState != null) {
            loaded = savedInstanceState.getBoolean("isLoad");
            enterAnimationComplete = savedInstanceState.getBoolean("enterAnimationComplete");
        }
        prepareUI();
        setTranlateAnimationListener();
    }

    private void addToFriend() {
        // Each friend operation passes the first entry's email; if that entry is not an email,
        // getUserEmailOrThrow throws IllegalArgumentException out of the click handler. On
        // success, the buttons are swapped and friendShipChanged is set.
        new SendFriendRequestTask(this, new CloudDialogsTask.CloudDialogsTaskListener() {
            @Override
            public void onResult(Boolean success) {
                if (success) {
                    friendShipChanged = true;
                    addToFriend.setVisibility(View.GONE);
                    deleteFriendRequest.setVisibility(View.VISIBLE);
                }
            }
        }).execute(getUserEmailOrThrow());
    }

    private void cancelFriendRequest() {
        new CancelFriendRequestTask(this, new FriendRequestOperationTask.FriendRequestOperationTasksListener() {
            @Override
            public void onResult(Boolean success, int id) {
                if (success) {
                    friendShipChanged = true;
                    deleteFriendRequest.setVisibility(View.GONE);
                    addToFriend.setVisibility(View.VISIBLE);
                }
            }
        }).execute(getUserEmailOrThrow());
    }

    private void acceptFriendRequest() {
        new AcceptFriendRequestTask(this, new FriendRequestOperationTask.FriendRequestOperationTasksListener() {
            @Override
            public void onResult(Boolean success, int id) {
                if (success) {
                    friendShipChanged = true;
                    // Accepting makes the contact a friend, so the friend bottom bar replaces the
                    // request buttons.
                    bottomBar.setVisibility(View.VISIBLE);
                    friendRequestsLayout.setVisibility(View.GONE);
                }
            }
        }).execute(getUserEmailOrThrow());
    }

    private void declineFriendRequest() {
        new DeclineFriendRequestTask(this, new FriendRequestOperationTask.FriendRequestOperationTasksListener() {
            @Override
            public void onResult(Boolean success, int id) {
                if (success) {
                    friendShipChanged = true;
                    // After declining, the only remaining action offered is sending a request.
                    addToFriend.setVisibility(View.VISIBLE);
                    acceptFriendRequest.setVisibility(View.GONE);
                    declineFriendRequest.setVisibility(View.GONE);
                }
            }
        }).execute(getUserEmailOrThrow());
    }

    /**
     * Returns an empty string instead of throwing when the first entry is not an email;
     * setupViewPager relies on this to decide the settings tab.
     */
    private String getUserEmail() {
        String email = "";
        try {
            email = getUserEmailOrThrow();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "getUserEmail error", e);
        }
        return email;
    }

    private String getUserEmailOrThrow() {
        // Reads only the first entry; an empty list throws IndexOutOfBoundsException, which
        // getUserEmail does not catch.
        ContactInformation contactInformation = data.getContactInformations().get(0);
        if (!contactInformation.isEmail())
            throw new IllegalArgumentException("Can get email");
        return contactInformation.getData();
    }


    private void getView() {
        imgProfilePicture = (ImageView) findViewById(R.id.imageProfileConcact);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(com.phonelix.android.R.id.collapsing_toolbar);
        contactDetailPagerView = (ViewPager) findViewById(R.id.contactDetailPagerView);

        //BottomBar friendShip
        bottomBar = (LinearLayout) findViewById(R.id.bottomBarContact);
        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        editContactLayout = (LinearLayout) findViewById(R.id.editContactLayout);
        addContactLayout = (LinearLayout) findViewById(R.id.addContactLayout);
        txtContactShare = (TextView) findViewById(R.id.txtContactShare);
        txtEditContact = (TextView) findViewById(R.id.txtContactEdit);
        //BottomBar no friend
        friendRequestsLayout = (LinearLayout) findViewById(R.id.friendRequestsLayout);
        addToFriend = (LinearLayout) findViewById(R.id.addToFriend);
        deleteFriendRequest = (LinearLayout) findViewById(R.id.deleteFriendRequest);
        acceptFriendRequest = (LinearLayout) findViewById(R.id.acceptFriendRequest);
        declineFriendRequest = (LinearLayout) findViewById(R.id.declineFriendRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved through isEncriptionLoadingComplete, which returns loaded; onCreate restores it
        // under the same key.
        outState.putBoolean("isLoad", isEncriptionLoadingComplete());
        outState.putBoolean("enterAnimationComplete", enterAnimationComplete);
        super.onSaveInstanceState(outState);
    }

    private void setTranlateAnimationListener() {
        // With no enter transition to wait for, the numbers fragment gets its final refresh from
        // the task's onPostExecute.
        if (skipAnimation) {
            enterAnimationComplete = true;
            return;
        }

        // Window transitions exist only from Lollipop, so older devices fall to the else branch
        // and count the animation as done.
        if (!enterAnimationComplete && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Whichever finishes second, the transition or the task, does the final
                    // refresh. For example, if the task finished first, it set loaded but skipped
                    // the refresh, so this branch hides the progress and refreshes. If the task is
                    // still running, the progress is shown and onPostExecute later hides it.
                    enterAnimationComplete = true;
                    // getFragment can return null when the page has not been created yet, so that
                    // case is skipped.
                    ContactNumberFragment contactNumberFragment = (ContactNumberFragment) pagerAdapter.getFragment(0);
                    if (contactNumberFragment != null) {
                        // if dont have list give informations
                        if (!loaded) {
                            contactNumberFragment.onProgressVisible(true);
                        } else {
                            contactNumberFragment.onProgressVisible(false);
                            contactNumberFragment.refresh();
                        }
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            enterAnimationComplete = true;
        }
    }

    private void prepareUI() {
        setData(dataTransfer);
        setToolbar();
        setupViewPager(contactDetailPagerView);
        setTabsLayout();
        // Emergency mode depends only on the first entry's data being an emergency number by
        // PhonelixContactsManager.
        if (contactInformations.size() > 0 && PhonelixContactsManager.isEmergencyNumber(contactInformations.get(0).getData())) {
            setAsEmegrency();
            isEmergency = true;
        } else {
            isEmergency = false;
        }
        // false marks the initial load: onPostExecute refreshes only once the enter animation has
        // completed.
        getSipProtocolsTask(false);
    }

    private void getSipProtocolsTask(final boolean refresh) {
        WpServicesTask<Boolean, Void, Void> task = new WpServicesTask<Boolean, Void, Void>() {

            // Kept on the task so onPostExecute, which gets no parameters, knows whether this run
            // was a refresh.
            boolean asRefresh;

            @Override
            protected Void doInBackground(Boolean... params) {
                // wpServices must be initialised before getSipSecurity is used below.
                initWpService(ContactDetailActivty.this);
                asRefresh = params[0];
                // Reads dataTransfer when the background thread runs and sets protocols on its
                // entries in place.
                ArrayList<ContactInformation> contactInformations = dataTransfer.getContactInformations();
                for (ContactInformation contactInformation : contactInformations) {
                    // don't get sip security for email contact
                    if (!contactInformation.isEmail()) {
                        try {
                            SecurityProtocol sip = wpServices.getSipSecurity(contactInformation.getData());
                            contactInformation.setSecurityProtocol(sip);
                        } catch (Exception e) {
                            // A failure for one number is logged and the loop continues; loaded is
                            // still set true afterwards.
                            Log.e(TAG, "getSipProtocols error", e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, like the transition callbacks, so loaded
                // and enterAnimationComplete are read and written there without races.
                loaded = true;
                Log.d(TAG, "onPostExecute");
                ContactNumberFragment fragment = (ContactNumberFragment) pagerAdapter.getFragment(0);
                if (fragment != null) {
                    Log.d(TAG, "fragment exists");
                    Log.d(TAG, "enterAnimationComplete: " + enterAnimationComplete);
                    Log.d(TAG, "asRefresh: " + asRefresh);
                    // If the animation is done, the progress is hidden and the list refreshed. If
                    // it is not done, only a refresh run updates the list, and the progress stays
                    // for onTransitionEnd to handle.
                    if (enterAnimationComplete) {
                        fragment.onProgressVisible(false);
                        fragment.refresh();
                    } else if (asRefresh) {
                        Log.d(TAG, "just refresh");
                        fragment.refresh();
                    }
                }
            }
        };
        // The thread pool lets this task run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refresh);
    }

    private void setAsEmegrency() {
        {
            final RelativeLayout emergncyLayout = (RelativeLayout) findViewById(R.id.emergencyLayout);
            final TextView txtEmergencyPosition = (TextView) findViewById(R.id.txtEmergncyPosition);
            // The emergency panel takes the picture's place, and the edit button is removed for
            // emergency numbers.
            emergncyLayout.setVisibility(View.VISIBLE);
            imgProfilePicture.setVisibility(View.INVISIBLE);
            editContactLayout.setVisibility(View.GONE);

            if (PhonelixPermision.checkLocationPermission(this)) {
                // The listener rewrites the position text on every location change; the direct
                // call below fills it immediately.
                phonelixLocationManager = PhonelixLocationManager.getIntance(this, new PhonelixLocationManager.PhonelixLocationListener() {
                    @Override
                    public void onLocationChange() {
                        phonelixLocationManager.getPosition(txtEmergencyPosition);
                    }
                });
                phonelixLocationManager.getPosition(txtEmergencyPosition);
            } else {
                txtEmergencyPosition.setText(R.string.not_has_permision_fot_show_position);
                Button button = (Button) findViewById(R.id.positionEmergencyPermisionBtn);
                // The button only requests permission; a grant comes back through
                // onRequestPermissionsResult, which calls this method again.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhonelixPermision.requsetLocationPermision(ContactDetailActivty.this);
                    }
                });
            }
        }
    }

    private void setTabsLayout() {
        // attach viewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Unselected tabs use the app blue and the selected tab uses black.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.phonelixBlue), Color.BLACK);
        tabLayout.setupWithViewPager(contactDetailPagerView);
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new PhonelixContactDetalPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Boolean isShowWithPrograssBar() {
                // Tri-state answer: null until the enter animation ends, then true while protocols
                // are still loading and false after.
                return enterAnimationComplete ? !loaded : null;
            }
        };
        pagerAdapter.addFragment(new ContactNumberFragment(), getString(R.string.numbers));
        pagerAdapter.addFragment(new ContactHistoryFragment(), getString(R.string.history));
        // settings only when the contact is the signed-in user's own email
        if (getUserEmail().equals(PhonelixAcountService.getUserEmail(this))) {
            pagerAdapter.addFragment(new ContactDetailSettingFragment(), getString(R.string.setting));
            // A limit of 3 keeps all three pages alive; with two pages, the default limit of one
            // already keeps both.
            viewPager.setOffscreenPageLimit(3);
        }
        // The requested start page is applied first, and isShowHistory then overrides it with the
        // history tab.
        int position = getIntent().getExtras().getInt("position", 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, false);
        if (data.isShowHistory()) {
            viewPager.setCurrentItem(1, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example after a call, allows a new call to start.
        startCallLock = false;
        Log.d(TAG, "isLoaded: " + loaded);
        // After a fresh creation loaded is still false and the prepareUI task covers loading.
        // Later resumes run with refresh true so the list updates even if the animation flag is
        // unset.
        if (loaded) {
            getSipProtocolsTask(true);
        }
    }

    public void setData(PhonelixDataTransfer data) {
        this.data = data;
        // The list passes through ContactInformation.soft before any entry is read.
        ContactInformation.soft(data.getContactInformations());
        boolean fromFriendManager = startFromFriendManager();
        name = data.getName();
        // contact exists, we know email or number
        if (data.isAsContact()) {
            // change text about share and edit
            txtContactShare.setText(R.string.share_contact);
            // no edit for local contact
            if (data.isLocalContact()) {
                editContactLayout.setVisibility(View.GONE);
            }
            txtEditContact.setText(R.string.edit_contact);
            addContactLayout.setVisibility(View.GONE);
        }
        // simple informations, has no name
        else {
            // Bare numbers opened from the friend manager get neither edit nor add actions.
            if (fromFriendManager) {
                editContactLayout.setVisibility(View.GONE);
                addContactLayout.setVisibility(View.GONE);
            }
            // change text about share and edit
            else {
                txtContactShare.setText(R.string.share_number);
                txtEditContact.setText(R.string.add_to_exist);
                addContactLayout.setVisibility(View.VISIBLE);
            }
        }
        contactInformations = data.getContactInformations();
        photoID = data.getPhotoID();
        collapsingToolbarLayout.setTitle(name);
        // getEmail yields null when the first entry is not an email, and the picture loader then
        // gets a null email.
        String email = getEmail();
        setPhotoID(photoID, email);
        setDownBar();
    }

    private String getEmail() {
        // Same first-entry rule as getUserEmailOrThrow, but yields null instead of throwing.
        return data.getContactInformations().get(0).isEmail() ? data.getContactInformations().get(0).getData() : null;
    }

    private void setPhotoID(String photoId, String email) {
        int sizeIcon = (int) getResources().getDimension(R.dimen.contact_detail_avatart);
        // The image view and both ids are passed to the loader; its completion callback is ignored
        // here.
        new ContactPictureLoading(this, null, imgProfilePicture, email, photoId, sizeIcon, sizeIcon) {
            @Override
            public void onLoadComplete(int photoID) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDownBar() {
        boolean startFromDialogContact = startFromFriendManager();
        Bundle bundle = getIntent().getExtras();
        String friendStatus = bundle.getString(FRIEND_STATUS);
        // A missing status counts as a friend, so contacts opened without FRIEND_STATUS get the
        // share/edit bar.
        boolean asFriend = isAsFriend(friendStatus);
        bottomBar.setVisibility(asFriend ? View.VISIBLE : View.GONE);
        // friend request not visible when is visible bottom bar.
        boolean friendRequestsVisibility = !asFriend;
        friendRequestsLayout.setVisibility(friendRequestsVisibility ? View.VISIBLE : View.GONE);
        // Specific request buttons are set only when launched from the friend manager; otherwise
        // the request layout shows its buttons as they already are.
        if (startFromDialogContact && friendRequestsVisibility) {
            setFriendRequestsLayout(friendStatus);
        }
    }

    private boolean isAsFriend(String friendStatus) {
        return friendStatus == null || friendStatus.equals(PhonelixFriendShipStatus.FRIEND_STATUS.toString());
    }

    private void setFriendRequestsLayout(String friendStatus) {
        addToFriend.setVisibility(View.GONE);
        deleteFriendRequest.setVisibility(View.GONE);
        acceptFriendRequest.setVisibility(View.GONE);
        declineFriendRequest.setVisibility(View.GONE);

        // NOT_FRIEND offers a request, REQUEST_SEND offers cancelling, and REQUEST_RECIVIED offers
        // accept and decline. Any other string throws UnsupportedOperationException; FRIEND_STATUS
        // never reaches here because setDownBar filters it out.
        if (friendStatus.equals(PhonelixFriendShipStatus.NOT_FRIEND.toString())) {
            addToFriend.setVisibility(View.VISIBLE);
        } else if (friendStatus.equals(PhonelixFriendShipStatus.REQUEST_SEND.toString())) {
            deleteFriendRequest.setVisibility(View.VISIBLE);
        } else if (friendStatus.equals(PhonelixFriendShipStatus.REQUEST_RECIVIED.toString())) {
            acceptFriendRequest.setVisibility(View.VISIBLE);
            declineFriendRequest.setVisibility(View.VISIBLE);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private boolean startFromFriendManager() {
        String intentAction = getIntent().getAction();
        return intentAction != null && intentAction.equals(START_FROM_FRIEND_MANAGER);
    }

    private void shareContact() {
        // Builds the name and each entry's data, each followed by a newline; for example, name
        // "Name" with entries 111 and 222 gives "Name\n111\n222\n".
        String forShare = data.getName() + "\n";
        for (ContactInformation contactInformation : contactInformations) {
            String contactData = contactInformation.getData() + "\n";
            forShare += contactData;
        }
        ContactShare.shaperContact(this, forShare);
    }

    private void startEditContactActivity(PhonelixDataTransfer data) {
        Intent editContactActivity = new Intent(this, ContactChangeContactActivivty.class);
        editContactActivity.putExtra("data", data);
        // The profile picture is passed with the contactAnimIcon transition name as a shared
        // element, so the returning screen can send a new photo to onActivityReenter.
        startActivityForResult(editContactActivity, CONTACT_EDIT_KEY, imgProfilePicture, getString(R.string.contactAnimIcon));
    }

    private void startContactSelect(PhonelixDataTransfer dataTransfer) {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("data", dataTransfer);
        // Opened without a shared element; its result arrives under the same request code as the
        // editor's.
        startActivityForResult(intent, CONTACT_EDIT_KEY);

    }

    @Override
    public boolean isEncriptionLoadingComplete() {
        return loaded;
    }

    @Override
    public void startCall(String number) {
        this.number = number;
        // Without permission, the number is saved and the request issued; the call resumes in
        // onRequestPermissionsResult under code 1003.
        if (!PhonelixPermision.checkMicrophonePermision(this)) {
            PhonelixPermision.requsetMicrophonePermision(this);
        } else if (!startCallLock) {
            // The lock is taken before the attempt so fast repeated taps start only one call; a
            // thrown failure releases it at once.
            startCallLock = true;
            try {
                // false requests a voice call, not video.
                PhonelixEvents.startCallOrThrow(this, name, number, false);
            } catch (IllegalArgumentException | IllegalStateException e) {
                startCallLock = false;
            }
        }
    }

    @Override
    public void deleteRecordRequest(final int globalRecordIndex, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        alertDialogBuilder.setTitle(R.string.waring);
        alertDialogBuilder.setMessage(R.string.would_you_like_delete_this_record);
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The history fragment sits at index 1, matching the order in setupViewPager.
                    ContactHistoryFragment fragmentHistory = (ContactHistoryFragment) pagerAdapter.getFragment(1);
                    fragmentHistory.deleteRecord(globalRecordIndex, position);
                    dialog.dismiss();
                } catch (IllegalStateException e) {
                    // On failure, the dialog stays open and the error is only logged.
                    Log.w(TAG, "record cannot be deleted", e);
                }
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhotoID() {
        return this.photoID;
    }

    @Override
    public ArrayList<ContactInformation> getContactInformation() {
        return contactInformations;
    }

    @Override
    public boolean isAsContactList() {
        return data.isAsContact();
    }

    @Override
    public boolean isEmergencyContact() {
        return isEmergency;
    }

    @Override
    public boolean isOnline() {
        // Exposes the parent's online check through the communicator interface for the fragments.
        return super.isOnline();
    }
}
