package cz.branelix.android.phonelix.activities.friend;

import android.view.View;

import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;

/**
 * Host of the friend lists: told when a friendship changed and when a user was tapped.
 */
public interface FriendManagereFragmentComunicator {

    void friendStatusChanged();

    void onUserClick(PhonelixDataTransfer data, View viewToAnimation, PhonelixFriendShipStatus status);
}
