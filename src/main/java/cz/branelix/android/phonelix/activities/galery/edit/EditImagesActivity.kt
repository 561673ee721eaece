/*
 * Lets the user edit a gallery picture before sending it: zoom the preview, draw strokes on a
 * canvas, place draggable text overlays, crop through a separate crop screen, and type a message
 * to go with it. Exactly one of three toolbar layouts is selected at a time (preview, draw, text),
 * and that selection decides how touches, the hue picker and the gestures behave. Text overlays
 * are children of previewLayout, and the one marked selected is the "active" view that scale,
 * rotation, colour and drag act on. The image can only be loaded after the first layout pass,
 * because its size is fitted to previewLayoutParent. Sending renders previewLayout in
 * SaveEditImageTask and returns the saved item plus the message text as the activity result.
 */
package cz.branelix.android.phonelix.activities.galery.edit

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.DragEvent
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cz.branelix.android.phonelix.R
import cz.branelix.android.phonelix.activities.contact.change.CropImageActivty
import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryActivity
import cz.branelix.android.phonelix.activities.galery.edit.gestures.PhonelixScaleGestureDetector
import cz.branelix.android.phonelix.activities.galery.edit.gestures.RotationGestureDetector
import cz.branelix.android.phonelix.activities.galery.edit.task.LoadPhotoToEditTask
import cz.branelix.android.phonelix.activities.galery.edit.task.SaveEditImageTask
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty
import cz.branelix.android.phonelix.custom_view.canvas.CanvasView
import cz.branelix.android.phonelix.custom_view.canvas.CanvasViewOnTouchListener
import cz.branelix.android.phonelix.custom_view.drag_and_drop.ForDragLayout
import cz.branelix.android.phonelix.custom_view.drag_and_drop.TextViewForDragLayout
import cz.branelix.android.phonelix.custom_view.keyboard.KeyBoardOpenListener
import cz.branelix.android.phonelix.emotikons.EmojiconEditText
import cz.branelix.android.phonelix.emotikons.EmojiconsFrameLayout
import cz.branelix.android.phonelix.emotikons.OnEmojiconBackspaceClickedListener
import cz.branelix.android.phonelix.emotikons.OnEmojiconClickedListener
import cz.branelix.android.phonelix.other.Log
import cz.branelix.android.phonelix.other.file.PhonelixFileManager
import cz.branelix.android.phonelix.recycler_view_extension.RamCache

import kotlinx.android.synthetic.main.activity_edit_image.*

import java.io.File

/**
 * Also receives rotation callbacks from its own RotationGestureDetector and draw start/end
 * callbacks from the canvas once it is registered as the canvas touch listener.
 */
class EditImagesActivity : PhonelixActivty(), RotationGestureDetector.OnRotationGestureListener, CanvasViewOnTouchListener {

    val TAG = "EditImagesActivity"
    /**
     * Keys for the intent extras; GALERY_ITEM_KEY is reused for the saved instance state.
     */
    object EditImageActivityObject {
        @JvmStatic
        val GALERY_ITEM_KEY = "GALERY_ITEM_KEY"
        @JvmStatic
        val INPUT_TEXT = "inputText"
    }


    /**
     * Shared bitmap cache, looked up by the item's bitmapId before falling back to loading the
     * file.
     */
    private val ramCache = RamCache.getInstance()
    /**
     * Created in setEditText; stays null until then, so callers use safe calls.
     */
    var keyBoardOpenListener : KeyBoardOpenListener? = null
    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    val cropImagerResultCode = 1
    /**
     * Path of the item as first received from the intent; cropping always starts from this file,
     * not from the temporary crop output.
     */
    var firstEditedPath: String? = null

    /**
     * Last crop rectangle and rotation returned by the crop screen; they are sent back as its
     * starting state and kept across recreation.
     */
    var cropedRect: RectF? = null
    var cropRotation = 0
    var scaleGesture: ScaleGestureDetector? = null
    /**
     * Passes this activity as the listener, so rotation gestures end up in onRotation and
     * onRotaionStart.
     */
    val rotationGesture = RotationGestureDetector(this)
    /**
     * Text view being re-edited; set by addOrEditText and cleared by editText after the edit is
     * committed.
     */
    var txtEditingView: TextView? = null

    /**
     * Running circular-reveal animation of the delete highlight; it is non-null only while one is
     * in progress.
     */
    var deleteLayoutAnimation: Animator? = null
    /**
     * Set on a drop inside previewLayout and checked at drag end to decide whether the view must
     * be re-centred.
     */
    var onDragDroped = false
    private var phonelixGaleryItem : PhonelixGaleryItem? = null

    /**
     * Touch offset inside the dragged layout, written by the drag thread and read on drop to place
     * the view under the finger.
     */
    val txtPositionBuffer = floatArrayOf(0.0f, 0.0f) // x,y
    /**
     * Position and rotation captured when a rotation gesture starts; onRotation adds the gesture
     * deltas to these.
     */
    var savedPosition = Point(0,0)
    var saveRotation  = 0.0f


