/*
 * Lets the user pick gallery items from two tabbed fragments, or one item from a zoomed slide show
 * together with a typed message, and returns them to the calling screen as a result intent. The
 * fragments call back through PhonelixGaleryComunicator to update the floating send counter, open
 * an album, and build or show the slide show. An OK result from the album detail or edit screens
 * is passed on unchanged as this activity's own result. Whether slideShowZoomAnimation is showing
 * decides what the back button and the counter button do. onCreate must run setContenctView,
 * getView and setView in that order, because each step uses what the one before it set up.
 */
package cz.branelix.android.phonelix.activities.galery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.albumdetail.AlbumDetailActivity;
import cz.branelix.android.phonelix.activities.galery.edit.EditImagesActivity;
import cz.branelix.android.phonelix.activities.galery.fragment.AlbumsPhotoFragment;
import cz.branelix.android.phonelix.activities.galery.fragment.AllPhotosFragment;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryAlbum;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.custom_view.expandedphoto.SlideShowZoomAnimation;
import cz.branelix.android.phonelix.custom_view.flout_action_button.CounterFab;
import cz.branelix.android.phonelix.custom_view.keyboard.KeyBoardOpenListener;
import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowPagerAdapter;
import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowPagerChangeListener;
import cz.branelix.android.phonelix.emotikons.EmojiconsFrameLayout;
import cz.branelix.android.phonelix.emotikons.OnEmojiconBackspaceClickedListener;
import cz.branelix.android.phonelix.emotikons.OnEmojiconClickedListener;
import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.other.Log;

import java.io.IOException;
import java.util.ArrayList;

public class PhonelixGaleryActivity extends PhonelixActivty implements PhonelixGaleryComunicator {

    //<editor-fold desc="static field">
    public static final String GALERY_RESULT = "galeryResult";
    public static final String USER_MSG_RESULT = "userMessageResult";
    private static final String TAG = "PhonelixGaleryActivity";

    /**
     * Request codes for the two child screens; onActivityResult treats both the same way.
     */
    private static final int ALBUM_DETAIL_RESULT_CODE = 1;
    private static final int EDIT_PICTURE_RESULT_CODE = 2;
    /**
     * The starting intent must carry this extra; getName reads it to build the title, and
     * getExtras returns null on an intent with no extras at all.
     */
    public static final String NAME_KEY = "nameKey";
    //</editor-fold>

    //<editor-fold desc="field">
    private SlideShowZoomAnimation slideShowZoomAnimation;


    //<editor-fold des="view">
    //region zoom view
    private View sendLayout;
    private View rootLayout;

    private View appBar;
    private View editVector;

    private EditText msgText;
    private ImageView imgSend;
    private ImageView imgSmile;

    private EmojiconsFrameLayout emojiconsFrameLayout;
    private KeyBoardOpenListener keyBoardOpenListener;
    //endregion zoom view


    private ViewPager galeryPagerView;
    private ViewPager slideShowPagerView;
    private TabLayout tabLayout;


    protected CounterFab sendItemsCounterFab;
    //</editor-fold>

    //<editor-fold desc="adapter">
    private PhonelixGaleryPagerAdapter pagerAdapter;
    private SlideShowPagerAdapter slideShowPagerAdapter;
    //</editor-fold>

    private RecyclerView.LayoutManager layoutManager;

