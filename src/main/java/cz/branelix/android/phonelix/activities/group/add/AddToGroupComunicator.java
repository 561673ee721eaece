/*
 * The activity's callbacks to its pages: report pick changes and read current members and picks.
 */
package cz.branelix.android.phonelix.activities.group.add;

import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

public interface AddToGroupComunicator {
    void onSelectedChange(PhonelixUser phonelixUser, boolean selected);

    ArrayList<String> getGroupMembers();

    ArrayList<PhonelixUser> getSelected();
}
