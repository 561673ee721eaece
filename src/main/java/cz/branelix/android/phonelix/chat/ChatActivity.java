package cz.branelix.android.phonelix.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.SmackUploadFile;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.cam.CameraActivity;
import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryActivity;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.location.send.SendLocationActivity;
import cz.branelix.android.phonelix.activities.resend_item.ResendItemActivity;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.chat.background.PhonelixChatListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatRecordCreator;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.chat.background.SmsChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixFileTransfer;
import cz.branelix.android.phonelix.chat.background.load_data.LoadChatMessegesComunicator;
import cz.branelix.android.phonelix.chat.background.offline.SendWaitingMessagesService;
import cz.branelix.android.phonelix.chat.background.load_data.LoadMessages;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.chat.photo.ImageCompress;
import cz.branelix.android.phonelix.chat.behivator.ChatActivityBehivatorManager;
import cz.branelix.android.phonelix.chat.slideshow.ChatImageItem;
import cz.branelix.android.phonelix.chat.slideshow.ChatSlideShowFragmentComunicator;
import cz.branelix.android.phonelix.chat.slideshow.ChatSlideShowPagerAdapter;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.chat_voice_record.ChatRecordComunicator;
import cz.branelix.android.phonelix.custom_view.chat_voice_record.ChatRecordView;
import cz.branelix.android.phonelix.custom_view.expandedphoto.SlideShowZoomAnimation;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.emotikons.EmojiconEditText;
import cz.branelix.android.phonelix.emotikons.EmojiconsFrameLayout;
import cz.branelix.android.phonelix.emotikons.OnEmojiconBackspaceClickedListener;
import cz.branelix.android.phonelix.emotikons.OnEmojiconClickedListener;
import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.PhonelixPermision;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The 1:1 chat screen (extras email, name, number, threadid): the thread's messages, a text field
 * with the emoji keyboard, and the options to send a file, a voice message, a location or a
 * contact card. A chat whose address is a phone number goes out as SMS through the server.
 */
