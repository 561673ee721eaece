package cz.branelix.android.phonelix.activities.friend;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendFragment;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.wp.WpAdapter;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 27 and 28 against the running backend stand-in (stubs/start.sh); each test puts the server's friend state
 * back as it found it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendManagerActivtyTest {

    private static final String EVA = "eva.mala@beta.example";
    private static final String PETRA = "petra.svobodova@acme.example";
    private static final String TOMAS = "tomas+work@acme.example";

    private Context signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        new WpAdapter(email, password);
        return context;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    private static boolean contains(Iterable<? extends FriendRequest> requests, String originator, String friend) {
        for (FriendRequest request : requests) {
            if (request.getOriginator().equals(originator) && request.getFriend().equals(friend)) return true;
        }
        return false;
    }

    @Test
    public void findsAUserAndSendsAFriendRequest() throws Exception {
        final Context context = signIn(EVA, "Heslo000");
        Intent intent = new Intent(context, FriendManagerActivty.class).putExtra("dataToSeearch", "Tomáš");
        FriendManagerActivty activity = Robolectric.buildActivity(FriendManagerActivty.class, intent).setup().get();
        final FindFriendFragment fragment = (FindFriendFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.friendFragmentContainer);
        final ListView list = activity.findViewById(R.id.contactList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        fragment.addFriend(0);
        try {
            waitFor(() -> contains(new WpServices(context).getSentFriendRequests(), EVA, TOMAS));
        } finally {
            new WpServices(context).takeBackFriendRequest(TOMAS);
        }
    }

    @Test
    public void emptySearchAsksForText() {
        Context context = signIn(EVA, "Heslo000");
        FriendManagerActivty activity = Robolectric.buildActivity(FriendManagerActivty.class,
                new Intent(context, FriendManagerActivty.class)).setup().get();

        activity.onSearchTextChanged("  ");

        TextView txtNoData = activity.findViewById(R.id.txtNoData);
        assertEquals(context.getString(R.string.write_name_email_or_number), txtNoData.getText().toString());
    }

    @Test
    public void showsTheReceivedRequestAndAcceptsIt() throws Exception {
        final Context context = signIn(PETRA, "Heslo456");
        Intent intent = new Intent(context, FriendManagerActivty.class).putExtra("showRequestKey", true);
        FriendManagerActivty activity = Robolectric.buildActivity(FriendManagerActivty.class, intent).setup().get();
        final FindFriendFragment fragment = (FindFriendFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.friendFragmentContainer);
        final ListView list = activity.findViewById(R.id.contactList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        fragment.acceptRequest(0);
        try {
            waitFor(() -> new WpServices(context).isUserFriend(PETRA) && new WpServices(context).getFriends().size() == 1
                    && new WpServices(context).getFriends().get(0).getFriend().equals(EVA));
        } finally {
            new WpServices(context).removeFriend(EVA);
            signIn(EVA, "Heslo000");
            new WpServices(context).sendFriendRequest(PETRA);
        }
    }
}
