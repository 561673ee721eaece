/*
 * Runs a full-screen camera screen: a CameraPreview hosted in cameraPrevieParrent shows the chosen
 * camera, on-screen buttons or volume keys trigger a capture, and the resulting JPEG is decoded,
 * rotated, written to a folder from PhonelixFileManager and handed to EditImagesActivity. Camera
 * id and flash mode live on the preview. They are saved to the instance state and read back only
 * when the first preview is built, while switching cameras builds a new preview whose id is
 * toggled from the old one. For the front camera a flash is simulated by raising window brightness
 * and showing an overlay before capture, then restoring it 300 ms after the shutter fires. An OK
 * from the editor is forwarded to this activity's caller, while a cancel deletes the saved photo.
 */
package cz.branelix.android.phonelix.activities.cam

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.Camera
import android.hardware.SensorManager
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.RequiresPermission
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.activities.galery.edit.EditImagesActivity
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty
import cz.branelix.android.phonelix.custom_view.CameraPreview
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.file.PhonelixFileManager
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_camera.*

@Suppress("JoinDeclarationAndAssignment", "DEPRECATION")
class CameraActivity : PhonelixActivty(), Camera.PictureCallback, Camera.ShutterCallback{
    // Runs when the preview reports the shutter. With the front camera and flash on, the screen
    // flash started in takePhoto is turned off 300 ms later and the shutter overlay is skipped. In
    // every other case imgShutter is shown for 100 ms as a visual shutter effect.
    override fun onShutter() {
        if(mPreview!!.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            if(mPreview!!.flashMode == Camera.Parameters.FLASH_MODE_ON){
                val h = Handler(Looper.getMainLooper())
                h.postDelayed({
                    frontFlashLight(false)
                }, 300)
                return
            }
        }

        imgShutter.visibility = View.VISIBLE
        val h = Handler(Looper.getMainLooper())
        h.postDelayed({imgShutter.visibility = View.GONE}, 100)
    }

    // Decoding, rotating and writing run on a new thread so the UI thread is not blocked, and the
    // delay logs print elapsed milliseconds after each step. Null data is decoded with length 0. A
    // bitmap that fails to decode ends the thread with no message, and takePhotoLock stays set
    // until the next onResume.
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        Thread {
            val delay = System.currentTimeMillis()
            var photoFile: File? = null
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data?.size ?: 0)
            Log.e(TAG, "delay1: ${System.currentTimeMillis() - delay}")
            if (bitmap == null) {
                return@Thread
            }

