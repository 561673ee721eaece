package cz.branelix.android.phonelix.main_fragment.dial.prefix;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Dial pad's prefix picker: a searched state gives its prefix to the dial pad and the picker closes; the blank first row picks nothing. */
@RunWith(RobolectricTestRunner.class)
public class PrefixDialogChooseFragmentTest {

    @Test
    public void searchedStateGivesItsPrefix() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PrefixDialogChooseFragment picker = new PrefixDialogChooseFragment();
        final String[] chosen = new String[1];
        picker.setOnChoosePredvolbaListener(prefix -> chosen[0] = prefix);
        picker.show(activity.getSupportFragmentManager(), "prefix");
        ShadowLooper.idleMainLooper();
        ListView list = picker.getDialog().findViewById(R.id.contactList);
        waitForRows(list, 200);
        list.performItemClick(null, 0, 0); // the blank first row picks nothing
        ShadowLooper.idleMainLooper();
        assertNull(chosen[0]);
        assertTrue(picker.isAdded());

        ((TextView) picker.getDialog().findViewById(R.id.txtSearch)).setText("croat");
        waitForRows(list, 2);
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("+385", chosen[0]);
        assertFalse(picker.isAdded());
    }

    /** The picker fills its list off the main thread; rows count the adapter's blank first row. */
    private static void waitForRows(ListView list, int atLeast) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < atLeast
                || list.getAdapter().getCount() > atLeast && atLeast == 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
