/*
 * Supplies the four pages of the contact picker: Phonelix contacts, local contacts, global users
 * and a contact search. getItem creates a new fragment for each requested position. Every page
 * except global users gets the bundle from createSelectedBundle and is registered through
 * setAsListener, both inherited from ContactPagerAdapter.
 */
package cz.branelix.android.phonelix.activities.select_contact;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.activities.select_contact.fragments.SelectedLocalContacts;
import cz.branelix.android.phonelix.activities.select_contact.fragments.SelectedPhonelixContacts;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.SelectedGlobalUsers;
import cz.branelix.android.phonelix.contacts.search.FindContactFragment;
import cz.branelix.android.phonelix.contacts.superclass.ContactFragmentListener;
import cz.branelix.android.phonelix.contacts.superclass.ContactPagerAdapter;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;

public class SelectedContactPagerAdapter extends ContactPagerAdapter {

    public SelectedContactPagerAdapter(FragmentManager fm, boolean isChooser, ContactFragmentListener listener) {
        super(fm, isChooser, listener);
    }

    /**
     * Overload taking a SelectContactComunicator; both constructors forward their arguments
     * unchanged to the superclass.
     */
    public SelectedContactPagerAdapter(FragmentManager fm, boolean isChooser, SelectContactComunicator listener) {
        super(fm, isChooser, listener);
    }

    @Override
    public SearchableFragment getItem(int position) {
        // Stays null for positions outside 0 to 3; getCount keeps the ViewPager from asking for
        // those.
        SearchableFragment fragment = null;
        switch (position) {
            case 0: {
                SelectedPhonelixContacts phonelixContacts = new SelectedPhonelixContacts();
                fragment = phonelixContacts;
                phonelixContacts.setArguments(createSelectedBundle());
                setAsListener(phonelixContacts);
                break;
            }
            case 1: {
                SelectedLocalContacts localContacts = new SelectedLocalContacts();
                fragment = localContacts;
                localContacts.setArguments(createSelectedBundle());
                setAsListener(localContacts);
                break;
            }
            // Global users get neither arguments nor listener registration.
            case 2:
                fragment = new SelectedGlobalUsers();
                break;
            case 3: {
                FindContactFragment findContactFragment = new FindContactFragment();
                fragment = findContactFragment;
                findContactFragment.setArguments(createSelectedBundle());
                setAsListener(findContactFragment);
                break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; the activity's icons reach pages 0 to 2, and page 3 is
        // reached only through the search bar.
        return 4;
    }
}
