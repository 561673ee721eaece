/*
 * Supplies the four contact pages of a view pager. Each page is a new ContactsFragment subclass
 * created in getItem, given a bundle that says whether the pager is in select-contact mode, and
 * given whichever listener the constructor received. The constructor chosen decides whether pages
 * report scrolling through ContactFragmentListener or report selections through
 * SelectContactComunicator.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.activities.select_contact.SelectContactComunicator;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContacts;
import cz.branelix.android.phonelix.contacts.group.GroupContacts;
import cz.branelix.android.phonelix.contacts.local.LocalContacts;
import cz.branelix.android.phonelix.contacts.search.FindContactFragment;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;

public class ContactPagerAdapter extends PhonelixPagerAdapter<SearchableFragment> {
    private static final String TAG = "ContactPagerAdapter";
    boolean asSelectContact;
    /**
     * Each constructor sets only one of these two; setAsListener prefers contactFragmentListener
     * when both are present.
     */
    private ContactFragmentListener contactFragmentListener;


    private SelectContactComunicator selectContactComunicator;

    public ContactPagerAdapter(FragmentManager fm, boolean asSelectContact, ContactFragmentListener contactFragmentListener) {
        super(fm);
        this.asSelectContact = asSelectContact;
        this.contactFragmentListener = contactFragmentListener;
    }

    public ContactPagerAdapter(FragmentManager fm, boolean asSelectContact, SelectContactComunicator selectContactComunicator) {
        super(fm);
        this.asSelectContact = asSelectContact;
        this.selectContactComunicator = selectContactComunicator;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        return fragment;
    }

    @Override
    public int getCount() {
        // Four pages, one for each case in getItem.
        return 4;
    }


    @Override
    public SearchableFragment getItem(int position) {
        // Positions outside 0 to 3 fall through the switch and return null.
        ContactsFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PhonelixContacts();
                fragment.setArguments(createSelectedBundle());
                setAsListener(fragment);
                break;
            case 1:
                fragment = new LocalContacts();
                fragment.setArguments(createSelectedBundle());
                setAsListener(fragment);
                break;
            case 2:
                fragment = new GroupContacts();
                fragment.setArguments(createSelectedBundle());
                setAsListener(fragment);
                break;
            case 3:
                fragment = new FindContactFragment();
                fragment.setArguments(createSelectedBundle());
                setAsListener(fragment);
                break;

        }
        return fragment;
    }

    /**
     * Each page gets a new bundle with asSelectContact stored under "isSelectedContact".
     */
    protected Bundle createSelectedBundle() {
        Bundle b = new Bundle();
        b.putBoolean("isSelectedContact", this.asSelectContact);
        return b;
    }

    /**
     * Throws NullPointerException when neither listener is set, for example when a constructor is
     * called with a null listener.
     */
    protected void setAsListener(ContactsFragment fragment) {
        if (contactFragmentListener != null) {
            fragment.setContactFragmentListener(contactFragmentListener);
        } else if (selectContactComunicator != null) {
            fragment.setSelectContactListener(selectContactComunicator);

        } else
            throw new NullPointerException("Both listeners ar null");
    }

}
