package cz.branelix.android.phonelix.chat;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.cam.CameraActivity;
import cz.branelix.android.phonelix.activities.contact.change.CropImageActivty;
import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryActivity;
import cz.branelix.android.phonelix.activities.galery.albumdetail.AlbumDetailActivity;
import cz.branelix.android.phonelix.activities.galery.edit.EditImagesActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.chat.slideshow.ChatSlideShowPagerAdapter;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;
import cz.branelix.android.phonelix.custom_view.canvas.CanvasView;
import cz.branelix.android.phonelix.custom_view.flout_action_button.CounterFab;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.ChatType;
import com.example.smack.files.UploadFileLockMonitor;
import com.example.smack.files.XEP0363;
import com.example.smack.files.element.SlotIQ;
import com.example.smack.files.provider.ChatFileTransfer;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.hints.element.NoStoreHint;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures of the chat: picked in the gallery and sent (job 39), viewed in the chat's slideshow, sent or received (51), taken in the in-app camera (40), edited (41). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPicturesTest {

    private static final String EVA = "eva.mala@beta.example";
    private ActivityController<ChatActivity> chatScreen;
    private ChatActivity chat;
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<>();

    /** The phone's media store: one row per picture file. */
    public static class MediaStore extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "media_type", "date_added"};
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : COLUMNS) builder.add(row.get(column));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("_id", rows.size() + 1);
            values.put("date_added", rows.size());
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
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

    /** The phone's camera: the shot is a JPEG. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream shot = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
            shutter.onShutter();
            jpeg.onPictureTaken(shot.toByteArray(), null);
        }
    }

    @Before
    public void openChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, EVA, "Heslo000");
        SignedIn.openDatabase(app);
        new PhonelixChatManager(app).connectAndLoginRequest(EVA, "Heslo000");
        MediaStore.rows.clear();
        Robolectric.setupContentProvider(MediaStore.class, "media");
        picture(app, "moře.jpg", "11", "Dovolená");
        picture(app, "hory.jpg", "11", "Dovolená");
        picture(app, "screen.jpg", "22", "Screenshots");
        // Robolectric's native runtime looks up its JNI classes (JniConstants) on the first decode of a file, keeping the
        // caller's JNIEnv in a global: two threads starting it at once (the chat's picture loading tasks) make it look
        // them up with the other thread's JNIEnv, and it aborts the JVM ("Class not found: java/nio/FloatBuffer").
        // A decode on this thread looks them up first.
        BitmapFactory.decodeFile(MediaStore.rows.get(0).getAsString("_data"));
        chatScreen = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("email", "petra.svobodova@acme.example").putExtra("name", "Petra").putExtra("number", "9001002")).setup();
        chat = chatScreen.get();
        PhonelixUploadService.files.clear();
    }

    @After
    public void disconnect() {
        chatScreen.pause().stop().destroy();
        PhonelixChatManager.disconnect();
        PhonelixUploadService.files.clear();
    }

    private static void picture(Application app, String name, String bucket, String album) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("bucket_id", bucket);
        row.put("bucket_display_name", album);
        row.put("media_type", 1);
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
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
            if (next != null && next.getComponent().getClassName().equals(PhonelixUploadService.class.getName())) started.add(next);
            return started.size() >= count;
        });
        return started;
    }

    /** Job 39: two pictures picked in an album go to the upload, compressed, and the other side receives each. */
    @Test
    public void picturesPickedInAnAlbumGoToTheUpload() throws Exception {
        chat.findViewById(R.id.btnPicture).performClick();
        PhonelixGaleryActivity gallery = open(chat, PhonelixGaleryActivity.class);
        ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).setCurrentItem(1);
        RecyclerView albums = (RecyclerView) ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).getChildAt(1).findViewById(R.id.galeryGrid);
        assertEquals("2", ((TextView) item(albums, 0).findViewById(R.id.txtNumOfAlbumItems)).getText().toString());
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
        assertEquals(101, uploads.get(1).getIntExtra("type", 0));
        File sent = sentFile(uploads.get(0));
        assertTrue(sent.length() > 0 && sent.length() < new File(MediaStore.rows.get(0).getAsString("_data")).length());

        Set<String> received = new HashSet<>();
        XMPPTCPConnection petra = SignedIn.xmppClient("petra.svobodova.at.acme.example", "Heslo456");
        ChatManager.getInstanceFor(petra).addIncomingListener((from, message, c) -> {
            if (message.getSubject() != null) received.add(URLDecoder.decode(message.getSubject().replaceAll(".*url=\\S*/(\\S+).*", "$1"), StandardCharsets.UTF_8));
        });
        for (Intent upload : uploads) Robolectric.buildService(PhonelixUploadService.class, upload).create().startCommand(0, 1);
        SignedIn.waitFor(() -> received.size() == 2);
        petra.disconnect();
        assertEquals(new HashSet<>(Arrays.asList("moře.jpg", "hory.jpg")), received);
    }

    /** The file the upload sends (an intent carries none). */
    private static File sentFile(Intent upload) {
        return (File) PhonelixUploadService.files.get(upload.getIntExtra("id", 0)).getFile();
    }

    /** Job 51 with the caption of job 39: a picture sent from the gallery's full screen view with a caption opens in the chat's slideshow and zooms. */
    @Test
    public void pictureSentWithACaptionOpensFullScreenInTheChatAndZooms() throws Exception {
        chat.findViewById(R.id.btnPicture).performClick();
        PhonelixGaleryActivity gallery = open(chat, PhonelixGaleryActivity.class);
        RecyclerView grid = (RecyclerView) ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).getChildAt(0).findViewById(R.id.galeryGrid);
        item(grid, 1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.slideShowDetailLayout).getVisibility());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.slideShowViewPager)).getCurrentItem());

        String caption = "Z hor " + System.nanoTime();
        ((EditText) gallery.findViewById(R.id.editTextMsg)).setText(caption);
        gallery.findViewById(R.id.imgSend).performClick();
        back(chat, gallery);
        assertEquals(caption, uploads(1).get(0).getStringExtra("text"));

        ViewPager slideShow = (ViewPager) chat.findViewById(R.id.slideShowViewPager);
        DetailImageViewPhonelix full = openNewestPicture(slideShow);
        pinch(full);
        assertTrue(full.getScaleX() > 1.2f);
        chat.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, slideShow.getVisibility());
    }

    /** Job 51: a picture Petra uploaded (http_upload) and sent, kept out of the archive, opens in the slideshow, loaded from its URL. */
    @Test
    public void pictureFromTheOtherSideOpensInTheSlideshow() throws Exception {
        SignedIn.waitFor(() -> chat.chat_recycleViewAdapter != null);
        XMPPTCPConnection petra = SignedIn.xmppClient("petra.svobodova.at.acme.example", "Heslo456");
        File picture = new File(MediaStore.rows.get(1).getAsString("_data"));
        Message message = new Message();
        message.setBody("Z výletu " + System.nanoTime());
        NoStoreHint.set(message);
        new XEP0363(petra, PhonelixBuildConfig.CHAT_ADDRESS) {
            public String createSubject(ChatFileParams params) { return PhonelixChatFileParams.createSubject(params); }
            public void onSlotRecivied(String id, SlotIQ slot) { }
            public void onUploadStart(ChatFileParams params, UploadFileLockMonitor monitor) { monitor.setUnlock(true); }
            public void onProgresReport(String id, long current, long max) { }
            public void onSend(ChatFileParams params) { message.setSubject(createSubject(params)); }
            public void onError(ChatFileParams params, int httpCode) { }
            public boolean isInterupted(String id) { return false; }
        }.sendFile("1", "s1", EVA, picture.getName(), ChatType.IMAGE, new ChatFileTransfer<>(picture));
        ChatManager.getInstanceFor(petra).chatWith(JidCreate.entityBareFrom("eva.mala.at.beta.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(message);
        Callable<Boolean> received = () -> !chat.getData().isEmpty() && message.getSubject().contains("url=" + ((ChatRecord) chat.getData().get(0)).getURLpath());
        SignedIn.waitFor(received);
        petra.disconnect();
        assertTrue(received.call());

        openNewestPicture((ViewPager) chat.findViewById(R.id.slideShowViewPager));
    }

    /** Taps the newest message's picture; returns the slideshow's page at it once it shows the (black) picture in place of the blue loading one. */
    private DetailImageViewPhonelix openNewestPicture(ViewPager slideShow) throws Exception {
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        SignedIn.waitFor(() -> {
            View picture = messages.getChildCount() == 0 ? null : messages.getLayoutManager().findViewByPosition(0).findViewById(R.id.picture);
            if (picture != null) picture.performClick();
            return slideShow.getVisibility() == View.VISIBLE;
        });
        assertEquals(slideShow.getAdapter().getCount() - 1, slideShow.getCurrentItem());
        DetailImageViewPhonelix page = ((ChatSlideShowPagerAdapter) slideShow.getAdapter()).getFragment(slideShow.getCurrentItem()).getImageView();
        SignedIn.waitFor(() -> centre(page) == Color.BLACK);
        assertEquals(Color.BLACK, centre(page));
        return page;
    }

    private static int centre(DetailImageViewPhonelix view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Two fingers 200 px apart spread to 400 px. */
    private static void pinch(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 200));
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(event(down, down + 10 * i, MotionEvent.ACTION_MOVE, 200 + 50 * i));
        }
        view.dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400));
        view.dispatchTouchEvent(event(down, down + 60, MotionEvent.ACTION_UP, 400));
    }

    private static MotionEvent event(long down, long time, int action, float span) {
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The chat's camera button, a shot taken with the shutter button; returns the camera screen once the editor is asked for. */
    @SuppressWarnings("deprecation")
    private CameraActivity shoot() throws Exception {
        shadowOf(chat.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        chat.findViewById(R.id.btnCamera).performClick();
        CameraActivity camera = open(chat, CameraActivity.class);
        View shutter = camera.findViewById(R.id.imgTakeShot);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        SignedIn.waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        return camera;
    }

    /** Job 40: a photo taken in the in-app camera goes through the editor to the upload. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void photoTakenInTheCameraGoesToTheUpload() throws Exception {
        CameraActivity camera = shoot();
        EditImagesActivity editor = open(camera, EditImagesActivity.class);
        editor.sendImage(editor.findViewById(R.id.editTextMsg));
        SignedIn.waitFor(() -> editor.isFinishing());
        back(camera, editor);
        back(chat, camera);

        Intent upload = uploads(1).get(0);
        assertEquals(101, upload.getIntExtra("type", 0));
        assertTrue(sentFile(upload).length() > 0);
    }

    /** Job 41: a picture is cropped and turned, drawn on in the colour picked on the strip and given a text, and sent as edited. */
    @Test
    public void pictureEditedInTheGalleryIsCroppedTurnedDrawnOnAndSent() throws Exception {
        chat.findViewById(R.id.btnPicture).performClick();
        PhonelixGaleryActivity gallery = open(chat, PhonelixGaleryActivity.class);
        item((RecyclerView) ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).getChildAt(0).findViewById(R.id.galeryGrid), 0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        gallery.findViewById(R.id.editVector).performClick();
        EditImagesActivity editor = open(gallery, EditImagesActivity.class);
        SignedIn.waitFor(() -> editor.findViewById(R.id.progresLayout).getVisibility() == View.GONE);

        editor.cropImage(editor.findViewById(R.id.previewLayout));
        CropImageActivty crop = open(editor, CropImageActivty.class);
        SignedIn.waitFor(() -> crop.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        crop.findViewById(R.id.rotateLayout).performClick();
        crop.findViewById(R.id.saveCropImg).performClick();
        back(editor, crop);
        SignedIn.waitFor(() -> editor.findViewById(R.id.progresLayout).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.drawLineLayout).performClick();
        View strip = editor.findViewById(R.id.viewHueParent), hue = editor.findViewById(R.id.viewHue);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hue.getLeft() + 1, hue.getHeight() / 2, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() / 2, hue.getHeight() / 2, 0));
        CanvasView canvas = (CanvasView) editor.findViewById(R.id.canvasView);
        int y = canvas.getHeight() / 4;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, canvas.getWidth(), y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, canvas.getWidth(), y, 0));
        editor.findViewById(R.id.textAddLayout).performClick();
        ((EditText) editor.findViewById(R.id.txtTextEdit)).setText("Ahoj \uD83D\uDE00");
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        ViewGroup preview = (ViewGroup) editor.findViewById(R.id.previewLayout);
        assertEquals(3, preview.getChildCount());

        ((EditText) editor.findViewById(R.id.editTextMsg)).setText("Upraveno");
        editor.sendImage(preview);
        SignedIn.waitFor(editor::isFinishing);
        back(gallery, editor);
        back(chat, gallery);

        Intent upload = uploads(1).get(0);
        assertEquals("Upraveno", upload.getStringExtra("text"));
        Bitmap sent = BitmapFactory.decodeFile(sentFile(upload).getPath());
        assertTrue(sent.getHeight() > sent.getWidth());
        int line = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 4);
        assertTrue(Color.blue(line) > 128 && Color.red(line) < 128);
    }

    /** Job 40: a photo whose editing is left is deleted and the camera stays open. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void photoLeftInTheEditorIsDeleted() throws Exception {
        CameraActivity camera = shoot();
        EditImagesActivity editor = open(camera, EditImagesActivity.class);
        File photo = new File(camera.getPhotoPath());
        assertTrue(photo.exists());

        editor.onBackPressed();
        back(camera, editor);

        assertFalse(photo.exists());
        assertFalse(camera.isFinishing());
    }

    /** Job 39: at most ten pictures are picked at once. */
    @Test
    public void eleventhPictureIsNotPicked() throws Exception {
        for (int i = 0; i < 8; i++) {
            picture(RuntimeEnvironment.getApplication(), "foto" + i + ".jpg", "33", "Fotky");
        }
        chat.findViewById(R.id.btnPicture).performClick();
        PhonelixGaleryActivity gallery = open(chat, PhonelixGaleryActivity.class);
        RecyclerView grid = (RecyclerView) ((ViewPager) gallery.findViewById(R.id.galeryPagerView)).getChildAt(0).findViewById(R.id.galeryGrid);
        item(grid, 0).performLongClick();
        for (int i = 1; i < 11; i++) {
            item(grid, i).performClick();
        }

        assertEquals(10, ((CounterFab) gallery.findViewById(R.id.sendItems)).getCount());
        assertEquals(gallery.getString(R.string.cant_select_more_pictures), ShadowToast.getTextOfLatestToast());
    }
}
