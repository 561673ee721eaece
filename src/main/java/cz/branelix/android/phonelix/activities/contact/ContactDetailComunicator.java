/*
 * Declares what a contact detail screen reads from its host: the contact information list, name,
 * photo ID and status flags, plus requests to delete a record by position and type and to start a
 * call.
 */
package cz.branelix.android.phonelix.activities.contact;

import cz.branelix.android.phonelix.contacts.ContactInformation;

import java.util.ArrayList;

public interface ContactDetailComunicator {

    ArrayList<ContactInformation> getContactInformation();

    void deleteRecordRequest(int position, int type);

    String getName();

    boolean isEncriptionLoadingComplete();

    void startCall(String phone);

    boolean isAsContactList();

    boolean isOnline();

    String getPhotoID();

    boolean isEmergencyContact();
}
