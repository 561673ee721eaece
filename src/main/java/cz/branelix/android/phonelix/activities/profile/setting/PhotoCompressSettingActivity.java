/*
 * Lets the user choose a compression quality with a seek bar and shows a sample image next to a
 * compressed copy of it, each with its file size. The first time, the sample is copied from a raw
 * resource into the cache directory under a fixed name, so later visits reuse it. Each time the
 * seek bar is released, any running preview task is cancelled and a new PreviewAsynchTask starts
 * on a single-thread executor. That task replaces the previous compressed file, decodes both
 * images scaled to their views and posts them to the UI. previewPath is shared by the task and
 * deleteCachedFile, and the preview file is deleted again when the screen finishes.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.photo.ImageCompress;
import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;
import cz.branelix.android.phonelix.custom_view.expandedphoto.ZoomViewAnimation;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.Methods;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PhotoCompressSettingActivity extends SettingActivitySuperClass {

    // One preview task at a time, without queueing behind the app's other serial AsyncTasks.
    private static final Executor PREVIEW_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String TAG = "PhotoCompressSettingActivity";
    TextView previewSize;
    TextView originalSize;
    ImageView originalImg;
    ImageView previewImg;

    SeekBar compressSeekbar;
    ZoomViewAnimation zoomViewAnimation;
    ImageCompress imageCompress;
    PreviewAsynchTask previewAsynchTask;
    private static final String ORIGINAL_FILE_NAME = "originalFile";
    private String originalPath;
    private String previewPath;

    @Override
    public void onBackPressed() {
        // While a zoomed image is open, Back only closes the zoom and the activity stays.
        if (zoomViewAnimation.isShowed) {
            zoomViewAnimation.hideView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // Only the compressed preview is removed here; the original sample stays in the cache for
        // the next visit.
        deleteCachedFile(previewPath);
        super.supportFinishAfterTransition();
    }

    /**
     * Returns false for a null path, the original path, a missing file or a failed delete.
     */
    private boolean deleteCachedFile(String path) {
        boolean isDeleted = false;
        // previewPath can equal originalPath when compression failed (see getCompressFile), so
        // this guard keeps the sample from being deleted as if it were a preview.
        if (path != null && !path.equals(originalPath)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    isDeleted = true;
                }
            }
        }

        return isDeleted;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compress);

        // Must exist before setView runs, because setSekkBar reads the stored quality from it.
        imageCompress = new ImageCompress(this);

        // getViews must run before setView, since setImages and setSekkBar use the view fields it
        // assigns.
        initZoomView();
        getViews();
        setView();
    }

    private void initZoomView() {
        DetailImageViewPhonelix imageViewPhonelix = (DetailImageViewPhonelix) findViewById(R.id.expanded_image);
        zoomViewAnimation = new ZoomViewAnimation(this, findViewById(com.phonelix.android.R.id.main_content),
                                                          findViewById(R.id.appbar), imageViewPhonelix, findViewById(R.id.expanded_image_background));
    }

    private void getViews() {
        originalImg = (ImageView) findViewById(R.id.imgOriginal);
        previewImg = (ImageView) findViewById(R.id.imgPreview);
        originalSize = (TextView) findViewById(R.id.originalSize);
        previewSize = (TextView) findViewById(R.id.previewSize);
        compressSeekbar = (SeekBar) findViewById(R.id.compressSeekBar);
    }

    @Override
    protected void setView() {
        super.setView();
        setImages();
        setSekkBar();
    }

    private void setImages() {
        getPaths();
        loadImages();
    }

    private void loadImages() {
        if (previewAsynchTask != null && previewAsynchTask.isRunning()) {
            // cancel(true) only interrupts the background thread; because the executor is serial,
            // the new task still waits until the old doInBackground returns, and AsyncTask skips
            // onPostExecute for a cancelled task.
            previewAsynchTask.cancel(true);
        }

        // the task needs the view size, so wait for the first layout pass if it is not known yet
        if (previewImg.getWidth() == 0) {
            previewImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A global layout listener fires on every layout pass, so it removes itself
                    // after the first one; otherwise each relayout would start another task.
                    startPreviewGetViewTask();
                    // removeOnGlobalLayoutListener exists only from API 16; older versions need
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT < 16) {
                        previewImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        previewImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            startPreviewGetViewTask();
        }
    }

    private void startPreviewGetViewTask() {
        previewAsynchTask = new PreviewAsynchTask();
        // With a single thread, tasks run one after another and never delete or write the preview
        // file at the same time.
        previewAsynchTask.executeOnExecutor(PREVIEW_EXECUTOR);
    }

    private void getPaths() {
        if (originalPath == null) {
            // The fixed file name is what lets chceckOriginalExists find the copied sample on
            // later runs and skip copying it again.
            originalPath = getCacheDir() + "/" + ORIGINAL_FILE_NAME + ".jpg";
        }
    }

    private void setSekkBar() {
        // The range is 0 to 100, and the thumb starts at the quality currently held by
        // imageCompress.
        compressSeekbar.setMax(100);
        compressSeekbar.setProgress(imageCompress.getQualitiy());
        compressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Quality is applied only when the thumb is released, so dragging across many
                // values starts one task, not one per step.
                imageCompress.setQualitiy(seekBar.getProgress());
                loadImages();
            }
        });
    }

    private void setImageView(ImageView imageView, Bitmap bitmap) {
        // A failed decode returns null; the view then keeps whatever image it showed before.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void setImageSizeText(TextView textView, long sizeInBytes) {
        textView.setText(Methods.humanReadableByteCount(sizeInBytes, false));
    }

    private void getCompressFile(String originalPath) {
        try {
            // This runs on the background thread. If it fails, the preview falls back to the
            // original file, so both sides show the same image and size.
            previewPath = imageCompress.compressBitmapToPath(originalPath);
        } catch (IOException e) {
            Log.e(TAG, "getCompressFile error", e);
            previewPath = originalPath;
        }
    }

    @Override
    protected void setValues() {
    }

    public void zoomImage(View view) {
        ImageView imgView = (ImageView) view;
        // Any view other than originalImg is treated as the preview.
        String path = imgView == originalImg ? originalPath : previewPath;
        zoomViewAnimation.zoomImageFromThumb(imgView, path);
    }

    class PreviewAsynchTask extends AsyncTask<Void, Void, Bitmap[]> {
        /**
         * Set in onPreExecute on the UI thread and read in doInBackground; AsyncTask runs
         * onPreExecute first.
         */
        private boolean originalNotExists;
        private boolean isRunning;

        private PreviewAsynchTask() {
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            showPreviewProgress(true);

            // Checked on the UI thread so that the original's spinner appears only when a copy
            // from resources is needed.
            if (!chceckOriginalExists()) {
                showOriginalProgress(true);
                originalNotExists = true;
            }
        }

        private boolean chceckOriginalExists() {
            return new File(originalPath).exists();
        }

        @Override
        protected Bitmap[] doInBackground(Void... params) {
            Bitmap[] bitmaps = new Bitmap[2];

            if (originalNotExists) {
                copyFile();
            }

            // previewPath still holds the previous task's file here (null on the first run), so
            // that file is removed before a new one replaces the path.
            deleteCachedFile(previewPath);
            getCompressFile(originalPath);

            // Decoding uses the views' measured width and height, which is why loadImages waits
            // for layout before starting the task.
            bitmaps[0] = getCompressBitmap(originalImg, originalPath);
            bitmaps[1] = getCompressBitmap(previewImg, previewPath);

            return bitmaps;
        }

        private void copyFile() {
            try {
                File file = new File(originalPath);

                // createNewFile returns false when the file already exists; the result is only
                // logged.
                Log.i(TAG, "new File created: " + file.createNewFile());
                PhonelixFileManager.copyFile(PhotoCompressSettingActivity.this, R.raw.preview_image, file);

            } catch (IOException e) {
                Log.e(TAG, "copyFile error", e);
                // Removing a half-written copy makes the next task's existence check copy the
                // sample again instead of reusing a broken file.
                Log.i(TAG, "partial file deleted: " + new File(originalPath).delete());
            }
        }

        private Bitmap getCompressBitmap(ImageView imgView, String path) {
            Bitmap bitmap = null;

            try {
                bitmap = PhonelixPictureManager.getBitmapFromPath(path, imgView.getWidth(), imgView.getHeight());
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getCompressBitmap error", e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            if (!this.isCancelled()) {
                setImageView(originalImg, bitmaps[0]);
                setImageSizeText(originalSize, new File(originalPath).length());
                showOriginalProgress(false);
                showPreviewProgress(false);
                setImageView(previewImg, bitmaps[1]);
                // After a compression failure previewPath equals originalPath, so both size labels
                // show the same value.
                setImageSizeText(previewSize, new File(previewPath).length());
                originalNotExists = false;
                isRunning = false;
            }
        }

        private void showPreviewProgress(boolean isLoading) {
            // The spinner and its content layout are always set to opposite visibility, so exactly
            // one of them shows.
            findViewById(R.id.previewProgressbar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            findViewById(com.phonelix.android.R.id.previewLayout).setVisibility(!isLoading ? View.VISIBLE : View.GONE);
        }

        private void showOriginalProgress(boolean isLoading) {
            findViewById(R.id.originalLoadingProgress).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            findViewById(R.id.originalLayout).setVisibility(!isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
