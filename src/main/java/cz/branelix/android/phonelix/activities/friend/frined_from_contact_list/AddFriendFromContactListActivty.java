/*
 * Shows the users passed in through the intent as a checklist, lets the user check or uncheck each
 * row or all rows at once from the menu, opens a user's detail screen on a row tap, and sends
 * friend requests for the checked users. The check state lives on the FriendFromContactListUser
 * objects in phonelixUsers, the list handed to the adapter, so selectAll and setFilteredData both
 * read and write that state. Sending runs in AddFriendsFromContactListTask, and its listener
 * closes this screen only when every request succeeded.
 */
package cz.branelix.android.phonelix.activities.friend.frined_from_contact_list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.List;

public class AddFriendFromContactListActivty extends PhonelixActivty {
    private static final String TAG = AddFriendFromContactListActivty.class.getSimpleName();
    /**
     * Intent extra key under which the caller must put an ArrayList of FriendFromContactListUser;
     * onCreate reads it back as a parcelable list.
     */
    public static final String DATA_TRANS_KEY = "foundedFriends";
    List<FriendFromContactListUser> phonelixUsers;
    ContactListView friendFromContactList;
    AddFriendFromContactListAdapter addFriendFromContactListAdapter;
    /**
     * Rebuilt on every addSelectedFriends call and holds only the checked users; it stays null
     * until the first call.
     */
    ArrayList<FriendFromContactListUser> filteredData;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();

        // Inflate the menu object with items we defined in XML
        inflater.inflate(R.menu.find_friend_in_contact_list_menu, menu);

        // Return true to display the menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true only for the two select items; any other id returns false so the framework
        // can route the item elsewhere.
        boolean returnValue = true;
        // Get the ID associated with the user selected item.
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.selectAll:
                selectAll(true);
                break;
            case R.id.unSelectAll:
                selectAll(false);
                break;
            default:
                returnValue = false;
                break;
        }

        // Return true if we processed the click, otherwise false.
        return returnValue;
    }

    /**
     * Sets the flag on every user, then notifyDataSetChanged makes the adapter rebind visible
     * rows; without it the checkboxes on screen would keep showing the old state.
     */
    private void selectAll(boolean selected) {
        for (FriendFromContactListUser phonelixUser : phonelixUsers) {
            phonelixUser.setChecked(selected);
        }
        addFriendFromContactListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_from_contact_list);
        // phonelixUsers must be loaded before setListView, because the adapter and every later
        // loop use this list.
        phonelixUsers = getIntent().getParcelableArrayListExtra(DATA_TRANS_KEY);
        // The content view is set first, so the toolbar and list views that these calls look up
        // already exist.
        setToolbar();
        setListView();
    }

    private void setListView() {
        //set adapter to list view
        friendFromContactList = (ContactListView) findViewById(R.id.contactList);
        addFriendFromContactListAdapter = new AddFriendFromContactListAdapter(this, R.layout.list_view_friend_from_contact_list, phonelixUsers);
        friendFromContactList.setAdapter(addFriendFromContactListAdapter);
        friendFromContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
                // The click position is used directly as an index into phonelixUsers, so rows must
                // map one to one onto that list.
                User u = phonelixUsers.get(position).getUser();
                PhonelixDataTransfer data = new PhonelixDataTransfer(AddFriendFromContactListActivty.this, u);
                //create new intent for udetail of user
                Intent intent = new Intent(AddFriendFromContactListActivty.this, ContactDetailActivty.class);
                intent.putExtra("data", data);
                intent.putExtra("downBarVisible", true);
                //start new activity
                startActivity(intent, itemView.findViewById(R.id.imgAvatar), AddFriendFromContactListActivty.this.getString(R.string.contactAnimIcon));
            }
        });
    }

    @Override
    protected void setToolbar() {
        super.setToolbar();
        setTitle(R.string.add_to_friends);
    }

    /**
     * Takes a View so its signature matches a click callback; it collects the checked users and
     * sends requests only if there is at least one.
     */
    public void addSelectedFriends(View view) {
        setFilteredData();
        // With no checked user, only a toast is shown and nothing is sent.
        if (filteredData.size() == 0) {
            Toast.makeText(this, R.string.you_not_selected_any_user, Toast.LENGTH_SHORT).show();
        } else {
            CloudDialogsTask.CloudDialogsTaskListener mFriendRequestListener = new CloudDialogsTask.CloudDialogsTaskListener() {

                @Override
                public void onResult(Boolean success) {
                    // On failure the screen stays open with its checks intact, so the user can try
                    // again; the task itself shows the error toast.
                    if (success) {
                        finish();

                    }
                }

            };

            // THREAD_POOL_EXECUTOR runs the task on the shared pool rather than the serial
            // default. The empty string parameter is ignored, because the task's doInBackground
            // sends to the stored users' emails instead.
            new AddFriendsFromContactListTask(this, filteredData, mFriendRequestListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private void setFilteredData() {
        // A new list on each call keeps repeated button presses from piling up duplicate entries.
        filteredData = new ArrayList<>();
        for (FriendFromContactListUser phonelixUser : phonelixUsers) {
            if (phonelixUser.isChecked()) {
                filteredData.add(phonelixUser);
            }
        }
    }
}
