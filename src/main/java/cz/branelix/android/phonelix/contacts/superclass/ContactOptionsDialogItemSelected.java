/*
 * Callbacks for editing or deleting a contact chosen from an options dialog.
 */
package cz.branelix.android.phonelix.contacts.superclass;

public interface ContactOptionsDialogItemSelected {
    void onContactEdit(int id, String contactName);

    void deleteContact(int id, String contactName);

}
