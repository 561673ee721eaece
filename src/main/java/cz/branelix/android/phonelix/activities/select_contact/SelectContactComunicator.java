/*
 * Callback through which a contact list hands the chosen contact's name and details back,
 * extending FragmentComunicator.
 */
package cz.branelix.android.phonelix.activities.select_contact;

import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.main_fragment.FragmentComunicator;

import java.util.ArrayList;

public interface SelectContactComunicator extends FragmentComunicator {
    void onContactSelected(String name, ArrayList<ContactInformation> contactInformationses);
}
