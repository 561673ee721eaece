/*
 * Callback type for the local contact options dialog, adding nothing new.
 */
package cz.branelix.android.phonelix.contacts.local;

import cz.branelix.android.phonelix.contacts.superclass.ContactOptionsDialogItemSelected;

public interface OnLocalContactOptionDialogItemSelected extends ContactOptionsDialogItemSelected {
}
