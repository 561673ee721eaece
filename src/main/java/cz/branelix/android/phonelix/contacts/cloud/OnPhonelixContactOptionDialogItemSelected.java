/*
 * Listener type for the cloud contact options dialog; it adds no methods to its parent interface.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import cz.branelix.android.phonelix.contacts.superclass.ContactOptionsDialogItemSelected;

public interface OnPhonelixContactOptionDialogItemSelected extends ContactOptionsDialogItemSelected {

}
