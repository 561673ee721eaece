/*
 * LocalContacts variant in which showOptionDialog does nothing for any position.
 */
package cz.branelix.android.phonelix.activities.select_contact.fragments;

import cz.branelix.android.phonelix.contacts.local.LocalContacts;

public class SelectedLocalContacts extends LocalContacts {
    @Override
    public void showOptionDialog(int position) {
    }
}
