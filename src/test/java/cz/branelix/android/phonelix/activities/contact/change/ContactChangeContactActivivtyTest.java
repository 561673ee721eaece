package cz.branelix.android.phonelix.activities.contact.change;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContacts;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.search.FindContactFragment;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainView;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainViewTest;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainViewTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: a contact's photo edited from its detail, through the crop screen (a centred square); a name and a number's type edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactChangeContactActivivtyTest {

    @After
    public void signOut() {
        new ContactsMainViewTest().signOut();
    }

    @Test
    public void job22_aGalleryPhotoGoesToTheCropAndIsSavedWithTheContact() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = ContactsMainViewTest.startAsJan();
        ContactsMainView contacts = fragment(main.getSupportFragmentManager().getFragments(), ContactsMainView.class);
        PhonelixContacts page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class);
        SignedIn.waitFor(() -> ContactsMainViewTest.names(page).size() == 3);
        ListView list = page.getView().findViewById(R.id.contactList);
        list.performItemClick(list.getChildAt(2), 2, 2);
        ContactDetailActivty detail = Robolectric.buildActivity(ContactDetailActivty.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.editContactLayout).performClick();
        ContactChangeContactActivivty change = Robolectric.buildActivity(ContactChangeContactActivivty.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();

        change.findViewById(R.id.imageProfileConcact).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) change.getSupportFragmentManager().findFragmentByTag("ContactChangePhotoDialog").getView();
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        ShadowActivity.IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(context.getExternalFilesDir(null), "portret.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(change).getNextStartedActivityForResult().intent;
        CropImageActivty crop = Robolectric.buildActivity(CropImageActivty.class, cropRequest).setup().visible().get();
        SignedIn.waitFor(() -> crop.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        crop.findViewById(R.id.saveCropImg).performClick();
        shadowOf(change).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        Bitmap cropped = BitmapFactory.decodeFile(PhonelixFileManager.getCropImageTempPath(context));
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertNotNull(((ImageView) change.findViewById(R.id.imageProfileConcact)).getDrawable());

        RecyclerView rows = change.findViewById(R.id.changeContactRecyclerView);
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.btnSaveContactChange).performClick();
        SignedIn.waitFor(change::isFinishing);

        String photo = PhonelixFileManager.getLocalPhotoIDPath(change, "3");
        assertTrue(new File(photo).exists());
        assertEquals(photo, new PhonelixContactsManager(context).getContactPhotoIDByEmail("tomas+work@acme.example"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void job22_aPhoneContactFoundBySearchIsSavedToTheAppOnlyWithAName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(ContactsMainViewTest.PhoneContacts.class).create("com.android.contacts").get()
                .add(7, "Zdeněk Hora", "+420603111222");
        MainActivity main = ContactsMainViewTest.startAsJan();
        ContactsMainView contacts = fragment(main.getSupportFragmentManager().getFragments(), ContactsMainView.class);
        contacts.getView().findViewById(R.id.search).performClick();
        SignedIn.waitFor(() -> contacts.getView().findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE);
        ((EditText) contacts.getView().findViewById(R.id.txtSearch)).setText("Zdeněk");
        ListView found = fragment(contacts.getChildFragmentManager().getFragments(), FindContactFragment.class)
                .getView().findViewById(R.id.contactList);
        SignedIn.waitFor(() -> found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        ContactDetailActivty detail = Robolectric.buildActivity(ContactDetailActivty.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.editContactLayout).performClick();
        ContactChangeContactActivivty change = Robolectric.buildActivity(ContactChangeContactActivivty.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = change.findViewById(R.id.changeContactRecyclerView);
        EditText name = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtValue);
        View save = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.btnSaveContactChange);

        name.setText("");
        save.performClick();
        assertEquals(change.getString(R.string.no_name_set), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        name.setText("Zdeněk Hora st.");
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linearLayoutSpinner).performClick();
        ListView types = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(types.getAdapter().getItem(3), ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txtInfo)).getText().toString());
        save.performClick();
        SignedIn.waitFor(change::isFinishing);
        Cursor saved = new PhonelixContactsManager(context).getContactByContactID("7");
        assertTrue(saved.moveToFirst());
        assertEquals("Zdeněk Hora st.", saved.getString(saved.getColumnIndex("display_name")));
        assertEquals("1+420603111222", saved.getString(saved.getColumnIndex("data1")));
    }
}
