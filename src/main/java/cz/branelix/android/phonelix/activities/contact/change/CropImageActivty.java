/*
 * Loads the image given as the intent's data URI into a crop view, lets the user rotate and crop
 * it, then writes the cropped bitmap as a JPEG temp file and returns the crop rectangle and
 * rotation. Optional extras restore an earlier crop rectangle and rotation and choose free or
 * circular cropping. Loading is asynchronous: the loading layout stays visible until a
 * LoadCallback method runs, and the rotate and save buttons ignore taps while it shows. Success
 * applies the restored rotation; failure shows a message and finishes with RESULT_CANCELED.
 */
package cz.branelix.android.phonelix.activities.contact.change;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.isseiaoki.simplecropview.callback.LoadCallback;

public class CropImageActivty extends PhonelixActivty implements LoadCallback {

    private final String TAG = "CropImageActivty";

    public static final String SQUARE_CROP_KEY = "squareCropKey";
    public static final String CROP_RECT_KEY = "initRectKey";
    public static final String CROP_ROTATION_KEY = "initRotationKey";

    /**
     * Image show and crop holder
     */
    CropImageView cropImageView;
    /**
     * Loading layout
     */
    View loadingLayout;
    /**
     * Save uri holder
     */
    Uri saveUri;
    /**
     * Duration for animations
     */
    int mShortAnimationDuration;
    /**
     * Init rect image holder.
     */
    RectF initRect;
    /**
     * Rotation of image
     */
    int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loadingLayout = findViewById(R.id.loadingLayout);

        getIntentData();
        setView();
    }

    /**
     * Get data from intent
     */
    private void getIntentData(){
        saveUri = getIntent().getData();
        try {
            // Without extras getExtras returns null; the NullPointerException is caught and the
            // load then starts without an initial rectangle.
            initRect = getIntent().getExtras().getParcelable(CROP_RECT_KEY);
        }catch (NullPointerException ignore){
            initRect = null;
        }
    }
    /**
     * Set rotation of initImage
     * @param cropImageView view to rotate
     */
    private void setRotation(CropImageView cropImageView){
        // Animation is off so the restored rotation is applied at once instead of being animated
        // after the load.
        cropImageView.setAnimationEnabled(false);
        try{
            rotation = getIntent().getExtras().getInt(CROP_ROTATION_KEY,0);
            if(rotation!=0) {
                // Only a value equal to one of the enum's degree values rotates the image; for
                // example 45 matches none and leaves it unrotated.
                for (CropImageView.RotateDegrees mode : CropImageView.RotateDegrees.values()) {
                    if (mode.getValue() == rotation) {
                        cropImageView.rotateImage(mode);
                    }
                }
            }
        }catch (NullPointerException ignore){}
        cropImageView.setAnimationEnabled(true);
    }

    /**
     * Set ToolBar title and color
     */
    @Override
    protected void setToolbar() {
        super.setToolbar();
        setTitle(getString(R.string.crop_image));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.phonelixBlue));
    }

    private void setView(){
        findViewById(R.id.rotateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoad()) {
                    // Tracks the total turn in 90-degree steps, wrapping 270 + 90 = 360 back to 0
                    // so a count started at 0 stays within 0 to 270.
                    rotation = rotation+90;
                    rotation = (rotation==360)? 0 : rotation;
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            }
        });
        findViewById(R.id.saveCropImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoad()) {
                    Bitmap bitmap = cropImageView.getCroppedBitmap();
                    try {
                        saveAsTemp(bitmap);
                        Intent intent = new Intent();
                        // The rectangle and rotation go out under the same keys this activity
                        // reads on launch, so a caller can pass them back to restore this crop.
                        intent.putExtra(CROP_RECT_KEY, cropImageView.getActualCropRect());
                        intent.putExtra(CROP_ROTATION_KEY, rotation);
                        setResult(RESULT_OK,intent);
                        finish();
                    } catch (FileNotFoundException e) {
                        onDataSaveError();
                    }
                }
            }
        });
        setToolbar();
        setCropView();
    }

    private boolean isLoad(){
        // setCropView makes the layout visible before loading, and it is hidden only in the load
        // callbacks, so this is true once loading has ended.
        return loadingLayout.getVisibility() == View.GONE;
    }

    private void setLoadingLayout(boolean set){
        loadingLayout.setVisibility(set?View.VISIBLE:View.GONE);
    }

    private void setCropView(){
        Log.e(TAG,"path: "+saveUri.toString());
        setLoadingLayout(true);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // A true square-crop extra selects free-form cropping; false or missing extras select a
        // circular crop.
        if(isSquareCrop()){
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        }else{
            cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
        }

        cropImageView.setAnimationDuration(mShortAnimationDuration);

        // With a stored rectangle the load restores that frame; otherwise the library's default
        // frame applies.
        if(initRect!=null) {
            cropImageView.startLoad(saveUri, true, initRect, this);
        }else{
            cropImageView.startLoad(saveUri, this);
        }
    }

    private boolean isSquareCrop(){
        try {
            return getIntent().getExtras().getBoolean(SQUARE_CROP_KEY,false);
        }catch (NullPointerException ex){
            Log.i(TAG,"isSquareCrop error",ex);
        }
        return false;
    }

    private void onLoadError(){
        Toast.makeText(this,R.string.picture_cant_be_load, Toast.LENGTH_LONG).show();
        finishWithError();
    }

    private void onDataSaveError(){
        Toast.makeText(this,R.string.change_did_not_save, Toast.LENGTH_LONG).show();
        finishWithError();
    }

    private void finishWithError(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private void saveAsTemp(Bitmap bitmap) throws FileNotFoundException {

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(PhonelixFileManager.getCropImageTempPath(this));
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        }catch (IOException ex){
            Log.e(TAG,"saveAsTemp error",ex);
            // Only the FileOutputStream constructor can throw in this try block, so the rethrow
            // stays within the declared FileNotFoundException.
            throw ex;
        }finally{
            // The stream is flushed and closed whether or not writing succeeded; errors while
            // closing are printed and not passed to the caller.
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        // The stored rotation can only be applied after the image has loaded, which is why it runs
        // here and not in onCreate.
        setRotation(cropImageView);
        setLoadingLayout(false);

    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onLoadError", e);
        setLoadingLayout(false);
        onLoadError();
    }
}