    //</editor-fold>
    //<editor-fold desc="override">

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from these two screens are forwarded, and the child's intent becomes
        // this activity's result as it is; a cancelled child leaves the gallery open.
        if (resultCode == RESULT_OK && (requestCode == ALBUM_DETAIL_RESULT_CODE || requestCode == EDIT_PICTURE_RESULT_CODE)) {
            finishWithResult(data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContenctView();
        getView();
        setView();
    }
    //</editor-fold>

    //<editor-fold desc="set content view">
    public void setContenctView() {
        setContentView(R.layout.activity_galery);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel, then the slide show, and only when neither was open
        // does it leave the activity.
        if (emojiconsFrameLayout.isShowing()) {
            dismisEmojiPopUpMenu();
        } else if (!hideSlideShow()) {
            super.onBackPressed();
        }
    }

    //</editor-fold>

    //<editor-fold desc="get layout">
    @CallSuper
    protected void getView() {
        sendLayout = findViewById(R.id.sendLayout);
        rootLayout = findViewById(com.phonelix.android.R.id.rootLayout);
        appBar = findViewById(R.id.appBarLayout);
        editVector = (View) findViewById(R.id.editVector);

        galeryPagerView = (ViewPager) findViewById(R.id.galeryPagerView);
        slideShowPagerView = (ViewPager) findViewById(R.id.slideShowViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        sendItemsCounterFab = (CounterFab) findViewById(R.id.sendItems);

        msgText = (EditText) findViewById(com.phonelix.android.R.id.editTextMsg);
        imgSend = (ImageView) findViewById(R.id.imgSend);
        imgSmile = (ImageView) findViewById(com.phonelix.android.R.id.imgSmile);
        emojiconsFrameLayout = (EmojiconsFrameLayout) findViewById(com.phonelix.android.R.id.emojiFrameLayout);

    }
    //</editor-fold>

    //<editor-fold desc="set view">
    public void setView() {
        setToolbar();
        setGaleryPagerView();
        setTabsLayout();
        setZoomView();
    }

    @Override
    public void setToolbar() {
        super.setToolbar();
        // Puts the recipient name from NAME_KEY into the send_to_user_x format string.
        setTitle(String.format(getString(R.string.send_to_user_x), getName()));
    }

    private String getName() {
        return getIntent().getExtras().getString(NAME_KEY);
    }

    protected void setGaleryPagerView() {
        pagerAdapter = new PhonelixGaleryPagerAdapter(getSupportFragmentManager());
        // Tab order matters: index 0 is all photos and index 1 is albums, and onPageSelected
        // relies on index 0.
        pagerAdapter.addFragment(new AllPhotosFragment(), getString(R.string.galerie));
        pagerAdapter.addFragment(new AlbumsPhotoFragment(), getString(R.string.albums));
        galeryPagerView.setAdapter(pagerAdapter);

        galeryPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The counter shows only on the first tab and only when it has a selection; for
                // example, swiping to the albums tab hides it even when photos are checked, and
                // swiping back shows it again.
                boolean showCounter = position == 0 && pagerAdapter.getFragment(position).getSelectedData().size() > 0;
                showSendItemCounterFab(showCounter);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="message view">
    //<editor-fold desc="zoom view">
    protected void setZoomView() {
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendDataFromSlideShow();
            }
        });
        setEmojiPopMenu();
        setOnKeyBoardOpenListener();
    }

