/*
 * Adapter for the global-user list that keeps FindFriendAdapter's rows and changes only the plus
 * icon.
 */
package cz.branelix.android.phonelix.activities.select_contact.fragments.global_users;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.List;

public class GlobalUsersAdapter extends FindFriendAdapter {
    public GlobalUsersAdapter(Activity activity, List<PhonelixUser> usersList, FindFriendAdapterListener listener) {
        super(activity, usersList, listener);
    }

    @Override
    protected void setPlus(ImageView imageView, int position) {
        // Ignores position, so every row shows the cloud_not_friend image; context is the field
        // inherited from FindFriendAdapter.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.cloud_not_friend));
    }
}
