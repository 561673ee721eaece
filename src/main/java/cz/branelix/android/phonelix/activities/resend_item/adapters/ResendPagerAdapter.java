/*
 * Supplies three pages for choosing resend targets: the app's contacts at position 0, global users
 * at 1 and search results at 2. Pages 0 and 2 get the selection bundle from createSelectedBundle
 * and are registered through setAsListener, both inherited helpers; the global users page gets
 * neither. getCount fixes the page count at three, matching the positions handled by getItem.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.activities.resend_item.fragments.FindResendItemFragment;
import cz.branelix.android.phonelix.activities.resend_item.fragments.GlobalUsersResendItemFragment;
import cz.branelix.android.phonelix.activities.resend_item.fragments.PhonelixResendFragment;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactComunicator;
import cz.branelix.android.phonelix.activities.select_contact.SelectedContactPagerAdapter;
import cz.branelix.android.phonelix.contacts.superclass.ContactFragmentListener;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;

public class ResendPagerAdapter extends SelectedContactPagerAdapter {

    /**
     * Both constructors only forward to the parent; which one applies depends on whether a
     * ContactFragmentListener or a SelectContactComunicator is passed.
     */
    public ResendPagerAdapter(FragmentManager fragmentManager, boolean phonelixContactOnly, ContactFragmentListener contactFragmentListener) {
        super(fragmentManager, phonelixContactOnly, contactFragmentListener);
    }

    public ResendPagerAdapter(FragmentManager fragmentManager, boolean phonelixContactOnly, SelectContactComunicator selectContactComunicator) {
        super(fragmentManager, phonelixContactOnly, selectContactComunicator);
    }

    @Override
    public SearchableFragment getItem(int position) {
        SearchableFragment fragment;

        // A new fragment is built on every call; any position outside 0 to 2 returns null.
        switch (position){
            case 0:
                PhonelixResendFragment phonelixResendFragment = new PhonelixResendFragment();
                fragment = phonelixResendFragment;
                phonelixResendFragment.setArguments(createSelectedBundle());
                setAsListener(phonelixResendFragment);
                break;

            case 1:
                GlobalUsersResendItemFragment globalUsersResendItemFragment = new GlobalUsersResendItemFragment();
                fragment = globalUsersResendItemFragment;
                break;

            // The search page is set up like page 0: same arguments, same listener registration.
            case 2:
                FindResendItemFragment findResendItemFragment = new FindResendItemFragment();
                fragment = findResendItemFragment;
                findResendItemFragment.setArguments(createSelectedBundle());
                setAsListener(findResendItemFragment);
                break;

            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }



}