            try {
                // An IOException from making the folder or file, or any exception while rotating
                // and writing, falls through to the catch, which shows an error and closes the
                // screen.
                photoFile = createImageFile()
                Log.e(TAG, "delay2: ${System.currentTimeMillis() - delay}")
                val output = FileOutputStream(photoFile)
                Log.e(TAG, "delay3: ${System.currentTimeMillis() - delay}")
                val path = photoFile.absolutePath
                val rotatedBitmap = getPhotoRotation(bitmap, path)
                Log.e(TAG, "delay4: ${System.currentTimeMillis() - delay}")

                // Quality 100 writes the rotated bitmap at the highest JPEG quality. The stream is
                // flushed and closed before the path is handed on, so the editor receives a
                // complete file.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                Log.e(TAG, "delay5: ${System.currentTimeMillis() - delay}")
                output.flush()
                output.close()

                val item = PhonelixGaleryItem()
                item.path = photoFile.absolutePath

                // Starting the editor touches activity state, so it is posted to the UI thread.
                // photoPath is set here so onActivityResult can delete this file if the editor is
                // cancelled, and the launch is skipped if the activity is already finishing.
                runOnUiThread {
                    val i = Intent(this@CameraActivity, EditImagesActivity::class.java)
                    photoPath = item.path
                    i.putExtra(EditImagesActivity.EditImageActivityObject.GALERY_ITEM_KEY, item)

                    if (!isFinishing) {
                        startActivityForResult(i, ACTIVITY_RESULT_CODE)
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "onPictureTaken error")
                runOnUiThread {
                    Toast.makeText(this@CameraActivity, R.string.unknown_error, Toast.LENGTH_LONG).show()
                    supportFinishAfterTransition()
                }

            }
        }.start()
    }

    // Log tag for every message from this activity.
    val TAG = "CameraActivity"


    /* necessary constants */
    private val LAST_CAM_ID_SAVE_KEY = "camereIdKey"
    // Bundle keys. The camera id key is read in getCameraId and the flash key in getFlashMode, and
    // both are used only while the first preview is built.
    private val LAST_FLASHMODE_SAVE_KEY = "flashModeSaveKey"
    // Absolute path of the last photo sent to the editor. It is saved under "path" across
    // recreation so a later cancel can still delete the file.
    var photoPath: String? = null
    // Request code passed to startActivityForResult. onActivityResult does not check it and acts
    // on the result code alone.
    val ACTIVITY_RESULT_CODE = 10

    /*views*/
    var mPreview: CameraPreview? = null
    /* orientation manager - when showing the landscape layout, some views need to change */
    private var orientationListener: OrientationEventListener? = null


    /*true if user taken photo, after it dont accept any touch
    * event - wait to process taken img and clear it */
    private var takePhotoLock = false;
    // Window brightness in place before the last setBrighless call, used to restore the screen
    // after a front-camera flash.
    private var lastBrightLess: Float = 0.toFloat()

    /*KEY Evets - volume up or down*/
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys are consumed on key down so the system volume does not change; the photo
        // itself is taken on key up.
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_UP
        ) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Releasing either volume key takes a photo. Back is routed to onBackPressed and reported
        // as handled.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                takePhoto()
                return true

            }
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)


    }

    // setAsFullScreen requests a window feature, which only takes effect before setContentView, so
    // it runs first. The orientation listener must exist before onResume dereferences it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAsFullScreen()
        setContentView(R.layout.activity_camera)
        setOnRotationListener()
        initPreview(savedInstanceState)
        imgBack.setOnClickListener({ supportFinishAfterTransition() })
    }

    // Restores only the photo path. Camera id and flash mode come from the same bundle in onCreate
    // through initPreview.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        photoPath = savedInstanceState?.getString("path")
    }

    // Requires a preview: a null mPreview makes the camera id lookup throw NullPointerException. A
    // null flash mode stored here makes getFlashMode fall back to auto.
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putInt(LAST_CAM_ID_SAVE_KEY, mPreview?.cameraId?.let { it } ?:
                throw NullPointerException())
        outState?.putString(LAST_FLASHMODE_SAVE_KEY, mPreview?.flashMode)
        outState?.putString("path", photoPath)
    }


    /*region - PREPARE CAM ACTIVITY*/
    private fun setAsFullScreen() {
        // requestWindowFeature has to be called before content is set, which is why onCreate calls
        // this method before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    // The listener reacts to sensor callbacks but compares display rotation, so work is done only
    // when the screen rotation actually changes. lastRotation starts at -1, so the first callback
    // with a preview always refreshes the layout and camera settings. Nothing happens while
    // mPreview is null.
    private fun setOnRotationListener() {
        orientationListener = object : OrientationEventListener(this@CameraActivity, SensorManager.SENSOR_DELAY_NORMAL) {

            var lastRotation = -1
            override fun onOrientationChanged(orientation: Int) {
                val rotation = windowManager.defaultDisplay.rotation

                mPreview?.run {
                    if (lastRotation != rotation) {
                        showRightView()
                        lastRotation = rotation
                        refreshCameraSetting()
                    }
                }

            }
        }
    }

    // Builds the first preview. hasFronCamera returns null when the device reports no camera at
    // all, which shows a message and finishes; true means a front camera exists, and false means
    // only a camera without a front one.
    private fun initPreview(savedInstanceState: Bundle? = null) {
        @Suppress("UNUSED_VARIABLE") /* information about camera position */
        val hasCamera = hasFronCamera()
        hasCamera ?: run {
            Toast.makeText(this, getString(R.string.device_has_not_any_camera), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Creates mPreview before anything below reads it, since setFlashLight calls hasFlash,
        // which dereferences mPreview.
        initPreview(savedInstanceState, hasCamera)
        cameraPrevieParrent.removeAllViews()
        cameraPrevieParrent.addView(mPreview)

        /*regions - set switch camera */
        if (!hasCamera) {
            // Switch buttons are offered only when a front camera exists. The reverse variants use
            // safe calls so the current layout may lack them.
            imgSwitchCamera.visibility = View.GONE
            imgSwitchCameraReverse?.visibility = View.GONE
        } else {
            imgSwitchCamera.visibility = View.VISIBLE
            imgSwitchCamera.setOnClickListener({ switchCamera() })

            imgSwitchCameraReverse?.visibility = View.VISIBLE
            imgSwitchCameraReverse?.setOnClickListener({ switchCamera() })
        }
        /*endregion*/

        imgTakeShot.setOnTouchListener { v, event -> takeShot(v, event)}
        // Both shutter buttons share takeShot, so one lock covers either button.
        imgTakeShotReverse?.setOnTouchListener { v, event -> takeShot(v, event)}
        setFlashLight()
        showRightView()
    }

  // Creates a new CameraPreview from the chosen camera id and flash mode, then syncs the flash
  // icons and preview mode. It is called on the first build and from switchCamera, where the
  // still-existing mPreview makes getCameraId toggle the camera.
  private fun initPreview(savedInstanceState: Bundle? = null, hasCamera: Boolean?) {
        /*region - set custom camera preview with chainging parameters, like cam or flash mode*/
        val camId = getCameraId(savedInstanceState, hasCamera)
        // Example: switching to the front camera passes a null bundle, so the mode starts as auto
        // and is turned into on.
        val flashMode = getFlashMode(camId, savedInstanceState)
        mPreview = CameraPreview(this, camId, flashMode);
        changeFlashlight(flashMode)
        /*endregion*/
    }

    // Rotation 90 shows landSpaceLayout and rotation 270 shows landSpaceLayoutReverse. Rotations 0
    // and 180 leave both visibilities as they were.
    @SuppressLint("ResourceType")
    private fun showRightView() {
        val curOrientation = windowManager.defaultDisplay.rotation
        Log.d(TAG, "showRightView curOrientation:" + curOrientation)

        when (curOrientation) {
            Surface.ROTATION_90 -> {
                landSpaceLayout?.visibility = View.VISIBLE
                landSpaceLayoutReverse?.visibility = View.GONE
            }

            Surface.ROTATION_270 -> {
                landSpaceLayout?.visibility = View.GONE
                landSpaceLayoutReverse?.visibility = View.VISIBLE
            }
        }
    }

    // Drawable ids for the flash icon, picked by mode in changeFlashlight(String).
    private var flash_auto = R.drawable.flashlight_auto_white_view
    private var flash_mode_off = R.drawable.flashlight_off_white_view
    private var flash_mode_on = R.drawable.flashlight_on_white_view

    // Shows the flash buttons when hasFlash is true, which is always the case for the front
    // camera, and hides them otherwise. Must run after mPreview is set.
    fun setFlashLight() {
        val has = hasFlash()
        if (!has) {
            imgFlashlight.visibility = View.GONE
            imgFlashlightReverse?.visibility = View.GONE
        } else {
            imgFlashlight.visibility = View.VISIBLE
            imgFlashlight.setOnClickListener { changeFlashlight() }

            imgFlashlightReverse?.visibility = View.VISIBLE
            imgFlashlightReverse?.setOnClickListener { changeFlashlight() }
        }
    }

    // Cycles the flash mode on each tap. The front camera toggles between on and off; the back
    // camera goes on, off, auto, then on again. A null mode, or auto on the front camera, leaves
    // everything unchanged.
    private fun changeFlashlight() {
        val actualFlashMode = mPreview!!.flashMode
        val front = mPreview!!.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
        if (front) {
            actualFlashMode?.let {
                when (it) {
                    Camera.Parameters.FLASH_MODE_ON -> changeFlashlight(Camera.Parameters.FLASH_MODE_OFF)
                    Camera.Parameters.FLASH_MODE_OFF -> changeFlashlight(Camera.Parameters.FLASH_MODE_ON)
                }
            }
        } else {
            actualFlashMode?.let {
                when (it) {
                    Camera.Parameters.FLASH_MODE_ON -> changeFlashlight(Camera.Parameters.FLASH_MODE_OFF)
                    Camera.Parameters.FLASH_MODE_OFF -> changeFlashlight(Camera.Parameters.FLASH_MODE_AUTO)
                    Camera.Parameters.FLASH_MODE_AUTO -> changeFlashlight(Camera.Parameters.FLASH_MODE_ON)
                }
            }
        }
    }

    // Only on, off and auto are accepted; any other string throws IllegalArgumentException. The
    // icon is updated on both buttons before the mode is passed to the preview.
    private fun changeFlashlight(flashMode: String) {
        val res = when (flashMode) {
            Camera.Parameters.FLASH_MODE_ON -> flash_mode_on
            Camera.Parameters.FLASH_MODE_OFF -> flash_mode_off
            Camera.Parameters.FLASH_MODE_AUTO -> flash_auto
            else -> throw IllegalArgumentException("Bad input mode: $flashMode")
        }

        imgFlashlight.setImageResource(res)
        imgFlashlightReverse?.setImageResource(res)
        mPreview?.changeFlashLightMode(flashMode)
    }
    /*endregion*/

    /*region - photo taken - take photo, crop img and edit*/

    /*methods bellow is dispatching touch at image button*/
    @Suppress("NestedLambdaShadowedImplicitParameter")
    private fun takeShot(v: View, event: MotionEvent): Boolean {
        // While takePhotoLock is set, every touch is declined. Down shows the pressed drawable at
        // full scale. Up shrinks the button to 0.8, restores the normal drawable, sets the lock
        // and takes the photo. Other actions, such as move or cancel, return false.
        val imageButton: ImageView = v as ImageView
        if (takePhotoLock) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.scaleX = 1f
                v.scaleY = 1f
                imageButton.setImageDrawable(ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_shot_background_pressed))
            }

            MotionEvent.ACTION_UP -> {
                v.scaleX = 1f - .2f
                v.scaleY = 1f - .2f
                imageButton.setImageDrawable(ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_shot_background))
                takePhotoLock = true
                takePhoto()
            }
            else -> return false
        }
        return true
    }

    // For the front camera with flash on, the screen flash is switched on before capture so it
    // lights the scene, and onShutter later switches it off. The activity is passed twice because
    // it implements both ShutterCallback and PictureCallback.
    private fun takePhoto() {
        if(mPreview!!.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            if(mPreview!!.flashMode == Camera.Parameters.FLASH_MODE_ON){
                frontFlashLight(true)
            }
        }
        mPreview!!.takePhoto(this, this)
    }

    // Turning on records the current brightness and forces full brightness (1); turning off
    // restores the recorded value. Calls must alternate on then off, because each setBrighless
    // call overwrites lastBrightLess.
    private fun frontFlashLight(on: Boolean) {
        if (on) {
            setBrighless(1f)
            imgFrontFlash.visibility = View.VISIBLE
        } else {
            setBrighless(lastBrightLess)
            imgFrontFlash.visibility = View.GONE
        }
    }

    // Saves the old window brightness before writing the new one, and reassigns the attributes so
    // the window applies the change. A value of -1 means the window follows the system setting.
    private fun setBrighless(screenBrightness: Float) {
        val params = window.attributes
        lastBrightLess = params.screenBrightness
        params.screenBrightness = screenBrightness
        window.attributes = params
    }


    /*endregion*/

    /*region - switch from front cam to back cam or oppsitte*/
    private fun switchCamera() {
        // The old preview is paused and detached first, and the rebuild is posted so it runs after
        // the removal. Because mPreview still holds the old preview at that point, initPreview
        // toggles its camera id, e.g. front (1) becomes back (0).
        mPreview?.onPause()
        mPreview?.removeFocusView()
        cameraPrevieParrent.removeAllViews()
        cameraPrevieParrent.post({
            val hasCamera = hasFronCamera()
            initPreview(null, hasCamera)
            mPreview?.onResume()
            cameraPrevieParrent.addView(mPreview)
            setFlashLight()
            // Posted again so the parent has been laid out and its width and height are known; the
            // new preview is then sized to fill it.
            cameraPrevieParrent.post {
                val params = mPreview?.layoutParams
                params?.width = cameraPrevieParrent.width
                params?.height = cameraPrevieParrent.height
                mPreview?.layoutParams = params
            }

        })
    }

    /*endregion*/

    /*region - get information about cameras on this devce*/
    fun hasFronCamera(): Boolean? {
        // Returns true when a front camera exists, false when only a camera without a front one
        // exists, and null when neither feature is reported.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return true
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return false
        }
        return null
    }

    private fun hasFlash(): Boolean {
        // The front camera counts as having a flash because of the screen flash; the back camera
        // depends on the device feature.
        return if (mPreview!!.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            /*we can set torch(flash) for entire screen in front camera*/
            true
        } else {
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }
    }
    /*endregion*/

    /*region - get from simple varibles - some minor operation*/
    /* get id of camera - toggled when a preview exists, otherwise taken from bundle*/
    private fun getCameraId(savedInstanceState: Bundle? = null, hasCamera: Boolean?): Int {
        // Stays 0, the back-facing id, when only a back camera exists. Otherwise an existing
        // preview is toggled, and on the first build the id comes from the bundle, or is front
        // when there is no bundle. getInt returns 0 for a missing key, so a bundle without it
        // gives the back camera.
        var camId = 0
        if (hasCamera != false) {
            camId =
                if (mPreview != null) if (mPreview?.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
                else savedInstanceState?.getInt(LAST_CAM_ID_SAVE_KEY) ?: Camera.CameraInfo.CAMERA_FACING_FRONT
        }
        return camId
    }
    /* getting flash from bundle - front camera uses on instead of auto */
    private fun getFlashMode(camId: Int, savedInstanceState: Bundle?): String {
        // The mode comes from the bundle, or is auto when the bundle or key is missing. For
        // example, camera id 1 with no bundle gives auto, which is then changed to on.
        var savedFlashMode = savedInstanceState?.getString(LAST_FLASHMODE_SAVE_KEY, Camera.Parameters.FLASH_MODE_AUTO)
                ?: Camera.Parameters.FLASH_MODE_AUTO

        if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT && savedFlashMode == Camera.Parameters.FLASH_MODE_AUTO) {
            savedFlashMode = Camera.Parameters.FLASH_MODE_ON
        }
        return savedFlashMode
    }

    /*endregion*/

    /*REGION ACTIVITY METHOD LIE ONRESUME ONPAUSE*/
    override fun onResume() {
        // Clears the shutter lock so a new photo can be taken after returning from the editor,
        // then resumes the preview and the listener. Requires the mPreview built in onCreate.
        super.onResume()
        takePhotoLock = false
        mPreview!!.onResume()
        enableScreenOrientationListener()
    }

    // Enables the listener only when the device can detect orientation. Otherwise showRightView
    // runs only from initPreview.
    private fun enableScreenOrientationListener() {
        orientationListener!!.apply {
            if (canDetectOrientation()) enable() else disable()
        }
    }

    // Pauses the preview and stops orientation callbacks while the activity is not in the
    // foreground.
    override fun onPause() {
        super.onPause()
        mPreview!!.onPause()
        orientationListener!!.disable()
    }
    /*REGION*/

    /*activity result RESULT FROM TAKEN IMG FORM GALERY SLIDER*/
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code decides what happens. Cancel deletes the photo at photoPath and keeps
        // the camera open for another shot, OK passes the editor's data to this activity's caller
        // and closes, and other codes do nothing.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED && photoPath != null) { //delete image, BACK button pressed
            val file = File(photoPath)
            Log.i(TAG, "onActivityResult delete old file: ${file.delete()}")
        } else if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            supportFinishAfterTransition()
        }
    }


    /*methods bellow is using for getting photo orientation */
    private fun getPhotoRotation(matrix: Matrix, path: String): Int {
        // Reads the EXIF orientation tag of the file at path, or undefined when it is absent, and
        // the preview's display orientation, or 0 when there is no preview.
        val photoOrientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        var actualPhoneOrientation = mPreview?.getCameraDisplayOrientation() ?: 0
        /* front camera in portrait needs an extra half turn */
        if (windowManager.defaultDisplay.rotation == Surface.ROTATION_0
            && mPreview!!.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a display orientation of 90 in portrait with the front camera becomes 270.
            actualPhoneOrientation += 180
        }
        // The matrix, EXIF value and adjusted orientation go to setPhoto, and its returned degrees
        // are the rotation the caller applies.
        val photoRotation = PhonelixPictureManager.setPhoto(matrix, photoOrientation, actualPhoneOrientation)
        return photoRotation
    }

    // Applies that rotation to the whole bitmap with filtering; a 90 degree turn of a 4000 by 3000
    // image gives 3000 by 4000. The matrix is first passed to setPhoto, so postRotate adds to
    // anything set there.
    private fun getPhotoRotation(bitmap: Bitmap, path: String): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        val matrix = Matrix()
        val photoRotation = getPhotoRotation(matrix, path)

        matrix.postRotate(photoRotation.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    // Names the file after the current local time in yyyyMMdd_HHmmss form, with a JPEG_ prefix.
    @Throws(IOException::class)
    fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return createImageFile("JPEG_${timeStamp}_")
    }

    // Makes the image folder when it is absent and throws IOException if that fails.
    // createTempFile adds a unique part between the prefix and .jpg, so two photos in the same
    // second still get different files.
    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    @RequiresPermission(anyOf = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    private fun createImageFile(prefix: String): File {
        val storageDir = PhonelixFileManager.getExteralAppImageFolder()
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw IOException("Dir: (" + storageDir.absolutePath + "),  cannot be created")
        }

        return File.createTempFile(prefix, ".jpg", storageDir)
    }

}