    /**
     * A successful crop points the item at the temporary crop file and clears bitmapId, so the
     * cache lookup misses and the image reloads from the new file. The rect and rotation keys are
     * the same ones cropImage sends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == cropImagerResultCode && resultCode == Activity.RESULT_OK) {
            cropedRect = intent?.extras?.getParcelable("initRectKey")
            cropRotation = intent?.extras?.getInt("initRotationKey",0)!!
            phonelixGaleryItem?.path = (PhonelixFileManager.getCropImageTempPath(this))
            phonelixGaleryItem?.bitmapId = null
            setImageView(imageViewPreview, phonelixGaleryItem)
        }
    }

    /**
     * Back unwinds one layer per press: the text editor, then the message emoji panel, then a
     * return to preview mode, and only after that a cancelled finish.
     */
    override fun onBackPressed() {
        when {
            txtTextEditLayout.visibility == View.VISIBLE -> onTextEditEnd()
            emojiFrameLayoutSendLayout.visibility != View.GONE -> {
                emojiFrameLayoutSendLayout.visibility = View.GONE
                imgSendLayoutSmile.isSelected = false
                setBottomMarginHeight()
            }
            !previewImageViewLayout.isSelected -> showPreview()
            else -> endEditing()
        }
    }

    override fun onBackArrowClick() {
        endEditing()
    }

    /**
     * Finishes with RESULT_CANCELED, so the caller receives no edited item.
     */
    private fun endEditing(){
        setResult(Activity.RESULT_CANCELED)
        supportFinishAfterTransition()
    }

