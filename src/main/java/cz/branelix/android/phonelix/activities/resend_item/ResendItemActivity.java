/*
 * Lets a signed-in user pass shared content, or an existing chat record, on to contacts, building
 * on the contact-picking activity it extends. onCreate closes the screen when no account exists,
 * then reads the launching intent to fill the message box, a file Uri and file type, or a subject
 * built from a chat record. The communicator methods expose these values, together with the sent
 * and in-progress id lists kept here, which are handed out as the same list objects each time. An
 * emoji panel and the soft keyboard take turns below the message box, each closing the other.
 */
package cz.branelix.android.phonelix.activities.resend_item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendPagerAdapter;
import cz.branelix.android.phonelix.activities.resend_item.fragments.GlobalUsersResendItemFragment;
import cz.branelix.android.phonelix.activities.resend_item.fragments.ResendFragmentComunicator;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.custom_view.keyboard.KeyBoardOpenListener;
import cz.branelix.android.phonelix.emotikons.EmojiconsFrameLayout;
import cz.branelix.android.phonelix.emotikons.OnEmojiconBackspaceClickedListener;
import cz.branelix.android.phonelix.emotikons.OnEmojiconClickedListener;
import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public class ResendItemActivity extends SelectContactActivity
        implements ResendFragmentComunicator {

    private static final String TAG = "ResendItemActivity";

    /**
     * Intent action for passing on an existing message; the ChatRecord is read from the extras
     * under CHAT_RECORD_KEY.
     */
    public static final String RESEND_RECORD_ACTION = "resendRecordAction";
    public static final String CHAT_RECORD_KEY = "data";

    private EditText msgText;
    private ImageView imgSmile;

    private EmojiconsFrameLayout emojiconsFrameLayout;
    private KeyBoardOpenListener keyBoardOpenListener;

    /**
     * Null means a text-only send; isAsFileSend returns true only once an incoming share has set a
     * Uri here.
     */
    private Uri pathToFile = null;
    /**
     * Stays 0 unless a share sets it to the picture value (101) or the generic file value (102).
     */
    private int fileType = 0;
    /**
     * Stays null unless a resent chat record yields a subject without createSubject throwing.
     */
    private String subjectToSend;

    private View sendLayout;

    /**
     * Ids whose send has finished; getSendsIds returns this list itself, so changes made through
     * it land here.
     */
    private ArrayList<String> sendIds = new ArrayList<>();
    /**
     * Ids whose send is still running; getSendingIds returns this same list object.
     */
    private ArrayList<String> sendingsIds = new ArrayList<>();

    private PhonelixChatManager phonelixChatManager;

    /**
     * Shows a long toast when no account is stored, and returns whether one exists.
     */
    private boolean checkIfUserExists(){
        boolean userExist = PhonelixAcountService.accountExist(this);

        if (!userExist){
            Toast.makeText(this, R.string.unaviable_right_now_noone_user_loginned, Toast.LENGTH_LONG).show();
        }

        return userExist;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when the panel is
        // already hidden.
        if (emojiconsFrameLayout.isShowing()){
            dismisEmojiPopUpMenu();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finishing skips the chat manager, the toolbar and the intent
        // parsing when there is no account.
        if (!checkIfUserExists()){
            supportFinishAfterTransition();
            return;
        }

        phonelixChatManager = new PhonelixChatManager(this);

        setTopToolbar();
        // Fills msgText and the file and subject fields that the send getters return later.
        checkIncomingTextItent();

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_resend_item);
    }

    @Override
    public void getView() {
        super.getView();
        sendLayout = findViewById(R.id.sendLayout);
        msgText = (EditText)findViewById(com.phonelix.android.R.id.editTextMsg);
        imgSmile = (ImageView)findViewById(com.phonelix.android.R.id.imgSmile);

        emojiconsFrameLayout = (EmojiconsFrameLayout)findViewById(com.phonelix.android.R.id.emojiFrameLayout);
    }

    @Override
    public void setView() {
        super.setView();
        setEmojiPopMenu();
        setOnKeyBoardOpenListener();

    }

    private void setEmojiPopMenu(){

        emojiconsFrameLayout.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (msgText == null || emojicon == null) {
                    return;
                }

                // A negative selection start means the field has no cursor, so the emoji is
                // appended instead.
                int start = msgText.getSelectionStart();
                int end = msgText.getSelectionEnd();
                if (start < 0) {
                    msgText.append(emojicon.getEmoji());
                } else {
                    // min and max cover a backwards selection: start 5 and end 2 both replace
                    // characters 2 to 5 with the emoji.
                    msgText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });

        emojiconsFrameLayout.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event makes the field delete exactly as a soft-keyboard
                // backspace would, including removing a whole emoji.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                msgText.dispatchKeyEvent(event);
            }
        });

        emojiconsFrameLayout.setView(this, false);


        imgSmile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smile button toggles: it opens the panel when hidden, otherwise it brings
                // the keyboard back.
                if (!emojiconsFrameLayout.isShowing()){
                    openEmojiPopUpMenu();

                }else {
                    showKeyboard(msgText);
                }
            }
        });
    }

    private void openEmojiPopUpMenu(){
        imgSmile.setSelected(true);

        // With the keyboard up, the listener is told an emoji panel was requested and the keyboard
        // is hidden; onKeyboardClose then calls this method again when its flag is true.
        if (keyBoardOpenListener.isKeyboardOpen()) {
            keyBoardOpenListener.showEmoji();
            hideKeyboard();

        }else {
            emojiconsFrameLayout.showAtBottom();
        }
    }

    private void dismisEmojiPopUpMenu(){
        imgSmile.setSelected(false);
        emojiconsFrameLayout.dismiss();
    }


    private void setOnKeyBoardOpenListener(){

        keyBoardOpenListener = new KeyBoardOpenListener(this, findViewById(com.phonelix.android.R.id.rootLayout)) {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // Opening the keyboard closes the panel, so the two never show together.
                if (emojiconsFrameLayout.isShowing()){
                    dismisEmojiPopUpMenu();
                }
            }

            @Override
            public void onKeyboardClose(boolean emoji) {
                if (emoji){
                    openEmojiPopUpMenu();
                }
            }
        };
    }

    private void setTopToolbar(){
        LinearLayout menuContainer = (LinearLayout) findViewById(com.phonelix.android.R.id.tool_bar_menu_container);
        menuContainer.setWeightSum(4f);
        localContact.setVisibility(View.GONE);
    }

    @Override
    public void initAdapter() {
        pagerViewAdapter = new ResendPagerAdapter(getSupportFragmentManager(), true, this);
    }

    @Override
    public void onToolbarItemSelected(int id) {
        // Tab 0 shows the app's contacts and tab 1 shows world users; any other id is ignored.
        switch (id){
            case 0:
                resetAllSelect();
                onPhonelixContactSelected();

                break;
            case 1:
                resetAllSelect();
                onWorldContactsSelected();
                break;
        }
    }

    @Override
    public void setPagerViewPosition(int position) {
        // Page 2 is folded onto position 1, so 2 becomes 1 while 0 and 1 pass through unchanged.
        super.setPagerViewPosition(position == 2 ? 1 : position);
    }


    @Override
    public int getCurrentSelectedItem() {
        if (phonelixContact.isSelected()){
            return 0;

        }else if (world.isSelected()){
            return 1;

        }else {
            // Throws when neither tab is selected, so callers must run only after a tab has been
            // chosen.
            throw new IllegalStateException("Nothing is selected");
        }
    }

    private void checkIncomingTextItent(){
        try {
            Intent intent = getIntent();

            // A missing action throws NullPointerException here, which the catch below only logs;
            // the two actions differ, so at most one handler runs.
            if (intent.getAction().equals(Intent.ACTION_SEND)){
                onActionSend(intent);
            }
            if (intent.getAction().equals(RESEND_RECORD_ACTION)){
                onResendRecordAction(intent);
            }

        }catch (NullPointerException e){
            Log.d(TAG, "checkIncomingTextItent error", e);
        }
    }

    private void onActionSend(Intent intent){
        String type = intent.getType();
        // A null MIME type also throws into the caller's catch. For example, "application/pdf"
        // misses the text, image and video checks and ends as a generic file (102).
        if (type.equals("text/plain")){
            String textToSend = intent.getExtras().getString(Intent.EXTRA_TEXT);
            Log.d(TAG, "textTo send is: " + textToSend);
            msgText.setText(textToSend);

        }else if (type.contains("image/")){
            pathToFile = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // picture file type
            fileType = 101;
            Log.d(TAG, "path of file to send is: " + pathToFile);

        }else if (type.contains("video/")){
            Toast.makeText(this, R.string.video_sending_is_not_posible, Toast.LENGTH_LONG).show();
            // The screen closes, and pathToFile and fileType keep their defaults.
            supportFinishAfterTransition();

        }else {
            pathToFile = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // generic file type
            fileType = 102;
            Log.d(TAG, "path of file to send is: " + pathToFile);
        }
    }

    private void onResendRecordAction(Intent intent){
        // Missing extras throw NullPointerException, which checkIncomingTextItent catches.
        ChatRecord chatRecord = intent.getExtras().getParcelable(CHAT_RECORD_KEY);

        if (chatRecord != null){
            String body = chatRecord.getBody();

            try {
                // If createSubject throws, subjectToSend stays null, yet the record's body is
                // still placed in the message box.
                subjectToSend = PhonelixChatFileParams.createSubject(chatRecord);

            } catch (IllegalArgumentException e) {
                Log.i(TAG, "onResendRecordAction error", e);
            }

            msgText.setText(body);
        }
    }

    @Override
    public boolean isAsFileSend() {
        return pathToFile != null;
    }

    @Override
    public Uri getUriOfFile() {
        return pathToFile;
    }

    @Override
    public int getFileType() {
        return fileType;
    }

    @Override
    public String getTextToSend() {
        return msgText.getText().toString();
    }

    @Override
    public String getSubjectToSend() {
        return subjectToSend;
    }

    @Override
    public void refreshOthers() {
        // Every page except the visible one is told to redraw its list, so a send started on one
        // page shows on the others.
        int currentItem = viewPager.getCurrentItem();
        for (int i = 0; i < pagerViewAdapter.getCount(); i++){
            if (i != currentItem){
                try {
                    SearchableFragment fragment = pagerViewAdapter.getFragment(i);

                    if (fragment instanceof GlobalUsersResendItemFragment){
                        ((GlobalUsersResendItemFragment)fragment).getAdapter().notifyDataSetChanged();

                    }else if (fragment instanceof ContactsFragment){
                        ((ContactsFragment) fragment).getListAdapter().notifyDataSetChanged();
                    }
                } catch (NullPointerException e){
                    // A page whose fragment or adapter does not exist yet is skipped after
                    // logging.
                    Log.d(TAG, "refreshOthers error");
                }
            }
        }
    }

    @Override
    public ArrayList<String> getSendsIds() {
        return sendIds;
    }

    @Override
    public ArrayList<String> getSendingIds() {
        return sendingsIds;
    }
}
