package cz.branelix.android.phonelix.activities.select_contact.fragments;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContacts;

/**
 * Cloud contact list used when picking a contact, with the option dialog turned off.
 */
public class SelectedPhonelixContacts extends PhonelixContacts {
    /**
     * Intentionally empty, no option dialog is shown here. */
    @Override
    public void showOptionDialog(int position) {
    }

}
