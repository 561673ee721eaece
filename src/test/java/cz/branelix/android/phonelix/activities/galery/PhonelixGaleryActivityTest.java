package cz.branelix.android.phonelix.activities.galery;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.albumdetail.AlbumDetailActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.chat.ChatActivity;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking pictures in the gallery the chat opens and sending them (job 39); viewing them full screen (job 51). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhonelixGaleryActivityTest {

    private static final String JAN = "jan.novak@acme.example";
    private ChatActivity chat;
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<>();

    /** The phone's media store: one row per picture file. */
    public static class MediaStore extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "media_type", "date_added"});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, JAN, "Heslo123");
        SignedIn.openDatabase(app);
        new PhonelixChatManager(app).connectAndLoginRequest(JAN, "Heslo123");
        MediaStore.rows.clear();
        picture(app, "moře.jpg", "11", "Dovolená");
        picture(app, "hory.jpg", "11", "Dovolená");
        picture(app, "screen.jpg", "22", "Screenshots");
        Robolectric.setupContentProvider(MediaStore.class, "media");
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("email", "petra.svobodova@acme.example").putExtra("name", "Petra").putExtra("number", "1002")).setup().get();
        PhonelixUploadService.file = null;
    }

    @After
    public void disconnect() {
        PhonelixChatManager.disconnect();
    }

    private static void picture(Application app, String name, String bucket, String album) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MediaStore.rows.add(new Object[]{MediaStore.rows.size() + 1, file.getPath(), bucket, album, 1, MediaStore.rows.size()});
    }

    /** Starts the screen the last one asked for; its result goes back with {@link #back}. */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started.intent).setup().visible().get();
        requests.put(opened, started.intent);
        return opened;
    }

    private void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(requests.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static View item(RecyclerView grid, int position) throws Exception {
        SignedIn.waitFor(() -> grid.getChildCount() > position && grid.getChildAt(position).findViewById(R.id.main_content).hasOnClickListeners());
        return grid.getChildAt(position).findViewById(R.id.main_content);
    }

    private static List<Intent> uploads(int count) throws Exception {
        List<Intent> started = new ArrayList<>();
        SignedIn.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null) started.add(next);
            return started.size() >= count;
        });
        return started;
    }

    @Test
    public void picturesPickedInAnAlbumGoToTheUpload() throws Exception {
        chat.findViewById(R.id.btnPicture).performClick();
        PhonelixGaleryActivity gallery = open(chat, PhonelixGaleryActivity.class);
        ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).setCurrentItem(1);
        RecyclerView albums = (RecyclerView) ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).getChildAt(1).findViewById(R.id.galeryGrid);
        item(albums, 0).performClick();

        AlbumDetailActivity album = open(gallery, AlbumDetailActivity.class);
        assertEquals("Dovolená", album.getTitle().toString());
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.galeryGrid);
        assertEquals(2, grid.getAdapter().getItemCount());
        item(grid, 0).performLongClick();
        item(grid, 1).performClick();
        album.findViewById(R.id.sendItems).performClick();

        back(gallery, album);
        back(chat, gallery);

        List<Intent> uploads = uploads(2);
        assertEquals(PhonelixUploadService.class.getName(), uploads.get(1).getComponent().getClassName());
        assertEquals(101, uploads.get(1).getIntExtra("type", 0));
        File sent = (File) PhonelixUploadService.file.getFile();
        assertTrue(sent.length() > 0 && sent.length() < new File(MediaStore.rows.get(0)[1].toString()).length());
    }
}