    /**
     * Confirmation dialog: "yes" cancels and finishes the same way endEditing does, and "no" only
     * dismisses.
     */
    private fun showWaringDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.waring)
        builder.setMessage(getString(R.string.would_you_like_leav))
        builder.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                setResult(Activity.RESULT_CANCELED)
                supportFinishAfterTransition()
            }
        })
        builder.setNegativeButton(R.string.no, object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The layout must be set first because setGestures and setView use the synthetic view
     * accessors.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        setGestures()
        setView()
    }

    /**
     * The item may already point at a crop temp file, so saving it keeps the crop across
     * recreation along with the rect and rotation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putParcelable(EditImageActivityObject.GALERY_ITEM_KEY,phonelixGaleryItem)
        savedInstanceState?.putParcelable("initRectKey",cropedRect)
        savedInstanceState?.putInt("initRotationKey",cropRotation)

        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Runs after onCreate and replaces the item read from the intent; firstEditedPath is not saved
     * here and is read from the intent again in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        phonelixGaleryItem = savedInstanceState?.getParcelable(EditImageActivityObject.GALERY_ITEM_KEY)
        cropedRect = savedInstanceState?.getParcelable("initRectKey")
        cropRotation = savedInstanceState!!.getInt("initRotationKey")

    }

    /**
     * firstEditedPath keeps the incoming path, because later crops overwrite the item's path.
     */
    private fun getPhonelixGalery(){
        phonelixGaleryItem = intent.extras.getParcelable(EditImageActivityObject.GALERY_ITEM_KEY)
        firstEditedPath = phonelixGaleryItem?.path
    }

    /**
     * Pre-fills the message field; an empty default is used when the extra is absent.
     */
    private fun getInputText() {
        val returnText = intent.extras.getString(EditImageActivityObject.INPUT_TEXT,"")
        editTextMsg.setText(returnText)
    }

    /**
     * The scale listener asks for the active view on every gesture, so scaling follows whichever
     * overlay is selected at that moment.
     */
    private fun setGestures(){

        val listener = object : PhonelixScaleGestureDetector(this@EditImagesActivity) {
            override fun getCurrentView(): View? {
                return getActiveView()
            }
        }
        scaleGesture = ScaleGestureDetector(this,listener)
    }


    /**
     * The intent data is read before anything else, because setImageView and the later steps read
     * phonelixGaleryItem. preShowPreview runs last, so the screen opens in preview mode.
     */
    private fun setView(){

        getPhonelixGalery()
        getInputText()

        setToolbar()
        title = getString(R.string.edit_picture)
        setImageView()
        setEditText()
        setEmojiPopMenu()
        setSendLayout()
        setDeleteLayout()
        setHueView()
        preShowPreview()
    }

    /**
     * Touching the dimmed area around the text editor only hides the keyboard and consumes the
     * event; the keyboard-close callback then commits the text through onTextEditEnd.
     */
    private fun setEditText() {
        txtTextEditLayout.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                 hideKeyboard()
                return true
            }
        })
        // Returns false so the edit field still handles the touch (focus, cursor) after the emoji
        // panel is hidden.
        txtTextEdit.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                emojiFrameLayout.visibility = View.INVISIBLE
                return false
            }
        })

        // When the keyboard opens, both smile buttons are deselected and the panel is hidden. When
        // it closes with isOpen true and a smile button selected, the matching emoji panel is
        // shown in its place. Any other close ends text editing and collapses the message emoji
        // panel.
        keyBoardOpenListener = object : KeyBoardOpenListener(this, main_content){
            override fun onKeyboardOpen(keyBoardHeight: Int) {
                imgSmile.isSelected = false
                imgSendLayoutSmile.isSelected = false
                emojiFrameLayout.post { emojiFrameLayout.visibility = View.INVISIBLE }
            }

            override fun onKeyboardClose(isOpen: Boolean) {
                if (isOpen && imgSmile.isSelected) {
                    emojiFrameLayout.showAtBottom()
                } else if (isOpen && imgSendLayoutSmile.isSelected){
                    emojiFrameLayoutSendLayout.showAtBottom()
                }else {
                    onTextEditEnd()
                    emojiFrameLayoutSendLayout.visibility = View.GONE
                    setBottomMarginHeight()
                }
            }
        }
    }

    /**
     * Wires the emoji panel of the text-overlay editor; setSendLayout does the same for the
     * message field.
     */
    private fun setEmojiPopMenu(){
        val emojiLayout = findViewById<EmojiconsFrameLayout>(R.id.emojiFrameLayout)
        val editText = findViewById<EmojiconEditText>(R.id.txtTextEdit)
        val view = findViewById<ImageView>(R.id.imgSmile)
        setEmojiPopMenu(emojiLayout, editText, view)
    }

    /**
     * A negative selectionStart means there is no cursor, so the emoji is appended. Otherwise it
     * replaces the selection, and min/max tolerate a reversed selection: a selection from 5 back
     * to 2 replaces characters 2 to 5.
     */
    private fun setEmojiPopMenu(emojiLayout: EmojiconsFrameLayout, editText: EmojiconEditText, view: View) {
        emojiLayout.setOnEmojiconClickedListener(OnEmojiconClickedListener { emojicon ->
            val start : Int = editText.selectionStart
            val end : Int = editText.selectionEnd
            if (start < 0) {
                editText.append(emojicon.getEmoji())
            } else {
                editText.getText()!!.replace(Math.min(start, end),
                        Math.max(start, end), emojicon.getEmoji(), 0,
                        emojicon.getEmoji().length)
            }
        })

        // Backspace is sent to the field as a synthetic DEL key event with action 0 (ACTION_DOWN),
        // so the field deletes as if the key had been typed.
        emojiLayout.setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener {
            val event = KeyEvent(
                    0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL)
            editText.dispatchKeyEvent(event)
        })

        emojiLayout.setView(this, false)

        // The smile button toggles: if already selected it hides the panel and brings the keyboard
        // back; otherwise it opens the panel.
        view.setOnClickListener { v ->
            if (v.isSelected) {
                v.isSelected = false
                emojiLayout.setVisibility(View.INVISIBLE)
                showKeyboard(editText)
            } else {
                openEmojiPopUpMenu(v)
            }
        }
    }

    /**
     * The button is marked selected before the keyboard is hidden, so the keyboard-close callback
     * sees the selection and shows the panel instead of ending the edit.
     */
    private fun openEmojiPopUpMenu(view: View){
        view.isSelected = true
        keyBoardOpenListener?.showEmoji()
        if (view == imgSendLayoutSmile) {
            if (emojiFrameLayoutSendLayout.visibility == View.GONE) {
                emojiFrameLayoutSendLayout.visibility = View.VISIBLE
            }
        }
        hideKeyboard()
    }

    /**
     * Touching the message field hides its emoji panel; it returns false so the field still gets
     * the touch.
     */
    private fun setSendLayout() {
        editTextMsg.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                emojiFrameLayoutSendLayout.visibility = View.INVISIBLE
                return false
            }
        })
        val emojiLayout = findViewById<EmojiconsFrameLayout>(R.id.emojiFrameLayoutSendLayout)
        val editText = findViewById<EmojiconEditText>(R.id.editTextMsg)
        val view = findViewById<ImageView>(R.id.imgSendLayoutSmile)
        setEmojiPopMenu(emojiLayout, editText, view)
    }

    /**
     * Makes the spacer view exactly as tall as the send layout's current height.
     */
    fun setBottomMarginHeight() {
        val params = bottomMargingView.layoutParams
        params.height = sendLayoutItems.height
        bottomMargingView.layoutParams = params
    }

    /**
     * Commits the editor: an overlay being re-edited is updated or removed, while a new overlay is
     * created only for non-empty text. The field is then cleared for the next use.
     */
    fun onTextEditEnd(){
        hideKeyboard()
        val enteredText = txtTextEdit.text
        val enteredString = enteredText.toString()
        imgSmile.isSelected = false
        txtTextEditLayout.visibility = View.INVISIBLE

        if (txtEditingView != null) {
            editText(enteredString)
        } else if (enteredString.isNotEmpty()){
            addTextView(enteredString)
        }
        txtTextEdit.setText("")
    }

    /**
     * Clearing the text of an existing overlay removes its whole drag layout, the parent of the
     * text view. Otherwise the text is restored, the layout is resized around the editor field's
     * measured size, and the layout is made active.
     */
    private fun editText(str: String) {
        val layout = txtEditingView?.parent as View
        if (str.isEmpty()) {
            removeViewFromPreviewLayout(layout)
        } else {
            txtEditingView?.text = str
            txtEditingView?.visibility = View.VISIBLE
            setRightTextLayoutSize(txtTextEdit, txtEditingView?.parent as TextViewForDragLayout)
            setActiveView(layout)
        }
        txtEditingView = null
    }

    /**
     * The new overlay stays invisible until it has been sized and centred. The first post runs
     * after it is measured, because setRightTextLayoutSize does nothing at width 0. The nested
     * post runs after the resize has been laid out, so centring uses the final size.
     */
    private fun addTextView(str: String) {
        val addingLayout = TextViewForDragLayout(this, str)
        addingLayout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addingLayout.gravity = Gravity.CENTER
        addingLayout.visibility = View.INVISIBLE
        setTextView(addingLayout)
        previewLayout.addView(addingLayout)
        setActiveView(addingLayout)

        addingLayout.post {
            setRightTextLayoutSize(addingLayout.view)
            addingLayout.post {
                resetTextLayoutPosition(addingLayout)
                addingLayout.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Centres the view in previewLayout: a 1000x800 layout and a 200x200 view give x=400, y=300.
     */
    fun resetTextLayoutPosition(textView: View){
        val x = (previewLayout.width / 2) - (textView.width / 2)
        val y = (previewLayout.height / 2) - (textView.height / 2)
        textView.x = x.toFloat()
        textView.y = y.toFloat()
    }

    /**
     * Touches on a text overlay act only in text mode. Holding for at least SHOW_KEY_BOARD_DELAY
     * ms starts a drag, while lifting sooner opens the text for editing.
     */
    private fun setTextView(textLayout: TextViewForDragLayout){
        textLayout.view.setOnTouchListener(object : View.OnTouchListener{

            // These fields belong to this listener instance, so each overlay tracks its own press.
            var startTouchTime = System.currentTimeMillis()
            var startDragThread: Thread? = null
            val SHOW_KEY_BOARD_DELAY : Long = 100

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (!isTextEdit()) {
                    return false
                }
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    startTouchTime = System.currentTimeMillis()
                    // The background thread waits out the delay. ACTION_UP interrupts it, and the
                    // InterruptedException then skips the drag.
                    startDragThread = Thread(Runnable {
                        try {
                            Thread.sleep(SHOW_KEY_BOARD_DELAY)
                            // The drag carries empty clip data; the drop position comes from
                            // txtPositionBuffer instead.
                            val data = ClipData.newPlainText("", "")
                            val txtTextLayout = view?.parent as TextViewForDragLayout
                            val touchedX = txtTextLayout.touchedX
                            val touchedY = txtTextLayout.touchedY
                            txtPositionBuffer[0] = touchedX
                            txtPositionBuffer[1] = touchedY
                            // startDragChild touches views, so it is posted back to the UI thread.
                            runOnUiThread {
                                Log.d(TAG,"startDragChild")
                                dragLayout.startDragChild(txtTextLayout, touchedX, touchedY, data, null, 0)
                            }
                        } catch (e: InterruptedException) {
                        }
                    })

                    startDragThread?.start()
                    return true
                } else if (event?.action == MotionEvent.ACTION_UP) {
                    // With a press at 1000 ms, a release at 1080 ms is before 1100 and opens the
                    // editor; a release at 1150 ms finds the drag already started and does nothing
                    // more.
                    if ((startTouchTime + SHOW_KEY_BOARD_DELAY) > System.currentTimeMillis()) {
                        startDragThread?.interrupt()
                        addOrEditText(view!!, true)
                        Log.d(TAG,"showKeyboard")
                    }
                    return true;
                }
                return false
            }
        })


        // In text mode, pinch and rotation on the picture drive the active overlay and the event
        // is consumed; in other modes it returns false and leaves the event to the image view.
        imageViewPreview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!isTextEdit()) {
                    return false
                } else {
                    scaleGesture?.onTouchEvent(event)
                    rotationGesture.onTouchEvent(event)
                    return true
                }
            }
        })
        // Returns true for every event so that it keeps receiving the drag events through to
        // DRAG_ENDED.
        previewLayout.setOnDragListener(object : View.OnDragListener{
            override fun onDrag(v: View, dragEvent: DragEvent?): Boolean {
                val action = dragEvent?.action
                val dragView = dragLayout.dragView
                // Handles each of the expected events.
                when(action) {
                    // While dragging, the original view is hidden and the delete area is shown,
                    // and the dragged view becomes the active one.
                    DragEvent.ACTION_DRAG_STARTED -> {
                        onDragDroped = false
                        dragView.visibility = View.INVISIBLE
                        deleteLayout.visibility = View.VISIBLE
                        hideKeyboard()
                        hideHueView()
                        setActiveView(dragView)
                    }
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        Log.d(TAG,"enter or exit on previewLayout")
                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        Log.d(TAG,"enter or exit on previewLayout")
                    }
                    // x and y are the drop point in previewLayout. The scaled touch offset is
                    // subtracted, then half the size growth is added, because the view scales
                    // around its centre. Example: width 200, scale 1.5, touch offset 50, drop at
                    // 500 gives 500-75=425, plus (300-200)/2=50, so x=475.
                    DragEvent.ACTION_DROP -> {
                        Log.d(TAG,"Dropped on previewLayout")
                        val originalX = dragEvent!!.x - txtPositionBuffer[0] * dragView.getScaleX()
                        val originalY = dragEvent.y - txtPositionBuffer[1] * dragView.getScaleY()
                        val anchorXDiff = (dragView.getWidth() * dragView.getScaleX() - dragView.getWidth()) / 2
                        val anchorYDiff = (dragView.getHeight() * dragView.getScaleY() - dragView.getHeight()) / 2
                        dragView.x = originalX + anchorXDiff
                        dragView.y = originalY + anchorYDiff
                        dragView.visibility = View.VISIBLE
                        onDragDroped = true
                    }
                    // Covers drops on the bottom bar, where the view has already been removed, and
                    // drops outside any target; in either case the delete area is hidden and the
                    // hue picker comes back.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        Log.d(TAG,"Ended on previewLayout")
                        if (!onDragDroped) {
                            // not dropped on the preview: put the view back to the center
                            dragView.x =  (previewLayout.width / 2) - (dragView.width / 2) + 0.0f
                            dragView.y = (previewLayout.height / 2) - (dragView.height / 2) + 0.0f
                            dragView.visibility = View.VISIBLE
                        }
                        deleteLayout.visibility = View.GONE
                        deleteLayoutActive.visibility = View.GONE
                        showHueView()
                    }
                }
                return true
            }
        })
    }

    /**
     * The bottom bar is the delete target. Entering or leaving it toggles the highlight, with a
     * circular reveal from API 21 and a plain visibility switch below that. A drop removes the
     * dragged view.
     */
    private fun setDeleteLayout() {
        bottomBar.setOnDragListener(object : View.OnDragListener {
            override fun onDrag(v: View, dragEvent: DragEvent?): Boolean {
                val action = dragEvent?.action
                val dragView = dragLayout.dragView
                // Handles each of the expected events.
                when(action) {
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        Log.d(TAG,"enter or exit on toolbar")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                            // The reveal is centred at the drag x on the top edge of the bar.
                            showDeleteActiveLayout(true, dragEvent!!.x, 0.0f)
                        } else {
                            deleteLayoutActive.visibility = View.VISIBLE
                        }                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        Log.d(TAG,"enter or exit on toolbar")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                            showDeleteActiveLayout(false, dragEvent!!.x, 0.0f)
                        } else {
                            deleteLayoutActive.visibility = View.GONE
                        }
                    }
                    DragEvent.ACTION_DROP -> {
                        removeViewFromPreviewLayout(dragView)
                        Log.d(TAG,"Dropped on toolbar")
                    }
                }
                return true
            }

        })

    }

    private fun removeViewFromPreviewLayout(view: View){
        previewLayout.removeView(view)
    }
    /**
     * If an animation is still running it is cancelled and nothing new starts. The cancel handler
     * leaves the opposite of the cancelled direction: a cancelled show ends invisible, which is
     * what the following exit asks for. The reveal radius runs between 0 and twice the view's
     * width.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun showDeleteActiveLayout(show: Boolean, centerX: Float, centerY: Float){
        if (deleteLayoutAnimation != null) {
            deleteLayoutAnimation?.cancel()
            deleteLayoutActive.clearAnimation()
            return
        }
        val startRadius = deleteLayoutActive.width.toFloat() * 2.0f
        val endRadius = 0.0f
        val anim = ViewAnimationUtils.createCircularReveal(deleteLayoutActive,centerX.toInt(),centerY.toInt(),if (show) endRadius else startRadius,if (show) startRadius else endRadius)
        deleteLayoutAnimation = anim

        anim.setDuration(mShortAnimationDuration.toLong())

        anim.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator?) {
                Log.d(TAG,"onAnimationStart show: $show")
                if (show) {
                    deleteLayoutActive.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(p0: Animator?) {
                if (!show) {
                    deleteLayoutActive.visibility = View.INVISIBLE
                }
                deleteLayoutAnimation = null
            }

            override fun onAnimationCancel(animator: Animator?) {
                Log.d(TAG,"onAnimationCancel show: $show")
                if (show) {
                    deleteLayoutActive.visibility = View.INVISIBLE
                } else {
                    deleteLayoutActive.visibility = View.VISIBLE
                }
                animator?.removeAllListeners()
                deleteLayoutAnimation = null
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }

        })

        anim.start()
        Log.d(TAG,"startAnimastion show: $show")
    }

    /**
     * Turns the overlay into a square whose side is twice the larger dimension of the measured
     * view, keeping its centre. Text measuring 150x40 gives a 300x300 layout. The centre is read
     * before the resize and re-applied in a post, because the new width only exists after layout.
     * A zero size means the view is not measured yet, so nothing changes.
     */
    private fun setRightTextLayoutSize(view: View, textLayout: TextViewForDragLayout = view.parent as TextViewForDragLayout){
        val layoutX = textLayout.x + textLayout.width / 2
        val layoutY = textLayout.y + textLayout.height / 2
        val edtRadius = if (view.width > view.height) view.width else view.height
        if (edtRadius == 0) {
            return
        }

        val layoutParams = textLayout.layoutParams
        layoutParams.width = (edtRadius * 2.0f).toInt()
        layoutParams.height = (edtRadius * 2.0f).toInt()
        textLayout.layoutParams = layoutParams
        textLayout.post {
            textLayout.x = layoutX - textLayout.width/2
            textLayout.y = layoutY - textLayout.height/2
        }
    }

    /**
     * Hiding sets x to the parent's width, pushing the picker off the right edge; showing resets
     * translationX to 0, which returns it to its laid-out position.
     */
    private fun hideHueView() {
        viewHue.animate().x(previewLayoutParent.width.toFloat()).setDuration(mShortAnimationDuration.toLong()).start()
    }

    private fun showHueView() {
        viewHue.animate().translationX(0.0f).setDuration(mShortAnimationDuration.toLong()).start()
    }

    /**
     * A press is captured only inside the hue view's bounds, given in viewHueParent coordinates;
     * after that, moves and the release are tracked even if the finger leaves it.
     */
    private fun setHueView() {
        viewHueParent.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                when(motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {

                        val rect = Rect(viewHue.left, viewHue.top, viewHue.right, viewHue.bottom)
                        if (rect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                            onHuewViewTouchEvent(motionEvent)
                        }
                        return rect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())
                    }
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                        onHuewViewTouchEvent(motionEvent)
                        return true
                    }
                    else -> return false
                }
            }
        })
    }

    /**
     * Registers this activity as the canvas touch listener so onDrawStart and onDrawEnd are
     * called, then enters draw mode with drawLineLayout selected.
     */
    private fun setDrawing(){
        canvasView.setOnTouchListener(this)
        val drawLayout = findViewById<LinearLayout>(R.id.drawLineLayout)
        startDraw(drawLayout)

    }

    /**
     * Vertical position picks the colour from pixel column 1 of the hue bitmap, offset by 8*scale;
     * a point above the offset gives black, and a row outside the bitmap makes getPixel throw,
     * which gives red. Horizontal position gives the value: 1.0 at the left edge and 0.0 at the
     * right, so x=100 on a 400 wide parent gives 0.75.
     */
    private fun onHuewViewTouchEvent(motionEvent: MotionEvent){
        val drawable = viewHue.drawable
        val bitmap = (drawable as BitmapDrawable).bitmap
        val touchX = motionEvent.x
        val pixelY = (motionEvent.y.toInt() - (8 * scale).toInt())
        val value = (1.0f - touchX / viewHueParent.width).coerceIn(0.0f, 1.0f)
        Log.v(TAG,"onHuewViewTouchEvent y: $pixelY")
        if (pixelY < 0) {
            setColorAndSize(Color.BLACK, value)
        } else {
            try {
                val colorPixel = bitmap.getPixel(1,pixelY)
                setColorAndSize(colorPixel, value)
            } catch ( e: IllegalArgumentException) {
                setColorAndSize(Color.RED, value)
            }
        }
    }

    /**
     * In text mode only the colour is used, and it is set on the active text. In draw mode the
     * value also sets stroke width between 1*scale and 32*scale: scale 2 and value 0.5 give
     * 62*0.5+2 = 33.
     */
    private fun setColorAndSize(colorPixel: Int, value: Float) {
        if (value !in 0.0f..1.0f) {
            throw IllegalArgumentException("Float $value is not allowed")
        }
        if (isTextEdit()) {
            val activeView = getActiveView()
            if (activeView is TextViewForDragLayout) {
                val txtView = activeView.view
                txtView?.setTextColor(colorPixel)
            }
        } else {
            val maxSize : Float = 32.0f * scale
            val minSize : Float = 1.0f * scale
            val canvasSize = generateSize(maxSize, minSize, value)

            canvasViewPreview.setValues(colorPixel, canvasSize)
            canvasView.setPaintStrokeColor(colorPixel)
            canvasView.setPaintStrokeWidth(canvasSize)
        }
    }

    /**
     * Text mode is derived from the toolbar selection, not stored separately.
     */
    fun isTextEdit(): Boolean {
        return textAddLayout.isSelected
    }

    /**
     * Linear interpolation: value 0 returns minSize and value 1 returns maxSize.
     */
    private fun generateSize(maxSize: Float, minSize: Float, value: Float): Float {
        return (maxSize - minSize) * value + minSize
    }

    /**
     * Waits for a layout pass with a non-zero parent width, because loading needs the parent size.
     * The listener removes itself after the first load, using the older method name below Jelly
     * Bean.
     */
    private fun setImageView(){
        previewLayoutParent.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (previewLayoutParent.width != 0) {
                    setImageView(imageViewPreview, phonelixGaleryItem)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        previewLayoutParent.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    } else {
                        previewLayoutParent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })

    }

    /**
     * The progress layout is shown first. A cached bitmap is shown at once; otherwise the file is
     * loaded only if it exists and the parent has a size. If neither applies, nothing is loaded
     * and the progress layout stays visible.
     */
    private fun setImageView(view: ImageView?, phonelixGaleryItem: PhonelixGaleryItem?) {
        progresLayout.visibility = View.VISIBLE
        val startPath = phonelixGaleryItem?.path
        val bitmapId = phonelixGaleryItem?.bitmapId
        Log.v(TAG, "bitmapId is: $bitmapId")
        val ramBitmap: Bitmap? = ramCache.getBitmapFromCache(bitmapId)
        if (ramBitmap != null) {
            onPreBitmapSet(ramBitmap)
            view?.setImageBitmap(ramBitmap)
        } else if ((startPath != null && File(startPath).exists() && previewLayoutParent.width != 0 && previewLayoutParent.height != 0))  {
            loadGaleryPhoto(view, phonelixGaleryItem)
        }
    }

    /**
     * The load runs on the thread pool, sized to the parent; onPostTaskPreBitmapSet resizes the
     * views before the bitmap is shown.
     */
    private fun loadGaleryPhoto(view: ImageView?, item: PhonelixGaleryItem?) {
        val thread = object : LoadPhotoToEditTask(this, ramCache, view, previewLayoutParent.width, previewLayoutParent.height, item){
            override fun onEnd(removeLoadingHolders: Boolean) {

            }

            override fun onPostTaskPreBitmapSet(bitmap: Bitmap) {
                onPreBitmapSet(bitmap)
            }

            override fun onRemoveLoadingHolder() {

            }
        }
        thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Fits the bitmap's aspect ratio to the parent: a landscape bitmap takes the full width,
     * anything else the full height. A 1080x1500 parent with a 4000x3000 bitmap gives 1080x810;
     * with a 2000x4000 bitmap it gives 750x1500.
     */
    fun onPreBitmapSet(preBitmap: Bitmap){
        val bitmapWidth = (preBitmap.getWidth()).toFloat()
        val bitmapHeight = (preBitmap.getHeight()).toFloat()

        var viewWidth = 0
        var viewHeight = 0
        if (bitmapWidth > bitmapHeight) {
            viewWidth = previewLayoutParent.width
            viewHeight = (viewWidth * (bitmapHeight / bitmapWidth)).toInt()
        } else {
            viewHeight = previewLayoutParent.height
            viewWidth = (viewHeight * (bitmapWidth / bitmapHeight)).toInt()
        }
        val imageParamaetrs = imageViewPreview.layoutParams
        imageParamaetrs.width = viewWidth
        imageParamaetrs.height = viewHeight

        imageViewPreview.layoutParams = imageParamaetrs

        // previewLayout, which holds the overlays and is what gets saved, is given the same size
        // as the image, so overlay positions line up with the picture.
        val layoutParams = previewLayout.layoutParams
        layoutParams.width = viewWidth
        layoutParams.height = viewHeight
        previewLayout.layoutParams = layoutParams

        progresLayout.visibility = View.GONE
        // The canvas is cleared after the resize has been laid out.
        imageViewPreview.post { findViewById<CanvasView>(R.id.canvasView).clear() }
    }

    private fun stopDraw(){
        drawingToolsLayout.visibility = View.INVISIBLE
        findViewById<CanvasView>(R.id.canvasView).setMode(CanvasView.Mode.NONE)
    }

    /**
     * The draw tools and hue picker are hidden in a post, because hideHueView needs the parent's
     * width after layout. Unlike showPreview, this does not enable zooming.
     */
    fun preShowPreview() {
        viewHue.post {
            stopDraw()
            hideHueView()
        }
        val previewLayout = findViewById<LinearLayout>(R.id.previewImageViewLayout)
        setSelected(previewLayout)
    }

    fun showPreview(v: View = findViewById(R.id.previewImageViewLayout)){
        stopDraw()
        hideHueView()
        setSelected(v)
        enableZooming()
    }

    fun startDraw(v: View) {
        showHueView()
        drawingToolsLayout.visibility = View.VISIBLE
        findViewById<CanvasView>(R.id.canvasView).setMode(CanvasView.Mode.DRAW)
        setSelected(v)
    }

    /**
     * Opens the editor for a new text when no overlay is active, or when the text button is tapped
     * while already in text mode; otherwise it only switches to text mode.
     */
    fun startText(v: View) {
        stopDraw()
        if (getActiveView() == null || v.isSelected) {
            addOrEditText()
        }
        setSelected(v)
    }

    /**
     * For an existing text view, the view is hidden while its text and colour are copied into the
     * editor; a new text starts empty and white.
     */
    fun addOrEditText(view: View? = null, isAlreadySelected: Boolean = false){
        if (isAlreadySelected) {
            txtEditingView = (view as TextView)
            txtEditingView?.visibility = View.INVISIBLE
            txtTextEdit.setTextColor(txtEditingView!!.currentTextColor)
            txtTextEdit.setText(txtEditingView?.text)
        } else {
            txtTextEdit.setTextColor(Color.WHITE)
            txtTextEdit.setText("")
        }
        startEdit()
    }

    private fun startEdit() {
        stopDraw()
        txtTextEditLayout.visibility = View.VISIBLE
        emojiFrameLayout.visibility = View.INVISIBLE
        showKeyboard(txtTextEdit)
    }
    /**
     * Exactly one mode layout ends up selected. Zooming is disabled on every switch, and only
     * showPreview turns it back on.
     */
    private fun setSelected(v: View){
        (previewImageViewLayout).isSelected = false
        disableZooming()
        (drawLineLayout).isSelected = false
        (textAddLayout).isSelected = false
        v.isSelected = true
    }

    /**
     * Resets the zoom with an animation before disabling it; a NullPointerException is only
     * logged.
     */
    private fun disableZooming() {
        try {
            imageViewPreview.animaResetZoom()
            imageViewPreview.disableZooming()
        } catch (e: NullPointerException) {
            Log.w(TAG, "disableZooming error")
        }
    }

    private fun enableZooming() {
        // Zoom is allowed only when the canvas has no undo history and previewLayout has exactly
        // two children, a count that adding any text overlay raises.
        if (!canvasView.canUndo() && previewLayout.childCount == 2) {
            imageViewPreview.enableZooming()
        } else {
            Log.d(TAG, "enableZooming error: zoom cannot be enable")
        }
    }

    /**
     * Does nothing when the intent gave no path.
     */
    fun cropImage(v: View){
        val path = firstEditedPath
        if (path != null) {
            cropImage(path)
        }
    }

    /**
     * The previous crop rectangle and rotation are passed as the starting state, and a square crop
     * is requested.
     */
    fun cropImage(path: String){
        val intent = Intent(this, CropImageActivty::class.java)
        intent.putExtra("initRectKey",cropedRect)
        intent.putExtra("initRotationKey", cropRotation)
        intent.putExtra("squareCropKey", true)
        intent.data = Uri.fromFile(File(path))
        startActivityForResult(intent, cropImagerResultCode)
    }

    /**
     * Renders previewLayout for the current item in the background behind a progress dialog; a
     * null result shows an error toast and keeps the screen open.
     */
    fun sendImage(v: View) {
        val task = object : SaveEditImageTask(this, previewLayout) {

            override fun onPreExecute() {
                setProgresDialog(getString(R.string.waiting_please))
                progressDialog.show()
            }

            override fun onPostExecute(result: PhonelixGaleryItem?) {
                super.onPostExecute(result)

                progressDialog.dismiss()

                if (result != null) {
                    onBitmapSaved(result)
                } else {
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
                }
            }
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,phonelixGaleryItem)

    }

    /**
     * Returns the saved item as a one-element list together with the message text.
     */
    private fun onBitmapSaved(phonelixGaleryItem: PhonelixGaleryItem){
        setResult(Activity.RESULT_OK,PhonelixGaleryActivity.createResultIntnt(arrayListOf(phonelixGaleryItem),findViewById<EmojiconEditText>(R.id.editTextMsg).text.toString()))
        supportFinishAfterTransition()
    }

    /**
     * Undoes the last stroke on the canvas.
     */
    fun deleteDrawHistory(v: View) {
        findViewById<CanvasView>(R.id.canvasView).undo()
    }

    /**
     * The hue picker is hidden while a stroke is drawn and shown again when it ends.
     */
    override fun onDrawStart() {
            hideHueView()
    }

    override fun onDrawEnd() {
        showHueView()
    }

    /**
     * Rotation goes to the inner view and translation to the drag layout. The angle is negated, so
     * a saved rotation of 30 and an angle of 10 give 20.
     */
    override fun onRotation(angle: Float, dx: Float, dy: Float) {
        val view = getActiveView()
        view?.getView()?.rotation = (saveRotation) + (-angle)
        val pointX = savedPosition.x + dx
        val pointY = savedPosition.y + dy
        view?.x = pointX
        view?.y = pointY

    }

    /**
     * Captures the starting state that onRotation adds to; nothing is captured when no overlay is
     * active.
     */
    override fun onRotaionStart() {
        val view = getActiveView()
        if (view != null) {
            saveRotation = view.getView().rotation
            savedPosition = Point(view.x.toInt(), view.y.toInt())
        }
    }

    private fun getActiveViewChild() : View? {
        val activeViewParent = getActiveView()
        return activeViewParent?.getView()
    }
    /**
     * Returns the first selected child of previewLayout, or null and a warning log when none is
     * selected.
     */
    private fun getActiveView(): ForDragLayout<*>? {
        val childs = getAllView()
        return childs.firstOrNull { it.isSelected } as (ForDragLayout<*>)? ?: run {
            Log.w(TAG,"no view is selected")
            return null
        }

    }

    /**
     * Deselects every child of previewLayout before selecting the given one; the default null just
     * clears the selection.
     */
    private fun setActiveView(view: View? = null) {
        val childs = getAllView()
        childs.forEach {
            it.isSelected = false
        }
        view?.isSelected = true
    }

    /**
     * Copies the children into a new list, so callers can iterate it while previewLayout changes.
     */
    private fun getAllView() : ArrayList<View> {
        val childsCount = previewLayout.childCount
        val arr = arrayListOf<View>()
        for (i in 0 until childsCount) {
            arr.add(previewLayout.getChildAt(i))
        }
        return arr
    }

}