public class ChatActivity extends PhonelixActivty implements PhonelixChatListener, LoadChatMessegesComunicator,
        ChatRecycleAdapterListener, MessegaOptionDialog.OnMsgOptionDialogItemSelected, ChatRecordComunicator,
        UserStatusChangeListeners, ChatSlideShowFragmentComunicator {

    private static final String TAG = "ChatActivity";
    public static final int FILE_RESULT = 11;
    public static final int LOCATION_RESULT = 12;
    public static final int CONTACT_RESULT = 13;
    public static final int GALERY_RESULT = 14;
    private static final int NO_THREAD = -54000;

    protected String email;
    protected String name;
    protected String number;
    protected Integer threadId;

    protected TextView txtTitle;
    protected TextView txtSubtitle;
    protected ChatRecycleAdapter chat_recycleViewAdapter;
    protected TxtMsgListener txtMsgListener;
    protected PhonelixFileTransfer fileTransfer;
    protected PhonelixChatManager phonelixChatManager;
    protected SmsChatManager smsChatManager;
    protected LoadMessages loadMessages;

    protected ArrayList<Record> data = new ArrayList<>();
    protected EmojiconEditText editTextMsg;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ChatActivityBehivatorManager behivatorManager;
    private ChatRecordView chatRecordView;
    private EmojiconsFrameLayout emojiconsFrameLayout;
    private TextView txtNoData;
    private ProgressBar progressBar;
    private boolean checkNewDataBlocked;
    private ViewPager slideShowPagerView;
    private ChatSlideShowPagerAdapter slideShowPagerAdapter;
    private SlideShowZoomAnimation slideShowZoomAnimation;
    private PhonelixContactsManager contactsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        progressBar = (ProgressBar) findViewById(R.id.progresLayout);
        initAllClass();
        getIntentData();
        setToolbarItems();
        setRecyclerView();
        setWritingLayout();
        slideShowPagerView = (ViewPager) findViewById(R.id.slideShowViewPager);
        slideShowPagerAdapter = new ChatSlideShowPagerAdapter(getSupportFragmentManager(), new ArrayList<ChatImageItem>());
        slideShowPagerView.setAdapter(slideShowPagerAdapter);
        loadMessages = initLoadMessages();
        loadMessages.addDataToListFromLocalDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhonelixChatManager.addChatListener(this);
        SendWaitingMessagesService.chatListener = this;
        UserStatusChange.getInstance(this).addListener(this);
    }

    @Override
    protected void onPause() {
        PhonelixChatManager.removeChatListener(this);
        SendWaitingMessagesService.chatListener = null;
        UserStatusChange.getInstance(this).removeStatusChangeListeneres(this);
        chatRecordView.onPause();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void initAllClass() {
        phonelixChatManager = new PhonelixChatManager(this, this);
        smsChatManager = new SmsChatManager(this, this);
        fileTransfer = new PhonelixFileTransfer(this, this);
    }

    protected LoadMessages initLoadMessages() {
        return new LoadMessages(this, email, this);
    }

    /**
     * Reads the extras of PhonelixEvents.startChat and of the message notification.
     */
    protected void getIntentData() {
        Bundle extras = getIntent().getExtras();
        email = extras.getString("email", extras.getString("number"));
        name = extras.getString("name");
        number = extras.getString("number");
        threadId = extras.getInt("threadid", NO_THREAD);
    }

    protected void setToolbarItems() {
        txtTitle.setText(name);
        txtSubtitle.setText(isSMSChat() ? number : email);
    }

    private void setRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);
        behivatorManager = new ChatActivityBehivatorManager(findViewById(R.id.optionLayout), findViewById(R.id.writingLayout),
                (CoordinatorLayout) findViewById(R.id.chatContainer), (TableLayout) findViewById(R.id.optionTableLayout), recyclerView) {
            @Override
            public boolean isKeyBoardVisible() {
                return false;
            }

            @Override
            public boolean isRecyclerViewLoad() {
                return chat_recycleViewAdapter != null;
            }

            @Override
            public int getDataCount() {
                return data.size();
            }

            @Override
            public void onOptionLayoutHidden() {
            }

            @Override
            public void showKeyboardOnEditText() {
                editTextMsg.requestFocus();
            }

            @Override
            public void setOnSlidePosition(float slideneOffset) {
            }

            @Override
            public LinearLayoutManager getLinearLayout() {
                return linearLayoutManager;
            }
        };
        behivatorManager.showWritinLayout(true);
    }

    private void setWritingLayout() {
        editTextMsg = (EmojiconEditText) findViewById(R.id.editTextMsg);
        txtMsgListener = new TxtMsgListener(this, email) {
            @Override
            public void refreshView() {
            }
        };
        if (!isSMSChat()) {
            editTextMsg.addTextChangedListener(txtMsgListener);
        }
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });
        findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behivatorManager.onOptionLayoutChangeRequest(false);
            }
        });
        findViewById(R.id.btnPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, PhonelixGaleryActivity.class)
                        .putExtra(PhonelixGaleryActivity.NAME_KEY, name), GALERY_RESULT);
            }
        });
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PhonelixPermision.checkCameraPermision(ChatActivity.this)) {
                    PhonelixPermision.requsetCameraPermision(ChatActivity.this);
                } else {
                    startActivityForResult(new Intent(ChatActivity.this, CameraActivity.class), GALERY_RESULT);
                }
            }
        });
        findViewById(R.id.btnFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, FILE_RESULT);
            }
        });
        findViewById(R.id.btnLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, SendLocationActivity.class), LOCATION_RESULT);
            }
        });
        findViewById(R.id.btnContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatActivity.this, SelectContactActivity.class), CONTACT_RESULT);
            }
        });
        chatRecordView = (ChatRecordView) findViewById(R.id.chatRecordView);
        chatRecordView.setChatRecordComunicator(this);
        findViewById(R.id.btnVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PhonelixPermision.checkMicrophonePermision(ChatActivity.this)) {
                    PhonelixPermision.requsetMicrophonePermision(ChatActivity.this);
                } else {
                    chatRecordView.setVisibility(View.VISIBLE);
                }
            }
        });
        setEmojiKeyboard();
    }

    private void setEmojiKeyboard() {
        emojiconsFrameLayout = (EmojiconsFrameLayout) findViewById(R.id.emojiFrameLayout);
        emojiconsFrameLayout.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                int start = editTextMsg.getSelectionStart();
                int end = editTextMsg.getSelectionEnd();
                if (start < 0) {
                    editTextMsg.append(emojicon.getEmoji());
                } else {
                    editTextMsg.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(),
                            0, emojicon.getEmoji().length());
                }
            }
        });
        emojiconsFrameLayout.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                editTextMsg.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
            }
        });
        emojiconsFrameLayout.setView(this, false);
        findViewById(R.id.imgSmile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiconsFrameLayout.isShowing()) {
                    emojiconsFrameLayout.dismiss();
                } else {
                    emojiconsFrameLayout.showAtBottom();
                }
            }
        });
    }

    /**
     * An empty or blank text is not sent.
     */
    private void onSendClick() {
        String text = editTextMsg.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        editTextMsg.setText("");
        sendMsgText(PhonelixChatRecordCreator.createChatRecord(loadMessages, text, 100));
    }

    protected void sendMsgText(ChatRecord chatRecord) {
        if (isSMSChat()) {
            smsChatManager.sendSMS(number, chatRecord);
            return;
        }
        checkSendInOfflineStatus(chatRecord);
        txtMsgListener.onSendMsg();
        phonelixChatManager.sendTxtMsg(email, chatRecord);
    }

    protected void sendFile(ChatRecord record) {
        checkSendInOfflineStatus(record);
        fileTransfer.sendFile(email, record);
    }

    protected void sendFile(ChatRecord record, SmackUploadFile file) {
        checkSendInOfflineStatus(record);
        fileTransfer.sendFile(email, record, file);
    }

    /**
     * A message written while the chat is offline waits in the database for the resend service.
     */
    protected void checkSendInOfflineStatus(ChatRecord chatRecord) {
        if (!PhonelixChatSuperClass.isOnline()) {
            chatRecord.setMessageStatus(PhonelixMessageStatus.WAIT_FOR_SEND);
        }
    }

    /**
     * Only this chat's messages from the other side are shown here.
     */
    protected boolean checkRecordOnMessageRecevied(ChatRecord record) {
        return email.equals(record.getAdress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }
        if (requestCode == CONTACT_RESULT) {
            sendMsgText(PhonelixChatRecordCreator.createChatRecord(loadMessages, intent.getStringExtra("data"), 100));
        } else if (requestCode == GALERY_RESULT) {
            sendPictures(intent.<PhonelixGaleryItem>getParcelableArrayListExtra(PhonelixGaleryActivity.GALERY_RESULT),
                    intent.getStringExtra(PhonelixGaleryActivity.USER_MSG_RESULT));
        } else if (requestCode == FILE_RESULT) {
            sendUri(intent.getData());
        } else if (requestCode == LOCATION_RESULT) {
            ChatRecord record = PhonelixChatRecordCreator.createChatRecord(loadMessages,
                    intent.getStringExtra(SendLocationActivity.MSG_RESULT), 104);
            record.setChatRecordUriParams(new ChatRecordUriParams(intent.getDoubleExtra(SendLocationActivity.LANTITUDE_RESULT, 0),
                    intent.getDoubleExtra(SendLocationActivity.LONGTITUDE_RESULT, 0)));
            checkSendInOfflineStatus(record);
            phonelixChatManager.sendLocation(email, record);
        }
    }

    /**
     * Each picture goes out compressed to the quality of the photo compression setting, with the caption.
     */
    private void sendPictures(ArrayList<PhonelixGaleryItem> items, String caption) {
        ImageCompress imageCompress = new ImageCompress(this);
        for (PhonelixGaleryItem item : items) {
            try {
                ChatRecord record = PhonelixChatRecordCreator.createChatRecordFile(loadMessages, 101,
                        imageCompress.compressBitmapToPath(item.getPath()));
                record.setBody(caption);
                sendFile(record);
            } catch (IOException e) {
                Log.e(TAG, "sendPictures error", e);
            }
        }
    }

    private void sendUri(Uri uri) {
        String fileName = uri.getLastPathSegment();
        long size = -1;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            }
            cursor.close();
        }
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            ChatRecord record = PhonelixChatRecordCreator.createChatRecordFile(loadMessages, 102, uri, fileName, size);
            sendFile(record, new SmackUploadFile(inputStream, fileName, size));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "sendUri error", e);
        }
    }

    // ChatRecordComunicator

    @Override
    public void hideRecordLayout() {
        chatRecordView.setVisibility(View.GONE);
    }

    @Override
    public void sendVoiceMessage(String path) {
        hideRecordLayout();
        sendFile(PhonelixChatRecordCreator.createChatRecordFile(loadMessages, 103, path));
    }

    // LoadChatMessegesComunicator

    @Override
    public String getPhotoId(ChatRecord chatRecord) {
        if (contactsManager == null) {
            contactsManager = new PhonelixContactsManager(this);
        }
        return contactsManager.getContactPhotoIDByEmail(chatRecord.getAdress());
    }

    @Override
    public void onOnlineDataLoad(boolean changeRecyclerView, ArrayList<Record> newData) {
        data.clear();
        data.addAll(newData);
        if (chat_recycleViewAdapter != null) {
            chat_recycleViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Messages sent or received before the first load ends stay on the screen.
     */
    @Override
    public void setChatRecycleView(ArrayList<Record> newData) {
        for (int i = data.size() - 1; i >= 0; i--) {
            if (Record.getDataPosition(data.get(i).getId(), newData) < 0) newData.add(0, data.get(i));
        }
        data = newData;
        chat_recycleViewAdapter = new ChatRecycleAdapter(this, this, email) {
            @Override
            public boolean isPhonelixChat() {
                return !isSMSChat();
            }
        };
        recyclerView.setAdapter(chat_recycleViewAdapter);
        markAsDisplayed();
    }

    @Override
    public void showProgresBar(boolean isActive) {
        progressBar.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void noData(boolean showNoDataText) {
        txtNoData.setVisibility(showNoDataText ? View.VISIBLE : View.GONE);
    }

    /**
     * A chat opened without a thread looks it up on first use, which LoadMessages makes off the main thread;
     * an SMS chat takes the phone's SMS thread of the number (NO_THREAD when there is none).
     */
    @Override
    public Integer getThreadID() {
        if (threadId == null || threadId == NO_THREAD) {
            threadId = isSMSChat() ? new MessageDatabase(this).getThreadId(email) : new MessageDatabase(this).getThreadBestID(email);
        }
        return threadId;
    }

    // ChatRecycleAdapterListener

    public boolean isSMSChat() {
        return email == null || !email.contains("@");
    }

    @Override
    public ArrayList<Record> getData() {
        return data;
    }

    @Override
    public void deleteItem(Record record, int position) {
        new MessageDatabase(this).deleteItem(record.getId());
        chat_recycleViewAdapter.removeItem(position);
    }

    @Override
    public void onMapClick(ChatRecord chatRecord) {
    }

    @Override
    public void repeatSend(int position) {
        ChatRecord record = (ChatRecord) data.get(position);
        record.setMessageStatus(PhonelixMessageStatus.SENDING);
        if (record.getFilePath() != null && ChatRecord.isUriPath(record)) {
            // a content:// file is opened again, as SendWaitingMessagesService does
            Uri uri = Uri.parse(record.getFilePath());
            try {
                sendFile(record, new SmackUploadFile(PhonelixFileManager.getInputStream(this, uri),
                        PhonelixFileManager.getFileName(this, uri), PhonelixFileManager.getFileSize(this, uri)));
            } catch (FileNotFoundException | SecurityException e) {
                Toast.makeText(this, R.string.file_did_not_load, Toast.LENGTH_LONG).show();
            }
        } else if (record.getFilePath() != null) {
            sendFile(record);
        } else {
            sendMsgText(record);
        }
    }

    /**
     * The file is saved to the app's Download folder off the main thread, and a toast tells where.
     */
    @Override
    public void onDownloandFile(int position) {
        final ChatRecord record = (ChatRecord) data.get(position);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), record.getFileName());
                try {
                    PhonelixFileManager.saveUrl(file.getAbsolutePath(), record.getURLpath());
                    return getString(R.string.file_saved_to, file.getAbsolutePath());
                } catch (IOException e) {
                    Log.e(TAG, "onDownloandFile error", e);
                    file.delete();
                    return getString(R.string.file_did_not_load);
                }
            }

            @Override
            protected void onPostExecute(String message) {
                Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void resendItem(ChatRecord chatRecord) {
        Intent intent = new Intent(this, ResendItemActivity.class);
        intent.setAction(ResendItemActivity.RESEND_RECORD_ACTION);
        intent.putExtra(ResendItemActivity.CHAT_RECORD_KEY, chatRecord);
        startActivity(intent);
    }

    @Override
    public void onLongItemClick(int position) {
        Record record = data.get(position);
        if (record instanceof ChatRecord) {
            MessegaOptionDialog dialog = new MessegaOptionDialog();
            dialog.setData(this, position, (ChatRecord) record);
            dialog.show(getSupportFragmentManager(), "MessegaOptionDialog");
        }
    }

    @Override
    public void onCallInformationClick(int position) {
    }

    @Override
    public void refreshSlideShowAdapter() {
    }

    /**
     * The chat's pictures (oldest first, so that new ones keep the pages' positions) open in the slideshow at the
     * tapped one; back closes it.
     */
    @Override
    public void onImageClick(View v, int position) {
        ArrayList<ChatImageItem> items = new ArrayList<>();
        for (int i = data.size() - 1; i >= 0; i--) {
            Integer type = data.get(i).getType();
            if (type != null && (type == 101 || type == 201)) {
                ChatImageItem item = new ChatImageItem();
                item.setChatRecord((ChatRecord) data.get(i));
                item.setId(data.get(i).getId());
                item.setPath(item.getChatRecord().getFilePath());
                item.setUrlPath(item.getChatRecord().getURLpath());
                items.add(item);
            }
        }
        slideShowPagerAdapter.setData(items);
        slideShowZoomAnimation = SlideShowZoomAnimation.getInstance(this, findViewById(R.id.chatContainer), findViewById(R.id.toolbar),
                null, slideShowPagerView, slideShowPagerAdapter, slideShowPagerView,
                ChatImageItem.getImagePosition(data.get(position).getId(), items));
        slideShowZoomAnimation.zoomFromThumb(v);
    }

    @Override
    public void onDetailImageClick() {
    }

    @Override
    public void onBackPressed() {
        if (slideShowZoomAnimation != null && slideShowZoomAnimation.isShowed) {
            slideShowZoomAnimation.hideView();
        } else {
            super.onBackPressed();
        }
    }

    // MessegaOptionDialog.OnMsgOptionDialogItemSelected

    @Override
    public void copyBody(int positionInList) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(name, ((ChatRecord) data.get(positionInList)).getBody()));
    }

    @Override
    public void delete(int positionInList) {
        deleteItem(data.get(positionInList), positionInList);
    }

    @Override
    public void resendItem(int positionInList) {
        resendItem((ChatRecord) data.get(positionInList));
    }

    // PhonelixChatListener

    @Override
    public String getListenerEmail() {
        return email;
    }

    @Override
    public void onFileSend(ChatFileParams chatFileParams) {
        updateListViewMsgStatus(Integer.parseInt(chatFileParams.getId()), PhonelixMessageStatus.SENDED);
    }

    /**
     * The upload reports progress, status and deletions from its worker thread; the list changes on the main thread.
     */
    @Override
    public void onFileSendProgress(final int id, final long currentBytes, final long uploadBytes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chat_recycleViewAdapter != null) {
                    chat_recycleViewAdapter.onProgressChange(id, currentBytes, uploadBytes, linearLayoutManager);
                }
            }
        });
    }

    @Override
    public void onFileSendError(int id) {
        updateListViewMsgStatus(id, PhonelixMessageStatus.NOT_SENDED);
    }

    /**
     * The message events come on Smack's thread; the views change on the main thread.
     */
    @Override
    public void composingNotification(String from, String stanzaID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtSubtitle.setText(R.string.chat_is_writing);
            }
        });
    }

    @Override
    public void cancelledNotification(String from, String stanzaID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setToolbarItems();
            }
        });
    }

    /**
     * A message that is not on the loaded page keeps only its status in the database.
     */
    @Override
    public void deliveredNotification(String from, final String stanzaID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = LoadMessages.setMsgAsDelivered(stanzaID, data);
                    if (chat_recycleViewAdapter != null) chat_recycleViewAdapter.notifyItemChanged(position);
                } catch (IllegalArgumentException | UnsupportedOperationException e) {
                    Log.w(TAG, "deliveredNotification " + stanzaID, e);
                }
            }
        });
    }

    @Override
    public void displayedNotification(String from, String stanzaID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Integer position : LoadMessages.setMsgAsDisplayed(System.currentTimeMillis(), data)) {
                    if (chat_recycleViewAdapter != null) chat_recycleViewAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void offlineNotification(String from, String stanzaID) {
    }

    @Override
    public void unblockCheckNewData() {
        checkNewDataBlocked = false;
    }

    @Override
    public void blockCheckNewData() {
        checkNewDataBlocked = true;
    }

    /**
     * A received message of this chat is shown and answered with a displayed notice.
     */
    @Override
    public void messageReceived(final ChatRecord chatRecord) {
        if (!checkRecordOnMessageRecevied(chatRecord)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addToRecyclerView(chatRecord);
                markAsDisplayed();
            }
        });
    }

    private void markAsDisplayed() {
        if (isSMSChat()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    phonelixChatManager.sendDisplayed(email);
                } catch (Exception e) {
                    Log.e(TAG, "sendDisplayed error", e);
                }
            }
        }).start();
    }

    @Override
    public void addNewItem(ChatRecord chatRecord) {
        addToRecyclerView(chatRecord);
    }

    @Override
    public void moveWithItem(Record chatRecord) {
        int position = data.indexOf(chatRecord);
        if (position > 0 && chat_recycleViewAdapter != null) {
            data.remove(position);
            data.add(0, chatRecord);
            chat_recycleViewAdapter.notifyItemMoved(position, 0);
        }
    }

    @Override
    public void addToRecyclerView(ChatRecord chatRecord) {
        noData(false);
        if (chat_recycleViewAdapter != null) {
            chat_recycleViewAdapter.addItem(chatRecord);
            recyclerView.scrollToPosition(0);
        } else {
            data.add(0, chatRecord);
        }
    }

    @Override
    public void deleteItem(final ChatRecord chatRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = data.indexOf(chatRecord);
                if (position >= 0 && chat_recycleViewAdapter != null) {
                    chat_recycleViewAdapter.removeItem(position);
                }
            }
        });
    }

    @Override
    public void updateListView(int id, ChatRecord chatRecord) {
        int position = Record.getDataPosition(id, data);
        if (position >= 0) {
            data.set(position, chatRecord);
            if (chat_recycleViewAdapter != null) chat_recycleViewAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void updateListViewMsgStatus(final int id, final PhonelixMessageStatus msgStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = Record.getDataPosition(id, data);
                if (position >= 0) {
                    ((ChatRecord) data.get(position)).setMessageStatus(msgStatus);
                }
                if (chat_recycleViewAdapter != null) {
                    chat_recycleViewAdapter.updateMsgStatus(id, msgStatus);
                }
            }
        });
    }

    @Override
    public void updateListViewMsgTime(int id, long time) {
        int position = Record.getDataPosition(id, data);
        if (position >= 0) {
            data.get(position).setTime(time);
            chat_recycleViewAdapter.notifyItemChanged(position);
        }
    }

    // UserStatusChangeListeners

    @Override
    public void onStatusChange(String fromSessionId) {
        if (chat_recycleViewAdapter != null) {
            chat_recycleViewAdapter.onInvalideCloud(fromSessionId);
        }
    }

    @Override
    public void onStatusOffline() {
        refreshStatusChange();
    }

    public void refreshStatusChange() {
        if (chat_recycleViewAdapter != null) {
            chat_recycleViewAdapter.onInvalideCloud();
        }
    }
}
