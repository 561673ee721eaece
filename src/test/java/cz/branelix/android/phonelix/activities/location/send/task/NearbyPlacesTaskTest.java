package cz.branelix.android.phonelix.activities.location.send.task;


import com.google.maps.model.LatLng;
import com.google.maps.model.PlacesSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J44: the places near the picked point, nearest first, with their photos (the backend stand-in must run). */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTaskTest {

    @Test
    public void listsThePlacesOfTheAskedTypesAround() throws Exception {
        final ArrayList<ArrayList<PlacesSearchResult>> result = new ArrayList<>();
        new NearbyPlacesTask(RuntimeEnvironment.getApplication()) {
            @Override
            public void nearByPlacesSetted(ArrayList<PlacesSearchResult> list) {
                result.add(list);
            }
        }.execute(new LatLng(50.0755, 14.4378));
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<PlacesSearchResult> places = result.get(0);
        assertEquals(5, places.size()); // the Brno station is beyond the 20 km radius
        assertEquals("Riegrovy sady", places.get(0).name);
        assertEquals("Národní muzeum", places.get(1).name);
        assertNotNull(places.get(1).photos[0].photoReference);
    }
}
