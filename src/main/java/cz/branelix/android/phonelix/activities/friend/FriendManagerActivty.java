package cz.branelix.android.phonelix.activities.friend;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendFragment;
import cz.branelix.android.phonelix.activities.root_activity.SearchBarActivity;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactImportTask;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;

/**
 * Finds users on the server (search bar) and answers friend requests. Extras: "showRequestKey"
 * (true: opens on the received requests), "dataToSeearch" (text to search at once). A tapped user
 * opens the contact detail with the friend actions.
 */
public class FriendManagerActivty extends SearchBarActivity implements FriendManagereFragmentComunicator {

    private static final String TAG = "FriendManagerActivty";
    private static final int CONTACT_DETAIL_REQUEST = 1;
    private View search;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_manager);
        getView();
        setView();
        if (savedInstanceState == null) {
            boolean showRequests = getIntent().getBooleanExtra("showRequestKey", false);
            getSupportFragmentManager().beginTransaction().add(R.id.friendFragmentContainer,
                    showRequests ? new FriendRequestsFragment() : new FindFriendFragment()).commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String dataToSearch = getIntent().getStringExtra("dataToSeearch");
        if (savedInstanceState == null && dataToSearch != null) {
            txtSearch.setText(dataToSearch);
            // the reveal needs the bar attached to the window
            search.post(new Runnable() {
                @Override
                public void run() {
                    onShowSearchBar();
                }
            });
        }
    }

    @Override
    public void getView() {
        super.getView();
        search = findViewById(R.id.search);
    }

    @Override
    public void setView() {
        super.setView();
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowSearchBar();
            }
        });
    }

    @Override
    public void setToolbar() {
        // the screen has its own top bar
    }

    @Override
    public View getStartSearchView() {
        return search;
    }

    private FriendRootFragment getFragment() {
        return (FriendRootFragment) getSupportFragmentManager().findFragmentById(R.id.friendFragmentContainer);
    }

    @Override
    public void onSearchTextChanged(String text) {
        if (text.trim().length() == 0) {
            getFragment().onEmptySearch();
        } else {
            getFragment().onSearchText(text.trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_DETAIL_REQUEST && data != null && data.getBooleanExtra("friendShipChanged", false)) {
            friendStatusChanged();
            getFragment().refresh(true);
        }
    }

    /**
     * A friendship changed: the cloud contacts and the request notification are synchronised.
     */
    @Override
    public void friendStatusChanged() {
        new PhonelixContactImportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUserClick(PhonelixDataTransfer data, View viewToAnimation, PhonelixFriendShipStatus status) {
        Intent intent = new Intent(this, ContactDetailActivty.class);
        intent.setAction(ContactDetailActivty.START_FROM_FRIEND_MANAGER);
        intent.putExtra("data", data);
        intent.putExtra(ContactDetailActivty.FRIEND_STATUS, status.toString());
        startActivityForResult(intent, CONTACT_DETAIL_REQUEST);
    }

    /**
     * The users who sent the received friend requests; a search shows found users as the
     * find fragment does, an empty search the requests again.
     */
    public static class FriendRequestsFragment extends FindFriendFragment {

        @Override
        public void refresh(boolean showLoadingProgress) {
            if (searchText.trim().length() == 0) {
                onEmptySearch();
            } else {
                super.refresh(showLoadingProgress);
            }
        }

        @Override
        public void onEmptySearch() {
            searchText = "";
            new LoadRequestsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        class LoadRequestsTask extends WpServicesTask<Void, Void, ArrayList<PhonelixUser>> {

            @Override
            protected void onPreExecute() {
                onProgressVisible(true);
            }

            @Override
            protected ArrayList<PhonelixUser> doInBackground(Void... params) {
                initWpService(context);
                try {
                    getLists(wpServices);
                    ArrayList<PhonelixUser> users = new ArrayList<>();
                    for (FriendRequest request : friendRequests) {
                        for (User user : wpServices.findUsers(request.getOriginator(), null, null)) {
                            users.add(new PhonelixUser(user));
                        }
                    }
                    return users;
                } catch (Exception e) {
                    Log.e(TAG, "load friend requests error", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<PhonelixUser> users) {
                onProgressVisible(false);
                if (users == null) {
                    txtNoData.setText(R.string.data_are_unavailable);
                    showNoData();
                } else if (users.isEmpty()) {
                    txtNoData.setText(R.string.no_friend_requests);
                    showNoData();
                } else {
                    data = users;
                    findFriendAdapter = initAdapter();
                    ListView listView = (ListView) mainView;
                    listView.setAdapter(findFriendAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            onItemSelected(view, position);
                        }
                    });
                }
            }
        }
    }
}
