package cz.branelix.android.phonelix.activities.location.send;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J44: the map opens at one's position with the places around, and sending hands the point and text back to the chat. */
@RunWith(RobolectricTestRunner.class)
public class SendLocationActivityTest {

    @Test
    public void sendsThePointWithItsPlacesAround() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        new WpServices(context, "jan.novak@acme.example", "Heslo123");
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, "jan.novak@acme.example").commit();
        SignedIn.locatedAt(context, 50.0755, 14.4378);

        SendLocationActivity activity = Robolectric.buildActivity(SendLocationActivity.class).setup().visible().get();
        RecyclerView places = activity.findViewById(R.id.nearbyPlacesRecyclerView);
        for (int i = 0; i < 200 && (places.getAdapter() == null || places.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(6, places.getAdapter().getItemCount()); // the head row and the five places within 20 km

        ((EditText) activity.findViewById(com.phonelix.android.R.id.editTextMsg)).setText("Tady jsem");
        activity.findViewById(R.id.imgSend).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(50.0755, result.getDoubleExtra(SendLocationActivity.LANTITUDE_RESULT, 0), 1e-6);
        assertEquals(14.4378, result.getDoubleExtra(SendLocationActivity.LONGTITUDE_RESULT, 0), 1e-6);
        assertEquals("Tady jsem", result.getStringExtra(SendLocationActivity.MSG_RESULT));
        SignedIn.settle();
    }
}
