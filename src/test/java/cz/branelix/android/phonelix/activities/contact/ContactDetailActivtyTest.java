package cz.branelix.android.phonelix.activities.contact;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContacts;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainView;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainViewTest;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainViewTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the contact detail as the contact list and the friend manager open it (backend stand-in, stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivtyTest {

    @After
    public void signOut() {
        new ContactsMainViewTest().signOut();
    }

    private static List<String> rows(RecyclerView list, int text, int detail) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            View row = holder.itemView;
            rows.add(((TextView) row.findViewById(text)).getText() + " " + ((TextView) row.findViewById(detail)).getText());
        }
        return rows;
    }

    private static boolean requested(Context context, String originator, String friend) throws Exception {
        for (FriendRequest request : new WpServices(context).getSentFriendRequests()) {
            if (request.getOriginator().equals(originator) && request.getFriend().equals(friend)) return true;
        }
        return false;
    }

    @Test
    public void job21_fromTheContactListShowsNumbersWithEncryptionAndTheirCalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = ContactsMainViewTest.startAsJan();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        SignedIn.waitFor(() -> worker.submit(() -> new CallDatabase(context).getDataForNumber("9001002").getCount()).get() > 0);
        worker.shutdown();
        ContactsMainView contacts = fragment(main.getSupportFragmentManager().getFragments(), ContactsMainView.class);
        PhonelixContacts page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class);
        SignedIn.waitFor(() -> ContactsMainViewTest.names(page).size() == 3);
        ListView list = page.getView().findViewById(R.id.contactList);
        list.performItemClick(list.getChildAt(1), 1, 1);

        ContactDetailActivty detail = Robolectric.buildActivity(ContactDetailActivty.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, ((TabLayout) detail.findViewById(R.id.tabs)).getTabCount());
        SignedIn.endEnterTransition(detail);
        RecyclerView numbers = fragment(detail.getSupportFragmentManager().getFragments(), ContactNumberFragment.class)
                .getView().findViewById(R.id.recyclerView);
        String sdes = detail.getString(R.string.SDES_OPTIMISTIC);
        SignedIn.waitFor(() -> rows(numbers, R.id.txtValue, R.id.txtEncription).toString().contains(sdes));
        assertEquals("[petra.svobodova@acme.example , 9001002 " + sdes + ", +420777100002 " + sdes + "]",
                rows(numbers, R.id.txtValue, R.id.txtEncription).toString());

        RecyclerView calls = fragment(detail.getSupportFragmentManager().getFragments(), ContactHistoryFragment.class)
                .getView().findViewById(R.id.recyclerView);
        SignedIn.waitFor(() -> calls.getAdapter() != null);
        assertEquals(1, calls.getAdapter().getItemCount());
    }

    @Test
    public void job21_fromTheFriendManagerSendsAndCancelsAFriendRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedIn.as(context, "eva.mala@beta.example", "Heslo000");
        FriendManagerActivty manager = Robolectric.buildActivity(FriendManagerActivty.class,
                new Intent(context, FriendManagerActivty.class).putExtra("dataToSeearch", "Tomáš")).setup().get();
        ListView found = manager.findViewById(R.id.contactList);
        SignedIn.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ContactDetailActivty detail = Robolectric.buildActivity(ContactDetailActivty.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        View add = detail.findViewById(R.id.addToFriend), cancel = detail.findViewById(R.id.deleteFriendRequest);
        assertEquals(View.VISIBLE, add.getVisibility());
        try {
            add.performClick();
            SignedIn.waitFor(() -> cancel.getVisibility() == View.VISIBLE);
            assertEquals(true, requested(context, "eva.mala@beta.example", "tomas+work@acme.example"));

            cancel.performClick();
            SignedIn.waitFor(() -> add.getVisibility() == View.VISIBLE);
            assertEquals(false, requested(context, "eva.mala@beta.example", "tomas+work@acme.example"));
        } finally {
            if (requested(context, "eva.mala@beta.example", "tomas+work@acme.example"))
                new WpServices(context).takeBackFriendRequest("tomas+work@acme.example");
        }
    }
}
