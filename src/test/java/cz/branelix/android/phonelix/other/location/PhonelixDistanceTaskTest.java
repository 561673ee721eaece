package cz.branelix.android.phonelix.other.location;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** J54: a friend's distance in the list comes from the Distance Matrix API (the backend stand-in must run). */
@RunWith(RobolectricTestRunner.class)
public class PhonelixDistanceTaskTest {

    @Test
    public void showsTheDistanceToTheFriend() throws Exception {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        final TextView[] completed = new TextView[1];
        new PhonelixDistanceTask(RuntimeEnvironment.getApplication(), new LatLng(50.0755, 14.4378), new LatLng(50.0814, 14.4136), textView) {
            @Override
            public void onComplete(TextView view) {
                completed[0] = view;
            }
        }.execute();
        for (int i = 0; i < 200 && completed[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1.8 km", textView.getText().toString());
    }
}
