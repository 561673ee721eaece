package cz.branelix.android.phonelix.activities.contact.change;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 22's crop step: a picture picked for the contact is cropped to its centred square and shown as the contact's photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactChangeContactActivivtyTest {

    @Test
    public void pickedPictureIsCroppedToTheContactPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        File picture = new File(app.getExternalFilesDir(null), "portret.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhonelixDataTransfer contact = new PhonelixDataTransfer();
        contact.setContactId("eva-" + System.nanoTime());
        contact.setName("Eva Dvořáková");
        contact.setContactInformations(new ArrayList<>());
        ContactChangeContactActivivty screen = Robolectric.buildActivity(ContactChangeContactActivivty.class,
                new Intent(app, ContactChangeContactActivivty.class).putExtra("data", contact)).setup().visible().get();

        screen.findViewById(R.id.imageProfileConcact).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) screen.getSupportFragmentManager().findFragmentByTag("ContactChangePhotoDialog").getView();
        options.performItemClick(options.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivty crop = Robolectric.buildActivity(CropImageActivty.class, cropRequest).setup().visible().get();
        SignedIn.waitFor(() -> crop.findViewById(R.id.loadingLayout).getVisibility() == android.view.View.GONE);
        crop.findViewById(R.id.saveCropImg).performClick();
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();

        Bitmap cropped = BitmapFactory.decodeFile(PhonelixFileManager.getCropImageTempPath(app));
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertNotNull(((ImageView) screen.findViewById(R.id.imageProfileConcact)).getDrawable());
    }
}
