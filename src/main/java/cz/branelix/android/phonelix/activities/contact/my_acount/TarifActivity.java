/*
 * Displays the activity_tarif layout with the base activity's toolbar and holds no logic of its
 * own; MyAccountActivty opens it from its tarifLayout row.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;

public class TarifActivity extends PhonelixActivty {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarif);
        setToolbar();
    }
}
