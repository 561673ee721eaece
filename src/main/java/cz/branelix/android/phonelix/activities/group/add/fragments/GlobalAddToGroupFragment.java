/*
 * Lists global users who are not yet group members and lets the user pick them for the group. The
 * host activity, cast to AddToGroupComunicator in onAttach, supplies the current members for
 * filtering and is also given to the SelectedContactManager inside the adapter. Both row taps and
 * onUserClick report to that manager.
 */
package cz.branelix.android.phonelix.activities.group.add.fragments;

import android.app.Activity;
import android.view.View;

import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.activities.group.add.AddToGroupComunicator;
import cz.branelix.android.phonelix.activities.group.add.adapters.AddToGroupGlobalUserAdapter;
import cz.branelix.android.phonelix.activities.group.add.adapters.SelectedContactManager;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.SelectedGlobalUsers;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.items.PhonelixUser;

public class GlobalAddToGroupFragment extends SelectedGlobalUsers implements FindFriendAdapter.FindFriendAdapterListener {

    AddToGroupComunicator addToGroupComunicator;

    public void refresh() {
        // Rebinding makes getView run isSelected again for each visible row, so the checkboxes
        // pick up the manager's current state.
        getAdapter().notifyDataSetChanged();
    }


    private AddToGroupGlobalUserAdapter getAdapter() {
        return (AddToGroupGlobalUserAdapter) findFriendAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement AddToGroupComunicator, or this cast throws ClassCastException.
        // initAdapter and canBeAddedToList read this field, so they depend on onAttach having run
        // first.
        addToGroupComunicator = (AddToGroupComunicator) activity;
    }

    @Override
    public AddToGroupGlobalUserAdapter initAdapter() {
        return new AddToGroupGlobalUserAdapter(parentActivity, data, this,
                new SelectedContactManager(addToGroupComunicator));
    }

    @Override
    protected void onUserClick(PhonelixDataTransfer transfer, View view, PhonelixUser phonelixUser) {
        getAdapter().selectedContactManager.onChangeSelection(phonelixUser, view);
    }

    @Override
    protected boolean canBeAddedToList(PhonelixUser phonelixUser) {
        String email = phonelixUser.getEmail();
        // Users whose email is already in the group's member list are left out of the list.
        return !addToGroupComunicator.getGroupMembers().contains(email);
    }

}
