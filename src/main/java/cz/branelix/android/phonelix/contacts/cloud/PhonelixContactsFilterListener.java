/*
 * Adds no members to ContactsFilterListener; it only gives the type a cloud-specific name.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import cz.branelix.android.phonelix.contacts.superclass.ContactsFilterListener;

public interface PhonelixContactsFilterListener extends ContactsFilterListener {


}
