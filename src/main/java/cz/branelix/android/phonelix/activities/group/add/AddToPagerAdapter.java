/*
 * Supplies the three pages of the add-to-group pager, one page per position from 0 to 2. Position
 * 0 shows the app's own contacts, gets its arguments from createSelectedBundle and is registered
 * through setAsListener. Positions 1 and 2 each get a fresh GlobalAddToGroupFragment with no
 * arguments and no listener registration. Any position outside 0 to 2 returns null. The two
 * constructors differ only in the callback type forwarded to the superclass.
 */
package cz.branelix.android.phonelix.activities.group.add;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.activities.group.add.fragments.GlobalAddToGroupFragment;
import cz.branelix.android.phonelix.activities.group.add.fragments.PhonelixAddToGroupFragment;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactComunicator;
import cz.branelix.android.phonelix.activities.select_contact.SelectedContactPagerAdapter;
import cz.branelix.android.phonelix.contacts.superclass.ContactFragmentListener;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;

public class AddToPagerAdapter extends SelectedContactPagerAdapter {

    public AddToPagerAdapter(FragmentManager manager, boolean onlyForLicence, ContactFragmentListener listener) {
        super(manager, onlyForLicence, listener);
    }

    public AddToPagerAdapter(FragmentManager manager, boolean onlyForLicence, SelectContactComunicator Comunicator) {
        super(manager, onlyForLicence, Comunicator);
    }

    public SearchableFragment getItem(int position) {

        SearchableFragment f = null;

        switch (position) {
            case 0:
                f = new PhonelixAddToGroupFragment();
                f.setArguments(createSelectedBundle());
                setAsListener((PhonelixAddToGroupFragment) f);
                break;
            case 1:
                f = new GlobalAddToGroupFragment();
                break;
            case 2:
                f = new GlobalAddToGroupFragment();
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 3;
    }


}
