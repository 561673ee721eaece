/*
 * Shows global users in a list where each row carries a visible checkbox, and hands every
 * selection change to a shared SelectedContactManager. getView lets GlobalUsersAdapter build the
 * row, then makes a tap on the row toggle the checkbox, and the checkbox listener reports the user
 * and the new state to the manager.
 */
package cz.branelix.android.phonelix.activities.group.add.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.GlobalUsersAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.List;

public class AddToGroupGlobalUserAdapter extends GlobalUsersAdapter {

    /**
     * Public so that the owning fragment can send its own click callbacks to the same manager the
     * rows use.
     */
    public final SelectedContactManager selectedContactManager;

    public AddToGroupGlobalUserAdapter(Activity parrentActivity, List<PhonelixUser> data,
                                       FindFriendAdapter.FindFriendAdapterListener listener,
                                       SelectedContactManager selectedContactManager) {
        super(parrentActivity, data, listener);
        this.selectedContactManager = selectedContactManager;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // A row tap only flips the checkbox; the selection itself is recorded by the checkbox
        // listener set below.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox box = view.findViewById(R.id.checkBox);
                box.setChecked(!box.isChecked());
            }
        });

        final PhonelixUser user = data.get(position);

        CheckBox box = itemView.findViewById(R.id.checkBox);

        // do not want listening old function
        box.setOnCheckedChangeListener(null);

        // The listener is cleared before this call so that a checked change made during it is not
        // reported. A recycled row would otherwise still hold a listener bound to the user it
        // showed before.
        selectedContactManager.isSelected(user, box);

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selectedContactManager.onChangeSelection(user, b);
            }
        });

        box.setVisibility(View.VISIBLE);
        return itemView;
    }
}
