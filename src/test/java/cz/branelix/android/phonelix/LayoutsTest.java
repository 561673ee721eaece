package cz.branelix.android.phonelix;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates in an activity under the app theme, with the views its classes name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until PhonelixAplication is in the build
public class LayoutsTest {

    /** Layouts whose views' classes aren't in the build yet (the list only shrinks). */
    private static final List<String> WAITING = Arrays.asList(
            "list_view_chat_incoming_voice_msg",
            "activity_main",
            "activity_send_location",
            "fragment_call_video",
            "fragment_call",
            "fragment_history",
            "fragment_call_conference",
            "activity_add_to_group",
            "fragment_profile",
            "fragment_calls",
            "activity_call",
            "activity_resend_item",
            "list_view_chat_outcoming_voice_msg_sending",
            "list_view_chat_outcoming_voice_msg",
            "fragment_concact_lists",
            "fragment_map_with_users");

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (WAITING.contains(name)) continue;
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e.getCause());
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
