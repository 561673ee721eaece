/*
 * FindFriendFragment variant whose adapter is a GlobalUsersAdapter built from the fragment's
 * parentActivity and data, with the fragment itself as listener.
 */
package cz.branelix.android.phonelix.activities.select_contact.fragments.global_users;

import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendFragment;

public class SelectedGlobalUsers extends FindFriendFragment {
    @Override
    protected FindFriendAdapter initAdapter() {
        return new GlobalUsersAdapter(parentActivity,data,this);
    }

}