    private void setEmojiPopMenu() {
        emojiconsFrameLayout.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (msgText == null || emojicon == null) {
                    return;
                }
                // The selection ends can be reversed when the user selects backwards, hence
                // min/max; a negative start means there is no cursor, so the emoji is appended
                // instead of replacing the selected text.
                int start = msgText.getSelectionStart();
                int end = msgText.getSelectionEnd();
                if (start < 0) {
                    msgText.append(emojicon.getEmoji());
                } else {
                    msgText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });
        emojiconsFrameLayout.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key press lets the EditText delete the selection or the
                // character before the cursor through its normal key handling, as a soft keyboard
                // backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                msgText.dispatchKeyEvent(event);
            }
        });
        emojiconsFrameLayout.setView(this, false);
        imgSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smile icon toggles the input: it opens the panel, or shows the keyboard,
                // whose onKeyboardOpen callback then dismisses the panel.
                if (!emojiconsFrameLayout.isShowing()) {
                    openEmojiPopUpMenu();
                } else {
                    showKeyboard(msgText);
                }
            }
        });
    }

    private void openEmojiPopUpMenu() {
        imgSmile.setSelected(true);
        // With the keyboard open, the panel is not shown at once: the listener is told through
        // showEmoji and the keyboard is hidden, then onKeyboardClose with a true flag calls this
        // method again, which now takes the else branch.
        if (keyBoardOpenListener.isKeyboardOpen()) {
            keyBoardOpenListener.showEmoji();
            hideKeyboard();
        } else {
            emojiconsFrameLayout.showAtBottom();
        }
    }

    private void dismisEmojiPopUpMenu() {
        imgSmile.setSelected(false);
        emojiconsFrameLayout.dismiss();
    }


    private void setOnKeyBoardOpenListener() {
        // Watches the root layout so the keyboard and the emoji panel are never shown together.
        keyBoardOpenListener = new KeyBoardOpenListener(this, findViewById(com.phonelix.android.R.id.rootLayout)) {
            @Override
            public void onKeyboardOpen(int heightKeyboard) {
                if (emojiconsFrameLayout.isShowing()) {
                    dismisEmojiPopUpMenu();
                }
            }

            @Override
            public void onKeyboardClose(boolean showEmoji) {
                if (showEmoji) {
                    openEmojiPopUpMenu();
                }
            }
        };
    }
    //</editor-fold>


    public void setTabsLayout() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.phonelixBlue), Color.BLACK);
        tabLayout.setupWithViewPager(galeryPagerView);

    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Send data">
    private void onSendDataFromSlideShow() {
        ArrayList<PhonelixGaleryItem> currentData = getCurrentData();
        ArrayList<PhonelixGaleryItem> data = new ArrayList<>();
        // The slide show page index is used as an index into the current tab's data, so the slide
        // show must be showing that same list; only this one item is sent, with the typed message.
        data.add(currentData.get(slideShowPagerView.getCurrentItem()));
        onSendData(data, msgText.getText().toString());
    }

    public void onSendData(ArrayList<PhonelixGaleryItem> data) {
        finishWithResult(createResultIntnt(data, null));
    }

    public void onSendData(ArrayList<PhonelixGaleryItem> data, String msg) {
        finishWithResult(createResultIntnt(data, msg));
    }

    /**
     * Both extras are always put, and msg may be null; being static, other code can build a result
     * of the same shape.
     */
    public static Intent createResultIntnt(ArrayList<PhonelixGaleryItem> data, @Nullable String msg) {
        Intent output = new Intent();
        output.putExtra(GALERY_RESULT, data);
        output.putExtra(USER_MSG_RESULT, msg);
        return output;
    }

    private void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        // Finishes after any shared element exit transition instead of at once.
        supportFinishAfterTransition();
    }
    //</editor-fold>

    //<editor-fold desc="SendItemCounterFab">

    @Override
    public void setCounterFab(ArrayList<PhonelixGaleryItem> selectedData) {
        // Fragments call this whenever their selection changes. The listener decides at click
        // time, so the same button sends the visible slide show item while the slide show is open
        // and the tab's whole selection otherwise.
        boolean isCheck = selectedData.size() > 0;
        showSendItemCounterFab(isCheck);
        sendItemsCounterFab.setCount(selectedData.size());
        sendItemsCounterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSlideShowVisible()) {
                    onSendDataFromSlideShow();
                } else {
                    onSendItemCounterFabClick();
                }
            }
        });
    }

    private void showSendItemCounterFab(boolean isCheck) {
        if (!isCheck) {
            sendItemsCounterFab.hide();
        } else {
            sendItemsCounterFab.show();
        }
    }

    public void onSendItemCounterFabClick() {
        // Sends the selection of whichever tab is current, without a message.
        ArrayList<PhonelixGaleryItem> selectedData = pagerAdapter.getFragment(galeryPagerView.getCurrentItem()).getSelectedData();
        onSendData(selectedData);
    }

    public ArrayList<PhonelixGaleryItem> getCurrentData() {
        return pagerAdapter.getFragment(galeryPagerView.getCurrentItem()).getData();
    }
    //</editor-fold>

    //<editor-fold desc="Show Album Detil">
    @Override
    public void startAlbum(PhonelixGaleryAlbum album) {
        Intent intent = new Intent(this, AlbumDetailActivity.class);
        intent.putExtra("albumNameKey", album.getTitle());
        intent.putExtra("albumIdKey", album.getId());
        startActivityForResult(intent, ALBUM_DETAIL_RESULT_CODE);
    }
    //</editor-fold>


    //<editor-fold desc="SlideShow">

    @Override
    public void setSlideShowPagerView(ArrayList<PhonelixGaleryItem> data, RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A new adapter is built from the list the fragment passes in, replacing any previous one.
        slideShowPagerAdapter = new SlideShowPagerAdapter(getSupportFragmentManager(), data);
        slideShowPagerView.setAdapter(slideShowPagerAdapter);
        slideShowPagerView.addOnPageChangeListener(new SlideShowPagerChangeListener(slideShowPagerAdapter) {

            @Override
            public void showItems(boolean visible) {
                // Control visibility changes from paging are applied only while the slide show is
                // actually showing.
                if (isSlideShowVisible()) {
                    enableSlideShowItems(visible);
                }
            }
        });
    }

    private void enableSlideShowItems(boolean visible) {
        // When visible is false, the edit icon is removed from layout and the message field and
        // both buttons stop taking input.
        editVector.setVisibility(visible ? View.VISIBLE : View.GONE);
        msgText.setEnabled(visible);
        imgSend.setEnabled(visible);
        imgSmile.setEnabled(visible);
    }

    public void slideShowBackClick(View view) {
        hideSlideShow();
    }

    public void slideShowEditClick(View view) {
        Intent intent = new Intent(this, EditImagesActivity.class);
        // The edit screen gets the item under the current slide show page and the typed text; its
        // OK result comes back through onActivityResult and ends this activity.
        PhonelixGaleryItem phonelixGaleryItem = getCurrentData().get(slideShowPagerView.getCurrentItem());
        intent.putExtra(EditImagesActivity.EditImageActivityObject.getGALERY_ITEM_KEY(), phonelixGaleryItem);
        intent.putExtra(EditImagesActivity.EditImageActivityObject.getINPUT_TEXT(), msgText.getText().toString());
        startActivityForResult(intent, EDIT_PICTURE_RESULT_CODE);
    }

    //<editor-fold desc="nakresleno show zoom animation PhonelixGaleryActivity">
    //<editor-fold desc="show zoom iamge vieww">
    @Override
    public void showSlideShow(View view, int position, PhonelixGaleryItem itemPath) {
        View layout = findViewById(R.id.slideShowDetailLayout);
        // The animation is built for the tapped position; the controls are re-enabled first in
        // case an earlier showItems(false) left them disabled.
        slideShowZoomAnimation = SlideShowZoomAnimation.getInstance(this, rootLayout, appBar,
                sendLayout, slideShowPagerView, slideShowPagerAdapter, layout, position);
        try {
            enableSlideShowItems(true);
            slideShowZoomAnimation.zoomImageFromThumborThrow(view, itemPath.getPath());
        } catch (IOException e) {
            Log.e(TAG, "showSlideShow error", e);
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    private boolean hideSlideShow() {
        // Returns whether a slide show was hidden, so onBackPressed knows whether the press was
        // used up.
        final boolean isHide = isSlideShowVisible();
        if (isHide) {
            slideShowZoomAnimation.hideView();
        }
        return isHide;
    }

    private boolean isSlideShowVisible() {
        return slideShowZoomAnimation != null && slideShowZoomAnimation.isShowed;
    }
    //</editor-fold>
    //</editor-fold>

    //</editor-fold>
}
