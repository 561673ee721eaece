package cz.branelix.android.phonelix;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cz.branelix.android.phonelix.activities.LoginActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.database.PhonelixDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 6: the start with and without an account, and signing out (and in again, job 2). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAccountTheLoginScreenOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withAnAccountTheTabsShowAndSigningOutLeadsToTheLoginScreen() throws Exception {
        PhonelixAcountService.addAccount(app, "jan.novak@acme.example", "x");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.singOutTaskStart();
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(PhonelixAcountService.accountExist(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Job 2 on the login screen the opener started: the main screen it opens, with its background service settled. */
    private MainActivity signIn(Activity opener, String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(opener).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        SignedIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(app).clearStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!BackgroundService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        SignedIn.waitFor(() -> BackgroundService.currentStatus == OnlineStatus.ONLINE);
        return main;
    }

    @Test
    public void signingOutAndInAgainGoesOnline() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null); // a new process's, as the app starts
        MainActivity main = signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "jan.novak@acme.example", "Heslo123");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);

        signIn(signOut(main), "jan.novak@acme.example", "Heslo123");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);
        PhonelixAcountService.resetAplication(app);
    }

    /** Job 6 from the profile tab: the sign-out is confirmed and the login screen is started. */
    private static MainActivity signOut(MainActivity main) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.txtSignOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    /** Eva's session sees Petra (asked to be a friend) as not authorised; Petra's own status is her own. */
    @Test
    public void anotherUserSignsInAfterASignOut() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        MainActivity main = signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "eva.mala@beta.example", "Heslo000");
        signIn(signOut(main), "petra.svobodova@acme.example", "Heslo456");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);
        PhonelixAcountService.resetAplication(app);
    }
}
