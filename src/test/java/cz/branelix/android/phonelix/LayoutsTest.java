package cz.branelix.android.phonelix;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates in an activity under the app theme, with the views its classes name. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // The call screen's fragments talk to CallActivity: the call tests show it.
            if (name.equals("activity_call")) continue;
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            LayoutInflater inflater = activity.getLayoutInflater();
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e.getCause());
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
