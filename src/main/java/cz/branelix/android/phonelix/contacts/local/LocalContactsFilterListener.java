/*
 * Callback type the local filter uses to reach the fragment.
 */
package cz.branelix.android.phonelix.contacts.local;

import cz.branelix.android.phonelix.contacts.superclass.ContactsFilterListener;

public interface LocalContactsFilterListener extends ContactsFilterListener {
}
