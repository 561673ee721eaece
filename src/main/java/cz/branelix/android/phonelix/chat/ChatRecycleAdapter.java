/*
 * Drives the chat screen's RecyclerView: every record in the listener's data list becomes one row,
 * with a loading footer added for Phonelix chats until loading is complete. getItemViewType maps
 * each record's type code and send status to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row, then wires shared text, status, time and click
 * handling. Side lists and maps, keyed by record ID, track image loading tasks, upload progress,
 * voice players and status/time TextViews, so that later calls such as onProgressChange,
 * updateMsgStatus and the player callbacks can reach rows that are already on screen. The hosting
 * screen forwards its lifecycle to the map views held by location rows.
 */
package cz.branelix.android.phonelix.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.chat.background.holders.ChatRecyclerImageViewHolder;
import cz.branelix.android.phonelix.chat.background.holders.ChatRecyclerProgressHolder;
import cz.branelix.android.phonelix.chat.background.holders.ChatRecyclerVoiceMsgViewHolder;
import cz.branelix.android.phonelix.chat.background.holders.ChatViewHolder;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.holders.CallInformationHolder;
import cz.branelix.android.phonelix.chat.holders.LoadingViewHolder;
import cz.branelix.android.phonelix.chat.holders.LocationHolder;
import cz.branelix.android.phonelix.chat.holders.PictureHolder;
import cz.branelix.android.phonelix.chat.holders.ViewHolder;
import cz.branelix.android.phonelix.chat.holders.incoming.AvatarHolder;
import cz.branelix.android.phonelix.chat.holders.incoming.IncomingAudioMsgHolder;
import cz.branelix.android.phonelix.chat.holders.incoming.IncomingFileHolder;
import cz.branelix.android.phonelix.chat.holders.incoming.IncomingImageHolder;
import cz.branelix.android.phonelix.chat.holders.incoming.IncomingMsgHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.CallDetailHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.OutComingImageHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.OutcomingAudioMsgHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.OutcomingFileHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.OutcomingFileSendingHolder;
import cz.branelix.android.phonelix.chat.holders.outcoming.OutcomingMsgHolder;
import cz.branelix.android.phonelix.custom_view.ChatVoiceMsg;
import cz.branelix.android.phonelix.custom_view.ProgressLayout;
import cz.branelix.android.phonelix.custom_view.adapters.PhonelixRecyclerViewAdapter;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.CallRecordAsMsg;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.Methods;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.other.picture.chat.ChatPictureLoading;
import cz.branelix.android.phonelix.other.picture.chat.PictureLoadingFromUrl;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Represents the chat adapter
 */
public abstract class ChatRecycleAdapter extends PhonelixRecyclerViewAdapter<RecyclerView.ViewHolder> implements
        ChatVoiceMsg.OnStatusChangeChange {
    private final static String TAG = "ChatRecycleAdapter";
    /**
     * View type of the footer row shown while more history loads. It is the only negative view
     * type.
     */
    private final static int LOADING = -1;
    /**
     * View types are grouped as incoming in the 1000s, outgoing in the 2000s and call rows in the
     * 3000s. They are distinct from the record type codes (1, 100 to 104, 200 to 204) that
     * getItemViewType translates into them.
     */
    private static final int INCOMING = 1000;
    private static final int INCOMING_SMS = 1001;
    private static final int INCOMING_PICTURE = 1002;
    private static final int INCOMING_FILE = 1003;
    private static final int INCOMING_AUDIO_MSG = 1004;
    private static final int INCOMING_LOCATION = 1005;
    private static final int OUTCOMING = 2000;
    private static final int OUTCOMING_SMS = 2001;
    /**
     * Each SENDING_OR_NOT_SEND type picks a separate layout while a record's status is SENDING,
     * NOT_SENDED or WAIT_FOR_SEND. The plain type is used once the record has left those states.
     */
    private static final int OUTCOMING_SENDING_OR_NOT_SEND = 2002;
    private static final int OUTCOMING_PICTURE = 2003;
    private static final int OUTCOMING_PICTURE_SENDING_OR_NOT_SEND = 2004;
    private static final int OUTCOMING_FILE = 2005;
    private static final int OUTCOMING_FILE_SENDING_OR_NOT_SEND = 2006;
    private static final int OUTCOMING_AUDIO_MSG = 2007;
    private static final int OUTCOMING_AUDIO_MSG_SENDING_OR_NOT_SEND = 2008;
    private static final int OUTCOMING_LOCATION = 2009;
    private static final int OUTCOMING_LOCATION_SENDING_OR_NOT_SEND = 2010;
    private static final int CALL_INFORMATION = 3000;
    private static final int CALL = 3001;
    /**
     * Both fields hold the same Activity. chatActivity is used where runOnUiThread is needed, and
     * context for resources and inflation.
     */
    private final Activity chatActivity;
    private final Context context;
    /* This avoid repeating loading of image */
    private RamCache ramCache;
    /**
     * Duration of the status line's expand and collapse animation, read from the platform's short
     * animation time.
     */
    private final int mShortAnimationDuration;
    /**
     * Owns the record list. The adapter adds and removes rows directly on the list returned by
     * listener.getData(), and reports clicks back through it.
     */
    private final ChatRecycleAdapterListener listener;
    /**
     * Static, so one list of upload progress entries is shared by every adapter instance and
     * outlives any single adapter. Entries are found by record ID.
     */
    private static ArrayList<ChatRecyclerProgressHolder> chatRecyclerProgressHolders = new ArrayList<>();
    /**
     * Adapter positions, stored as strings, of call information rows whose extract toggle is on.
     * setCallOption reads this list to restore the toggle when a row is rebound.
     */
    private ArrayList<String> selectedPosition = new ArrayList<>();
    /**
     * Voice message views registered the first time a record without saved player state is bound.
     * stopOtherPlay walks this list.
     */
    private ArrayList<ChatVoiceMsg> chatVoiceMsgs = new ArrayList<>();
    /**
     * Player state per record ID, added or replaced in onNewInstanceInit, so that a rebound voice
     * row can reuse its player.
     */
    private ArrayList<ChatRecyclerVoiceMsgViewHolder> chatVoicesMsgHolders = new ArrayList<>();
    /**
     * Image loading tasks in flight, one entry per record ID. An entry is removed when its task
     * reports back. A present entry blocks image clicks, which use its absence to mean loaded.
     */
    private ArrayList<ChatRecyclerImageViewHolder> chatRecyclerImageViewHolders = new ArrayList<>();
    private ArrayList<Record> callDataText;
    private UserStatusChange userStatusChange;
    /**
     * Map views handed in by location holders through getLocationsHoldes. onResume, onPause,
     * onSaveInstanceState, onDestroy and onLowMemory forward to every map in this list.
     */
    private ArrayList<MapView> chatRecyclerLocationHolders = new ArrayList<>();
    /**
     * Once set by removeLoadingView, getItemCount stops counting the footer row.
     */
    private boolean loadingComplete;
    /**
     * Maps a record ID to the status TextView of the row currently bound to it. setGlobalData
     * fills the map and onViewRecycled removes entries, so updateMsgStatus only reaches rows that
     * are bound.
     */
    private HashMap<Integer, TextView> msgStatusHolder = new HashMap<>();
    /**
     * Same scheme as msgStatusHolder, for the time TextView used by updateMsgTime.
     */
    private HashMap<Integer, TextView> msgTimeHolder = new HashMap<>();

    /**
     * Creates a new instance of this class.
     *
     * @param listener     The instance of the {@link ChatRecycleAdapterListener} class
     * @param chatActivity The instance of the {@link Activity} class
     * @param path         Not used
     */
    public ChatRecycleAdapter(ChatRecycleAdapterListener listener, Activity chatActivity, String path) {
        super(chatActivity);
        this.listener = listener;
        this.chatActivity = chatActivity;
        this.context = chatActivity;
        // Read once here and passed to every TxtInfoAnimation as its duration.
        mShortAnimationDuration = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // The bitmap and GIF cache is a process-wide singleton. Images loaded by one row are
        // therefore visible to every adapter.
        ramCache = RamCache.getInstance();
        userStatusChange = UserStatusChange.getInstance(chatActivity);
        callDataText = new ArrayList<>();

        // callDataText receives two CallRecordAsMsg entries with type codes 100 and 200, codes
        // that getItemViewType maps to outgoing and incoming text rows.
        CallRecordAsMsg callRecordAsMsg = new CallRecordAsMsg();
        callRecordAsMsg.setBody("Information");
        callRecordAsMsg.setType(100);
        callDataText.add(callRecordAsMsg);

        callRecordAsMsg = new CallRecordAsMsg();
        callRecordAsMsg.setBody("ToTo je simulace textu1");
        callRecordAsMsg.setType(200);
        callDataText.add(callRecordAsMsg);
    }

    /**
     * Callback method to get the data
     *
     * @return Returns the data
     */
    private ArrayList<Record> getData() {
        // Fetched from the listener on each call rather than cached, so a list replaced by the
        // listener is picked up at once.
        return listener.getData();
    }

    /**
     * Updates MSG status in the user interface
     *
     * @param messageID The ID of the message to be refreshed
     * @param status    The message status
     */
    public void updateMsgStatus(int messageID, PhonelixMessageStatus status) {
        // Only changes a row that is bound right now. If the row is off screen, the call is logged
        // and dropped. A later bind shows the record's own status through setGlobalData, so the
        // record must carry the new status as well.
        String statusString = PhonelixMessageStatus.convertToString(context, status);
        TextView textView = msgStatusHolder.get(messageID);
        if (textView != null)
            textView.setText(statusString);
        else
            Log.i(TAG, "updateMsgStatus textView for id: " + messageID + " is null");
    }

    /**
     * Updates the MSG time in the user interface.
     *
     * @param messageID The ID of the message to be refreshed
     * @param time      The time in string format
     */
    public void updateMsgTime(int messageID, String time) {
        // Like updateMsgStatus: it writes to the bound row only. A rebind shows the time stored in
        // the record.
        TextView textView = msgTimeHolder.get(messageID);
        if (textView != null)
            textView.setText(time);
        else
            Log.i(TAG, "updateMsgTime textView for id: " + messageID + " is null");
    }

    /**
     * Adds the new item in the chat
     *
     * @param data The particular chat item
     */
    public void addItem(ChatRecord data) {
        // Adds the record at index 0, so the newest item sits at position 0. The list changes
        // before notifyItemInserted, as RecyclerView requires. The shared progress holders are
        // then told of the insert through ChatRecyclerProgressHolder.onNewItemAdded.
        Log.e(TAG, "addItem id: " + data.getId());
        getData().add(0, data);
        listener.refreshSlideShowAdapter();
        notifyItemInserted(0);
        ChatRecyclerProgressHolder.onNewItemAdded(chatRecyclerProgressHolders);
    }

    /**
     * Removes a particular item from the chat
     *
     * @param position THe position of the item
     */
    public void removeItem(int position) {
        // The data is removed before notifyItemRemoved so that the item count already matches when
        // RecyclerView asks for it.
        getData().remove(position);
        listener.refreshSlideShowAdapter();
        notifyItemRemoved(position);
    }

    /**
     * Removes the loading view
     */
    public void removeLoadingView() {
        // The flag is set first so that getItemCount already leaves out the footer. getItemCount
        // then equals the footer's old index. With 20 records the count drops from 21 to 20, and
        // position 20 is reported as removed.
        loadingComplete = true;
        notifyItemRemoved(getItemCount());
    }

    /**
     * Changes the progress when it comes to it
     *
     * @param iD              The item ID
     * @param send            Current send data
     * @param max             Max data to be send
     * @param linearLayoutMan The {@link LinearLayoutManager} class
     */
    public void onProgressChange(int iD, long send, long max, LinearLayoutManager linearLayoutMan) {
        // The progress entry is found by record ID. An IllegalArgumentException from the lookup
        // means no entry exists for that ID, and the update is dropped.
        ChatRecyclerProgressHolder progresHolder = null;
        try {
            int chatRecyclerProgresHolderPosition =
                    ChatRecyclerProgressHolder.getChatRecyclerProgresHolderPosition(
                            chatRecyclerProgressHolders, iD);
            progresHolder = chatRecyclerProgressHolders.get(chatRecyclerProgresHolderPosition);
        } catch (IllegalArgumentException e) {
            return;
        }

        // The values are stored in the entry before any view is touched, so a later bind through
        // setProgress shows the newest numbers even if no view is updated now.
        progresHolder.setMax(max);
        progresHolder.setSend(send);

        // A visible row is updated in place through the views saved in the entry. An off-screen
        // row is only marked changed, so its next bind re-attaches views and applies the stored
        // values.
        int positionInList = progresHolder.getPositionInList();
        if (isVisiblePosition(positionInList, linearLayoutMan)) {
            setProgress(progresHolder);
        } else {
            try {
                notifyItemChanged(positionInList);
            } catch (IllegalStateException e) {
                // RecyclerView throws IllegalStateException when it is notified during layout or
                // scroll. Such an update is logged and skipped.
                Log.d(TAG, "onProgressChange error", e);
            }
        }
    }

    /**
     * True when position lies between the first and last visible positions, both included. With 3
     * and 8 visible, position 5 gives true and 9 gives false.
     */
    private static boolean isVisiblePosition(int position,
                                             LinearLayoutManager linearLayoutMan) {
        int findFirstVisibleItemPosition = linearLayoutMan
                .findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = linearLayoutMan
                .findLastVisibleItemPosition();
        return !(findFirstVisibleItemPosition > position || position > findLastVisibleItemPosition);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (isLoading(position)) {
            type = LOADING;
        } else {
            PhonelixMessageStatus messageStatus;
            Record data = getData().get(position);
            Integer iType;
            String body;

            if (data instanceof ChatRecord) {
                ChatRecord record = (ChatRecord) data;
                messageStatus = record.getMessageStatus();
                iType = record.getType();
                body = record.getBody();
            } else {
                CallRecordAsMsg callRecord = (CallRecordAsMsg) data;
                messageStatus = PhonelixMessageStatus.SENDED;
                iType = callRecord.getType();
                body = callRecord.getBody();
            }
            // A record with neither type nor body is a call information row. A record with a body
            // but no type is a call row.
            if (iType == null && body == null)
                type = CALL_INFORMATION;
            else if (iType == null)
                type = CALL;
            else {
                // Worked case: type 101 with status SENDING gives
                // OUTCOMING_PICTURE_SENDING_OR_NOT_SEND (2004). With status SENDED it gives
                // OUTCOMING_PICTURE (2003).
                switch (iType) {
                    case 1:
                        type = INCOMING_SMS;
                        break;
                    case 100:
                        type =
                                checkSendingWaitingOrNotSend(messageStatus, OUTCOMING, OUTCOMING_SENDING_OR_NOT_SEND);
                        break;
                    case 101:
                        type = checkSendingWaitingOrNotSend(messageStatus, OUTCOMING_PICTURE,
                                OUTCOMING_PICTURE_SENDING_OR_NOT_SEND);
                        break;
                    case 102:
                        type = checkSendingWaitingOrNotSend(messageStatus, OUTCOMING_FILE,
                                OUTCOMING_FILE_SENDING_OR_NOT_SEND);
                        break;
                    case 103:
                        type = checkSendingWaitingOrNotSend(messageStatus, OUTCOMING_AUDIO_MSG,
                                OUTCOMING_AUDIO_MSG_SENDING_OR_NOT_SEND);
                        break;
                    case 104:
                        type = checkSendingWaitingOrNotSend(messageStatus, OUTCOMING_LOCATION,
                                OUTCOMING_LOCATION_SENDING_OR_NOT_SEND);
                        break;
                    case 200:
                        type = INCOMING;
                        break;
                    case 201:
                        type = INCOMING_PICTURE;
                        break;
                    case 202:
                        type = INCOMING_FILE;
                        break;
                    case 203:
                        type = INCOMING_AUDIO_MSG;
                        break;
                    case 204:
                        type = INCOMING_LOCATION;
                        break;
                    // Any code not listed here, including ones outside both ranges, is shown as an
                    // outgoing SMS.
                    default:
                        type = OUTCOMING_SMS;
                        break;
                }
            }
        }
        return type;
    }

    /**
     * The three statuses under which an outgoing item still needs a sending-state layout. Any
     * other status, including null, counts as sent.
     */
    private boolean checkSendingWaitingOrNotSend(PhonelixMessageStatus messageStatus) {
        return (messageStatus == PhonelixMessageStatus.SENDING)
                || (messageStatus == PhonelixMessageStatus.NOT_SENDED)
                || (messageStatus == PhonelixMessageStatus.WAIT_FOR_SEND);
    }

    /**
     * Picks one of two view types from the status. For example, WAIT_FOR_SEND with (2000, 2002)
     * returns 2002.
     */
    private int checkSendingWaitingOrNotSend(PhonelixMessageStatus messageStatus, int typeIfSend,
                                             int typeIfSendingOrNotSend) {
        int type;
        if (checkSendingWaitingOrNotSend(messageStatus)) {
            type = typeIfSendingOrNotSend;
        } else {
            type = typeIfSend;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case OUTCOMING:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_outcoming_text,
                        viewGroup, false);
                viewHolder = new OutcomingMsgHolder(v);
                break;
            case OUTCOMING_SENDING_OR_NOT_SEND:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_outcoming_text_sending, viewGroup, false);
                viewHolder = new OutcomingMsgHolder(v);
                break;
            case OUTCOMING_SMS:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_outcoming_sms,
                        viewGroup, false);
                viewHolder = new OutcomingMsgHolder(v);
                break;
            case OUTCOMING_PICTURE:
                v = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_chat_outcoming_picture, viewGroup, false);
                viewHolder = new OutComingImageHolder(v);
                break;
            case OUTCOMING_PICTURE_SENDING_OR_NOT_SEND:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_outcoming_picture_sending, viewGroup, false);
                viewHolder = new OutComingImageHolder(v);
                break;
            case OUTCOMING_FILE:
                v = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_chat_outcoming_file, viewGroup, false);
                viewHolder = new OutcomingFileHolder(v);
                break;
            case OUTCOMING_FILE_SENDING_OR_NOT_SEND:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_outcoming_file_sending, viewGroup, false);
                viewHolder = new OutcomingFileSendingHolder(v);
                break;
            case OUTCOMING_AUDIO_MSG:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_outcoming_voice_msg, viewGroup, false);
                viewHolder = new OutcomingAudioMsgHolder(v);
                break;
            case OUTCOMING_AUDIO_MSG_SENDING_OR_NOT_SEND:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_outcoming_voice_msg_sending, viewGroup, false);
                viewHolder = new OutcomingAudioMsgHolder(v);
                break;
            case OUTCOMING_LOCATION:
                v = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_chat_outcoming_location,
                                viewGroup, false);
                // All three location types build their holder through createLocationHolder, so
                // every map shares the adapter's map list and click routing.
                viewHolder = createLocationHolder(v);
                break;
            case OUTCOMING_LOCATION_SENDING_OR_NOT_SEND:
                v = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_chat_outcoming_location_sending,
                                viewGroup, false);
                viewHolder = createLocationHolder(v);
                break;
            case INCOMING:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_incoming,
                        viewGroup, false);
                viewHolder = new IncomingMsgHolder(v);
                break;
            case INCOMING_SMS:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_incoming_sms,
                        viewGroup, false);
                viewHolder = new IncomingMsgHolder(v);
                break;
            case INCOMING_PICTURE:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_incoming_picture, viewGroup, false);
                viewHolder = new IncomingImageHolder(v);
                break;
            case INCOMING_FILE:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_incoming_file,
                        viewGroup, false);
                viewHolder = new IncomingFileHolder(v);
                break;
            case INCOMING_AUDIO_MSG:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_incoming_voice_msg, viewGroup, false);
                viewHolder = new IncomingAudioMsgHolder(v);
                break;
            case INCOMING_LOCATION:
                v = LayoutInflater.from(context)
                        .inflate(R.layout.list_view_chat_incoming_location,
                                viewGroup, false);
                viewHolder = createLocationHolder(v);
                break;
            case CALL:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_chat_call, viewGroup,
                        false);
                viewHolder = new CallDetailHolder(v);
                break;
            case LOADING:
                v = LayoutInflater.from(context).inflate(R.layout.list_view_progress,
                        viewGroup, false);
                viewHolder = new LoadingViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(context).inflate(
                        R.layout.list_view_chat_call_information, viewGroup, false);
                viewHolder = new CallInformationHolder(v);
        }

        return viewHolder;
    }

    /**
     * The anonymous holder gives LocationHolder the adapter's map list to register its map in,
     * forwards map detail clicks to the listener, and routes long clicks through onChatLongClick.
     */
    private LocationHolder createLocationHolder(View itemView) {
        return new LocationHolder(context, itemView) {
            @Override
            public ArrayList<MapView> getLocationsHoldes() {
                return chatRecyclerLocationHolders;
            }

            @Override
            public void onShowMapDetail(ChatRecord chatRecord) {
                listener.onMapClick(chatRecord);
            }

            @Override
            public void onMapLongClick(int holderPosition) {
                onChatLongClick(holderPosition);
            }
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder,
                                 final int position) {
        // The footer has no record, so it is left out of binding.
        if (!(genericHolder instanceof LoadingViewHolder)) {
            long start = System.currentTimeMillis();
            final ViewHolder holder = (ViewHolder) genericHolder;
            String dateAsText;
            ChatRecord chatRecord = null;
            Integer iType;
            String body;
            String latestDay = null;
            String phoneNumber = null;

            // Holders are reused, so the date header is hidden first and shown again only when the
            // record has a latestDay. Call records pass an empty string, which leaves the header
            // visible but blank.
            if (holder.txtDate != null)
                holder.txtDate.setVisibility(View.GONE);

            dateAsText = "";

            // Record fields are read into locals so that chat records and call records go through
            // one path. chatRecord stays null for call records.
            Record data = getData().get(position);
            String photoID = data.getPhotoID();
            if (data instanceof ChatRecord) {
                chatRecord = (ChatRecord) data;
                iType = chatRecord.getType();
                body = chatRecord.getBody();
                dateAsText = chatRecord.getDate();
                phoneNumber = chatRecord.getAdress();
                latestDay = chatRecord.getLatestDay();
            } else {
                CallRecordAsMsg callRecord = (CallRecordAsMsg) data;
                iType = callRecord.getType();
                body = callRecord.getBody();
                latestDay = "";
            }

            if (latestDay != null) {
                showTimeChange(holder, latestDay);
            }

            // The branches mirror getItemViewType, so each cast below matches the holder class
            // that onCreateViewHolder built for the same record.
            if (iType == null && body == null) {
                setCallOption(holder, dateAsText);
            } else if (iType == null) {
                setCallDetail(holder);
            } else {
                // Incoming types also load the sender avatar. Outgoing picture, audio and file
                // rows add progress views only while the record is sending, waiting or not sent.
                if (iType == 201) {
                    GifImageView imageView = ((IncomingImageHolder) holder).picture;
                    setImageView(holder, imageView, chatRecord);
                    setAvatarPicture(holder, photoID, phoneNumber);
                } else if (iType == 101) {
                    GifImageView imageView = ((PictureHolder) holder).picture;
                    setImageView(holder, imageView, chatRecord);
                    if (PhonelixMessageStatus.isSendingOrNotSend(chatRecord))
                        setProgresImageView(holder, chatRecord);
                } else if (iType == 203) {
                    setInBoxWithAudioMsg(holder, chatRecord);
                    setAvatarPicture(holder, photoID, phoneNumber);
                } else if (iType == 202) {
                    setInboxWithFile(holder, chatRecord);
                    setAvatarPicture(holder, photoID, phoneNumber);
                } else if (iType == 1
                        || iType == 200) {
                    setAvatarPicture(holder, photoID, phoneNumber);
                } else if (iType == 204) {
                    setLocation(holder, chatRecord);
                    setAvatarPicture(holder, photoID, phoneNumber);
                } else if (iType == 103) {
                    setOutBoxWithAudioMsg(holder, chatRecord);
                    if (PhonelixMessageStatus.isSendingOrNotSend(chatRecord))
                        setProgressAudioVoiceMsg(holder, chatRecord);
                } else if (iType == 102) {
                    setOutBoxWithFile(holder, chatRecord);
                    if (PhonelixMessageStatus.isSendingOrNotSend(chatRecord))
                        setOutBoxWithFileSending(holder, chatRecord);
                } else if (iType == 104) {
                    setLocation(holder, chatRecord);
                }
            }
            // Shared setup runs for every row after the type-specific part. chatRecord may be null
            // here for call records.
            setGlobalData(holder, dateAsText, data);
            setResend(holder, chatRecord);
            setCancelFileUpload(holder, chatRecord);
            setRepeatSend(holder, chatRecord);
            // Slow binds are logged at rising levels: above 30 ms as errors, above 5 ms as
            // warnings, anything else as verbose.
            long totalTime = System.currentTimeMillis() - start;
            if (totalTime > 30)
                Log.e(TAG, "onBindViewHolder time: " + (System.currentTimeMillis() - start)
                        + " type is: " + iType);
            else if (totalTime > 5)
                Log.w(TAG, "onBindViewHolder time: " + (System.currentTimeMillis() - start)
                        + " type is: " + iType);
            else
                Log.v(TAG, "onBindViewHolder time: " + (System.currentTimeMillis() - start)
                        + " type is: " + iType);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The position can be -1 when the holder no longer has an adapter position, and past the
        // end of a list that has shrunk; both cases are checked before reading the record. The
        // holder maps are changed here, on the UI thread, where they are filled.
        final int position = holder.getAdapterPosition();
        if (position != -1 && position < getData().size()) {
            Record data = getData().get(position);
            if (data instanceof ChatRecord) {
                ChatRecord chatRecord = (ChatRecord) data;
                // Cancels a pending image load for this record, so that it does not keep working
                // for a row that has left the screen.
                stopBackgroundImageLoading(chatRecord.getId());
            }
            int id = data.getId();
            // Dropping the map entries stops updateMsgStatus and updateMsgTime from writing into a
            // TextView that is about to show another record.
            msgStatusHolder.remove(data.getId());
            msgTimeHolder.remove(data.getId());
            Log.v(TAG, "onViewRecycled id: " + id);
        }

        // Lets the location holder handle its map when the row is recycled.
        if (holder instanceof LocationHolder) {
            ((LocationHolder) holder).recyclerPosition();
        }
    }

    @Override
    public int getImgAvatarSize() {
        // Pixel size of the avatar image, taken from the list_avatar dimension.
        return (int) context.getResources().getDimension(R.dimen.list_avatar);
    }

    @Override
    public ImageView getImageViewFromHolder(RecyclerView.ViewHolder genericHolder) {
        // Only avatar holders (incoming rows) have an avatar. Any other holder yields null.
        ImageView imageView = null;
        if (genericHolder instanceof AvatarHolder) {
            AvatarHolder holder = (AvatarHolder) genericHolder;
            imageView = holder.avatar;
        }
        return imageView;
    }

    @Override
    public ImageView getCloudImageViewFromHolder(RecyclerView.ViewHolder genericHolder) {
        // Returns the online status icon of avatar holders and null for any other holder.
        ImageView imageView = null;
        if (genericHolder instanceof AvatarHolder) {
            AvatarHolder holder = (AvatarHolder) genericHolder;
            imageView = holder.imgOnlineStatus;
        }
        return imageView;
    }

    private void stopBackgroundImageLoading(Integer ID) {
        // Cancels with interruption allowed. The list entry itself is not removed here.
        int position = getChatImageMsgHolderPosition(ID);
        if (position != -1) {
            ChatRecyclerImageViewHolder imageViewHolder = chatRecyclerImageViewHolders
                    .get(position);
            AsyncTask<?, ?, ?> imageLoading = imageViewHolder.getImageLoading();
            imageLoading.cancel(true);
        }
    }

    @Override
    public int getItemCount() {
        // With 20 records in a Phonelix chat still loading, the count is 21 and position 20 is the
        // footer. After removeLoadingView, or for other chats, it is 20.
        return isPhonelixChat() && !loadingComplete ? getData().size() + 1 : getData().size();
    }

    private boolean isLoading(int position) {
        // True only for the index just past the last record, which exists only while the footer is
        // counted.
        return position == getData().size();
    }

    /**
     * Checks if the chat is with phonelix
     *
     * @return Returns <code>true</code> if yes, otherwise <code>false</code>
     */
    public abstract boolean isPhonelixChat();

    private void setAvatarPicture(final ViewHolder genericHolder, final String photoID,
                                  final String phoneNumber) {
        // Callers pass only incoming holders, which are avatar holders, so the cast holds for
        // them.
        final AvatarHolder holder = ((AvatarHolder) genericHolder);
        setAvatar(holder, phoneNumber, photoID);

        // SMS chats have no online status, so the indicator is hidden. Otherwise it is shown and
        // filled from the phone number.
        if (listener.isSMSChat()) {
            holder.imgOnlineStatus.setVisibility(View.GONE);
        } else {
            holder.imgOnlineStatus.setVisibility(View.VISIBLE);
            setOnlineCloudAndAdd(holder.imgOnlineStatus, null, phoneNumber);
        }
    }

    private void showTimeChange(ViewHolder holder, String latestDay) {
        // Callers reach this only when latestDay is non-null, and it shows latestDay as given,
        // including an empty string.
        holder.txtDate.setVisibility(View.VISIBLE);
        holder.txtDate.setText(latestDay);
    }

    private void setGlobalData(final ViewHolder holder, String dateAsText, Record data) {
        // For call records, info stays empty and messageStatus stays null, which hides the status
        // line further down.
        String info = "";
        PhonelixMessageStatus messageStatus = null;
        if (data instanceof ChatRecord) {
            messageStatus = ((ChatRecord) data).getMessageStatus();
            info = PhonelixMessageStatus.convertToString(context, messageStatus);
            TextView txtText = holder.txtText;
            if (txtText != null) {
                String chatText = ((ChatRecord) data).getBody();
                // A null or empty body hides the text and the divider. A reused holder must have
                // them shown again, hence both branches.
                if (chatText == null || chatText.isEmpty()) {
                    txtText.setVisibility(View.GONE);
                    holder.showDivider(false);
                } else {
                    txtText.setVisibility(View.VISIBLE);
                    txtText.setText(chatText);
                    holder.showDivider(true);
                }

                // The adapter position is read when the click happens, not at bind time, so
                // inserts made after binding do not send the wrong index.
                txtText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onChatLongClick(holder.getAdapterPosition());
                    }
                });
            }
        }

        // Outgoing text or image rows at position 0 always show the status line. Other rows show
        // it only while the record waits to be sent or failed to send.
        if (holder.getAdapterPosition() == 0
                && (holder instanceof OutcomingMsgHolder || holder instanceof OutComingImageHolder))
            // this is poslední chat item
            setTxtInfoAsNormal(holder);
        else {
            if (messageStatus != null) {
                if (messageStatus == PhonelixMessageStatus.WAIT_FOR_SEND
                        || messageStatus == PhonelixMessageStatus.NOT_SENDED)
                    setTxtInfoAsNormal(holder);
                else
                    setTxtInfoAsHide(holder);
            } else {
                setTxtInfoAsHide(holder);
            }
        }

        Log.v(TAG, "setGlobalData info: " + info + " date: " + dateAsText);
        // The TextViews are stored under the record ID, replacing any earlier entry for that ID,
        // so later time and status updates reach this bound row.
        holder.txtTime.setText(dateAsText);
        holder.txtInfo.setText(info);
        msgTimeHolder.put(data.getId(), holder.txtTime);
        msgStatusHolder.put(data.getId(), holder.txtInfo);


        // A tap on the bubble toggles the status line through TxtInfoAnimation.
        holder.bubleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "bubleLayout onClick");
                animateTxtInfor(holder);
            }
        });
        holder.bubleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onChatLongClick(holder.getAdapterPosition());
            }
        });
    }

    private void setResend(final ViewHolder genericHolder, final ChatRecord chatRecord) {
        // Only layouts with a resend icon get the handler. The record captured at bind time, null
        // for call rows, is handed to the listener.
        ImageView imgResend = genericHolder.imgResend;
        if (imgResend != null) {
            imgResend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.resendItem(chatRecord);
                }
            });
        }
    }

    private void setCancelFileUpload(final ViewHolder genericHolder, final ChatRecord record) {
        ImageView imgCancel = genericHolder.imgCancel;
        if (imgCancel != null) {
            // The cancel icon shows while the upload is running or queued. For any other status it
            // is hidden, so a reused holder does not keep an old handler visible.
            if (PhonelixMessageStatus.isSending(record)
                    || PhonelixMessageStatus.isWaitingForSend(record)) {
                imgCancel.setVisibility(View.VISIBLE);
                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelFileUpload(record);
                    }
                });
            } else {
                imgCancel.setVisibility(View.GONE);
            }
        }
    }

    private void setRepeatSend(final ViewHolder genericHolder, final ChatRecord record) {
        ImageView imgRepeat = genericHolder.imgRepeat;
        if (imgRepeat != null) {
            // The repeat icon shows only for records that failed to send.
            if (PhonelixMessageStatus.isNotSend(record)) {
                imgRepeat.setVisibility(View.VISIBLE);
                imgRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record is looked up by ID at click time, because rows may have moved
                        // since bind. If it is no longer in the list (-1), nothing happens.
                        int position = Record.getDataPosition(record.getId(), getData());
                        if (position != -1)
                            listener.repeatSend(position);
                    }
                });
            } else {
                imgRepeat.setVisibility(View.GONE);
            }
        }
    }

    private void cancelFileUpload(Record record) {
        try {
            // The row is deleted through the listener before the upload task for that ID is
            // cancelled. A missing ID throws, so neither step runs and the error is logged.
            int dataPosition = Record.getDataPositionOrThrow(record.getId(), getData());
            listener.deleteItem(record, dataPosition);
            PhonelixUploadService.cancelTask(record.getId());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "cancelFileUpload error", e);
        }
    }

    private void animateTxtInfor(final ViewHolder holder) {
        // A status line with height 0 (hidden) is animated open. One with any height is animated
        // closed.
        TxtInfoAnimation spinAnimation = new TxtInfoAnimation(holder,
                holder.txtInfo.getHeight() == 0);
        spinAnimation.setDuration(mShortAnimationDuration);
        holder.txtInfo.startAnimation(spinAnimation);
    }

    private void setTxtInfoAsNormal(ViewHolder holder) {
        holder.txtInfo.setVisibility(View.VISIBLE);
    }

    private void setTxtInfoAsHide(ViewHolder holder) {
        holder.txtInfo.setVisibility(View.GONE);
    }

    private void setCallOption(final ViewHolder genericHolder, final String dateAsText) {
        final CallInformationHolder holder = (CallInformationHolder) genericHolder;
        holder.txtCallTime.setText(dateAsText);
        // The toggle is restored from selectedPosition, which holds the positions recorded on
        // earlier clicks.
        holder.imgExtraktCall.setSelected(selectedPosition.contains(String.valueOf(genericHolder
                .getAdapterPosition())));

        holder.imgExtraktCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                int position = genericHolder.getAdapterPosition();
                // Selecting inserts a record whose body is the call string at this row's position,
                // which pushes this row down by one, and stores the new position. For a row at 4,
                // the insert goes at 4, the row moves to 5, and "5" is stored. Deselecting at 5
                // removes index 4 and the stored "5".
                if (view.isSelected()) {
                    ChatRecord record = new ChatRecord();
                    record.setBody(context.getString(R.string.call));
                    getData().add(position, record);
                    notifyItemInserted(position);
                    listener.onCallInformationClick(position);
                    selectedPosition.add(String.valueOf(++position));
                } else {
                    getData().remove(position - 1);
                    notifyItemRemoved(position - 1);
                    selectedPosition.remove(String.valueOf(position));
                }
            }
        });
    }

    private void setPreloadingImageView(GifImageView imageView, ChatRecord record) {
        try {
            // A NullPointerException while building the placeholder is logged. The image view then
            // keeps whatever it showed before.
            Bitmap preLoading = getPreLoadingBitmap(record);
            imageView.setImageBitmap(preLoading);
        } catch (NullPointerException e) {
            Log.e(TAG, "setPreloadingImageView error", e);
        }
    }

    private Bitmap getPreLoadingBitmap(ChatRecord newItem) {
        ChatRecordUriParams uriParams = newItem.getChatRecordUriParams();
        int w = uriParams.getBitmapWidth();
        int h = uriParams.getBitmapHeight();
        String filePath = newItem.getFilePath();
        String urlPath = newItem.getURLpath();

        // A local file path is preferred. The URL is used only when there is no file path.
        Bitmap bitmap = filePath != null ? getPreLoadingBitmap(w, h, filePath)
                : getPreLoadingBitmap(w, h, urlPath);

        return bitmap;
    }

    private Bitmap getPreLoadingBitmap(int w, int h, String path) {
        Log.v(TAG, "getPreLoadingBitmap path: " + path);
        Bitmap preloadingBitmap;
        Log.v(TAG, "getPreLoadingBitmap w: " + w + ",h: " + h);
        int size = (int) context.getResources().getDimension(R.dimen.max_image_chat_adapter_size);
        // GIF paths get no placeholder (null). Other images get a loading bitmap sized from the
        // record's width and height, fitted into a square with sides of
        // max_image_chat_adapter_size.
        if (!PhonelixFileManager.isGif(path)) {
            try {
                int[] size1 = PhonelixPictureManager.getOptimalViewSize(w, h, size, size);
                w = size1[0];
                h = size1[1];
                preloadingBitmap = PhonelixPictureManager.getLoadingBitmap(context, w, h,
                        getRadius(path));
            } catch (Exception e) {
                Log.e("ChatPictureLoading", "preLoading error " + e.getMessage());
                // If fitting the size fails, for example on missing dimensions, the placeholder
                // takes the full square size.
                preloadingBitmap = PhonelixPictureManager.getLoadingBitmap(context, size, size,
                        getRadius(path));
            }
        } else {
            preloadingBitmap = null;
        }
        return preloadingBitmap;
    }

    private int calculateSize() {
        // Three quarters of the screen width in pixels. On a display 1080 wide this gives 810,
        // used as both the width and height limit for loading.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return Math.round(((float) width) * 0.75f);
    }

    private void setImageView(final ViewHolder holder, final GifImageView picture,
                              final ChatRecord chatRecord) {
        // The placeholder is set at once on the calling thread. Cache lookups, size and radius are
        // computed on a worker thread, and views are touched only inside runOnUiThread.
        setPreloadingImageView(picture, chatRecord);
        Thread thread = new Thread(new Runnable() {
            boolean isComplete = false;

            @Override
            public void run() {
                final int size = calculateSize();
                final Integer id = chatRecord.getId();
                final String bitmapID = chatRecord.getBitmapID();
                final String bitmapPath = chatRecord.getFilePath();
                final String urlPath = chatRecord.getURLpath();
                final Bitmap bitmap = ramCache.getBitmapFromCache(bitmapID);
                final GifDrawable gifMoview = ramCache.getMovieFromCache(bitmapID);
                final int radius = getRadius(bitmapPath != null ? bitmapPath : urlPath);
                chatActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isComplete = true;
                        // Source order: cached bitmap, then cached GIF (not while the file is
                        // still being sent), then download from the URL when no local file exists,
                        // else decode the local file.
                        if (bitmap != null) {
                            picture.setImageBitmap(bitmap);
                        } else if (gifMoview != null && !ChatRecord.isSendingFile(chatRecord)) {
                            // The GIF is stopped before being set and then started, so it restarts
                            // from the beginning in this view.
                            gifMoview.stop();
                            picture.setImageDrawable(gifMoview);
                            gifMoview.start();
                        } else if (bitmapPath == null || !new File(bitmapPath).exists()) {
                            PictureLoadingFromUrl imageLoading = new PictureLoadingFromUrl(
                                    chatRecord.getId(), chatActivity, holder, picture, urlPath,
                                    bitmapID, size, size, radius,
                                    chatRecord.getChatRecordUriParams()) {

                                @Override
                                public void removeImageViewsHolder(Integer id) {
                                    removeImageHolderAsynch(id);
                                }
                            };

                            // The task is registered before it runs, so the picture counts as not
                            // ready for clicks until the task removes its entry through
                            // removeImageViewsHolder.
                            addChatImageMsgHolder(id, imageLoading);
                            imageLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            ChatPictureLoading imageLoading = new ChatPictureLoading(id,
                                    chatActivity, holder, picture, bitmapPath, bitmapID, size,
                                    size, radius, chatRecord.getChatRecordUriParams()) {

                                @Override
                                public void removeImageViewsHolder(Integer id) {
                                    removeImageHolderAsynch(id);
                                }
                            };
                            // Only the local file loader is told to delete on error.
                            imageLoading.setDeleteIfError(true);
                            addChatImageMsgHolder(id, imageLoading);
                            imageLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // Click handling is set in every branch, including cached images, which
                        // have no list entry and are clickable at once.
                        setOnClickListener(holder, picture, id);
                    }
                });
            }
        });
        thread.start();
    }

    private int getRadius(String path) {
        // GIFs and other images use different corner radius dimensions, chosen by the file path.
        return PhonelixFileManager.isGif(path) ? (int) context.getResources().getDimension(R.dimen.chat_gif_radius)
                : (int) context.getResources().getDimension(R.dimen.chat_image_radius);
    }

    private void setProgresImageView(final ViewHolder genericHolder, ChatRecord chatRecord) {
        ProgressLayout progresLayout = ((PictureHolder) genericHolder).progressLayout;
        int id = chatRecord.getId();
        // A failed send fills the overlay completely. Otherwise the shared progress entry for this
        // ID is created or given this holder's ProgressLayout, since reused rows bring new views.
        if (PhonelixMessageStatus.isNotSend(chatRecord)) {
            progresLayout.setProgress(progresLayout.getMax());
        } else {
            if (!ChatRecyclerProgressHolder.containtId(chatRecyclerProgressHolders, id)) {
                ChatRecyclerProgressHolder fileUploadHolder = createChatRecyclerProgressHolder(id,
                        genericHolder);
                fileUploadHolder.setProgressImageView(progresLayout);
                chatRecyclerProgressHolders.add(fileUploadHolder);
            } else {
                int position =
                        ChatRecyclerProgressHolder.getChatRecyclerProgresHolderPosition(
                                chatRecyclerProgressHolders, id);
                ChatRecyclerProgressHolder fileUploadHolder = chatRecyclerProgressHolders
                        .get(position);
                fileUploadHolder.setProgressImageView(progresLayout);
                chatRecyclerProgressHolders.set(position, fileUploadHolder);
            }
            // Applies the stored progress at once, so a rebound row shows the current value
            // without waiting for the next onProgressChange.
            setProgress(ChatRecyclerProgressHolder.getChatRecyclerProgresHolder(
                    chatRecyclerProgressHolders, id));
        }
    }

    private void setOnClickListener(final ViewHolder pictureHolder, final GifImageView view,
                                    final Integer id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the image only when the holder still has a position and no loading task is
                // registered for the ID.
                int position = pictureHolder.getAdapterPosition();
                boolean ready = getChatImageMsgHolderPosition(id) == -1;
                Log.e(TAG, "onPictureClick ready: " + ready);
                if (position != -1 && ready)
                    listener.onImageClick(v, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int position = pictureHolder.getAdapterPosition();
                return onChatLongClick(position);
            }
        });
    }

    private void addChatImageMsgHolder(Integer id, AsyncTask<?, ?, ?> imageLoading) {
        // Appends without checking for an existing entry, so a record bound twice before loading
        // ends has two entries. getHolderPosition finds the first of them.
        chatRecyclerImageViewHolders.add(new ChatRecyclerImageViewHolder(id, imageLoading));
    }

    private boolean onChatLongClick(int position) {
        Log.e(TAG, "onChatLongClick");
        // A holder without a position returns false, so the long click is not consumed. Otherwise
        // the listener gets the position and the event is consumed.
        if (position == -1)
            return false;
        else {
            listener.onLongItemClick(position);
            return true;
        }
    }

    private void setCallDetail(final ViewHolder genericHolder) {
        throw new UnsupportedOperationException();
    }

    private void setInboxWithFile(final ViewHolder genericHolder, final ChatRecord chatRecord) {
        // The file size comes from the record's URI parameters. -1 shows as empty text.
        long bytes = chatRecord.getChatRecordUriParams().getFileSize();
        IncomingFileHolder holder = ((IncomingFileHolder) genericHolder);
        holder.fileName.setText(chatRecord.getFileName());
        holder.fileSize.setText(getHumanReadableBytes(bytes));
        holder.downloandLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is read at click time and ignored when the holder is detached (-1).
                int position = genericHolder.getAdapterPosition();
                if (position != -1)
                    listener.onDownloandFile(position);
            }
        });
    }

    private void setInBoxWithAudioMsg(final ViewHolder genericHolder, ChatRecord chatRecord) {
        IncomingAudioMsgHolder holder = (IncomingAudioMsgHolder) genericHolder;
        // If player state for this record ID exists, the view is rebound to it. Otherwise the view
        // is added to chatVoiceMsgs and bound to the record.
        int position = getChatVoicesMsgHolderPosition(chatRecord.getId());
        if (position != -1) {
            holder.chatVoiceMsg.setChatVoice(chatVoicesMsgHolders.get(position), this);
        } else {
            chatVoiceMsgs.add(holder.chatVoiceMsg);
            holder.chatVoiceMsg.setChatVoice(chatRecord, this);
        }
    }

    private void setOutBoxWithFile(final ViewHolder genericHolder, final ChatRecord chatRecord) {
        long bytes = chatRecord.getChatRecordUriParams().getFileSize();
        OutcomingFileHolder holder = ((OutcomingFileHolder) genericHolder);
        holder.fileName.setText(chatRecord.getFileName());
        holder.fileSize.setText(getHumanReadableBytes(bytes));
        holder.downloandLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = genericHolder.getAdapterPosition();
                // While the file is still sending, waiting or not sent, a click shows a toast
                // instead of starting a download.
                if (position != -1
                        && checkSendingWaitingOrNotSend(chatRecord.getMessageStatus())) {
                    Toast.makeText(context, R.string.record_cant_downloand_now, Toast.LENGTH_LONG)
                            .show();
                } else if (position != -1) {
                    listener.onDownloandFile(position);
                }
            }
        });
    }

    private void setOutBoxWithFileSending(final ViewHolder genericHolder, ChatRecord chatRecord) {
        int id = chatRecord.getId();
        OutcomingFileSendingHolder holder = (OutcomingFileSendingHolder) genericHolder;
        // A failed upload hides the progress bar and text. Otherwise the shared progress entry is
        // created or updated with this holder's bar and text view, then applied.
        if (chatRecord.getMessageStatus() == PhonelixMessageStatus.NOT_SENDED) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressTextView.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressTextView.setVisibility(View.VISIBLE);
            if (!ChatRecyclerProgressHolder.containtId(chatRecyclerProgressHolders, id)) {
                ChatRecyclerProgressHolder fileUploadHolder = createChatRecyclerProgressHolder(id,
                        genericHolder);
                fileUploadHolder.setProgressBar(holder.progressBar);
                fileUploadHolder.setTextView(holder.progressTextView);
                chatRecyclerProgressHolders.add(fileUploadHolder);
            } else {
                int position =
                        ChatRecyclerProgressHolder.getChatRecyclerProgresHolderPosition(
                                chatRecyclerProgressHolders, id);
                ChatRecyclerProgressHolder fileUploadHolder = chatRecyclerProgressHolders
                        .get(position);
                fileUploadHolder.setProgressBar(holder.progressBar);
                fileUploadHolder.setTextView(holder.progressTextView);
                chatRecyclerProgressHolders.set(position, fileUploadHolder);
            }
            setProgress(ChatRecyclerProgressHolder.getChatRecyclerProgresHolder(
                    chatRecyclerProgressHolders, id));
        }
    }

    private void setProgress(ChatRecyclerProgressHolder holder) {
        // The long values are cast to int. A max of -1 means the total is unknown, so the progress
        // bar is left unchanged while the text still updates.
        int max = (int) holder.getMax();
        int send = (int) holder.getSend();
        int progress = progressToImageProstess(send, max);
        ProgressBar progressBar = holder.getProgressBar();
        if (progressBar != null && max != -1) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
        TextView textView = holder.getTextView();
        if (textView != null) {
            textView.setText(progressToText(send, max));
        }
        final ProgressLayout progressImageView = holder.getProgressImageView();
        if (progressImageView != null) {
            // post defers the ProgressLayout update to the view's message queue rather than
            // setting it right away.
            progressImageView.post(new Runnable() {

                @Override
                public void run() {
                    progressImageView.setMax(max);
                    progressImageView.setProgress(progress);
                }
            });
        }
        // Voice uploads show progress on the player's seek bar.
        SeekBar seekBar = holder.getSeekBar();
        if (seekBar != null) {
            seekBar.setMax(max);
            seekBar.setProgress(progress);
        }
    }

    private int progressToImageProstess(int send, int max) {
        Log.e(TAG, "progressToImageProstess send: " + send + " max: " + max);
        int progress;
        // Both values at -1 give 0. Otherwise progress is capped at max: send 1500 with max 1000
        // gives 1000.
        if (send == -1 && max == -1)
            progress = 0;
        else
            progress = send <= max ? send : max;
        return progress;
    }

    private String progressToText(int send, int max) {
        String text;
        // Both values at -1 mean the upload is done and the server is processing, which shows a
        // separate message.
        if (send == -1 && max == -1) {
            text = context.getString(R.string.server_is_processing_file);
        } else {
            // send 250 of max 1000 gives 25.0, shown as "25%" in the uploading string. send 1200
            // of 1000 is capped and shows "100%".
            int percentage = send <= max ? send : max;
            double percentageDouble = ((double) percentage / (double) max) * 100.0;
            String percetnageText = Math.round(percentageDouble) + "%";
            percetnageText = String.format(context.getString(R.string.file_is_uploading),
                    percetnageText);
            text = percetnageText;
        }
        return text;
    }

    private void setOutBoxWithAudioMsg(final ViewHolder genericHolder, ChatRecord chatRecord) {
        // Same reuse scheme as incoming voice rows: saved player state is reused when present,
        // otherwise the view is registered and bound to the record.
        OutcomingAudioMsgHolder holder = (OutcomingAudioMsgHolder) genericHolder;
        int position = getChatVoicesMsgHolderPosition(chatRecord.getId());
        if (position != -1) {
            holder.chatVoiceMsg.setChatVoice(chatVoicesMsgHolders.get(position), this);
        } else {
            chatVoiceMsgs.add(holder.chatVoiceMsg);
            holder.chatVoiceMsg.setChatVoice(chatRecord, this);
        }
    }

    private void setProgressAudioVoiceMsg(final ViewHolder genericHolder, ChatRecord chatRecord) {
        ChatVoiceMsg chatVoiceMsg = ((OutcomingAudioMsgHolder) genericHolder).chatVoiceMsg;
        int id = chatRecord.getId();
        // Failed voice sends get no progress tracking. Otherwise the seek bar and duration text
        // become the progress views of the shared entry.
        if (!PhonelixMessageStatus.isNotSend(chatRecord)) {
            if (!ChatRecyclerProgressHolder.containtId(chatRecyclerProgressHolders, id)) {
                ChatRecyclerProgressHolder fileUploadHolder = createChatRecyclerProgressHolder(id,
                        genericHolder);

                fileUploadHolder.setSeekBar(chatVoiceMsg.getProgressBar());
                fileUploadHolder.setTextView(chatVoiceMsg.getTextDurration());
                chatRecyclerProgressHolders.add(fileUploadHolder);
            } else {
                int position =
                        ChatRecyclerProgressHolder.getChatRecyclerProgresHolderPosition(
                                chatRecyclerProgressHolders, id);
                ChatRecyclerProgressHolder fileUploadHolder = chatRecyclerProgressHolders
                        .get(position);
                fileUploadHolder.setSeekBar(chatVoiceMsg.getProgressBar());
                fileUploadHolder.setTextView(chatVoiceMsg.getTextDurration());
                chatRecyclerProgressHolders.set(position, fileUploadHolder);
            }
            setProgress(ChatRecyclerProgressHolder.getChatRecyclerProgresHolder(
                    chatRecyclerProgressHolders, id));
        }
    }

    private ChatRecyclerProgressHolder createChatRecyclerProgressHolder(int iD,
                                                                        final ViewHolder genericHolder) {

        // Records the holder's current adapter position, which onProgressChange later tests for
        // visibility.
        ChatRecyclerProgressHolder holder = new ChatRecyclerProgressHolder();
        holder.setID(iD);
        holder.setPositionInList(genericHolder.getAdapterPosition());
        return holder;
    }

    private int getChatVoicesMsgHolderPosition(Integer ID) {
        // Index in chatVoicesMsgHolders of the first entry with this ID, or -1.
        return getHolderPosition(ID, chatVoicesMsgHolders);
    }

    /**
     * The image holder list is updated on the UI thread.
     */
    private void removeImageHolderAsynch(final Integer iD) {
        // Loading tasks call this when they finish. Removal is posted to the UI thread, the thread
        // on which the list is added to and read.
        chatActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                removeImageHolder(iD);
            }
        });
    }

    private void removeImageHolder(Integer iD) {
        // An ID already removed yields -1 and is ignored.
        int position = getChatImageMsgHolderPosition(iD);
        if (position != -1)
            chatRecyclerImageViewHolders.remove(position);
    }

    private int getChatImageMsgHolderPosition(Integer ID) {
        return getHolderPosition(ID, chatRecyclerImageViewHolders);
    }

    private int getHolderPosition(Integer iD,
                                  ArrayList<? extends ChatViewHolder> list) {
        int position = -1;
        // Linear search that returns the first index whose ID matches, or -1. iD is unboxed for
        // the comparison, so a null ID throws.
        for (int i = 0; i < list.size(); i++) {
            ChatViewHolder chatRecyclerVoiceMsgViewHolder = list.get(i);
            int id2 = chatRecyclerVoiceMsgViewHolder.getId();
            if (iD == id2) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Stops the play
     */
    public void stopAllPlay() {
        // Stops every stored player that is currently playing.
        for (ChatRecyclerVoiceMsgViewHolder holder : chatVoicesMsgHolders) {
            MediaPlayer mediaPlayer = holder.getMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onNewInstanceInit(Integer ID, String path, MediaPlayer mediaPlayerTemp) {
        // Stores fresh player state for the ID, replacing an earlier entry so there is at most one
        // per ID from this path.
        int position = getChatVoicesMsgHolderPosition(ID);
        ChatRecyclerVoiceMsgViewHolder holder = new ChatRecyclerVoiceMsgViewHolder(ID, path,
                mediaPlayerTemp);
        if (position == -1) {
            chatVoicesMsgHolders.add(holder);
        } else {
            chatVoicesMsgHolders.set(position, holder);
        }
    }

    @Override
    public void onBuffeingComplete(Integer ID) {
        // The ID must already be registered through onNewInstanceInit. Otherwise the lookup
        // returns -1 and get throws.
        int position = getChatVoicesMsgHolderPosition(ID);
        ChatRecyclerVoiceMsgViewHolder holder = chatVoicesMsgHolders.get(position);
        holder.setBufferingComplete(true);
    }

    @Override
    public void onPrepared(Integer ID) {
        // Same precondition as onBuffeingComplete: the ID must be registered first.
        int position = getChatVoicesMsgHolderPosition(ID);
        ChatRecyclerVoiceMsgViewHolder holder = chatVoicesMsgHolders.get(position);
        holder.setPrepared(true);
    }

    @Override
    public void stopOtherPlay(Integer ID) {
        // Stops playback on every registered voice view except the one whose chatVoiceId is ID.
        for (int i = 0; i < chatVoiceMsgs.size(); i++) {
            ChatVoiceMsg chatVoiceMsg = chatVoiceMsgs.get(i);
            if (chatVoiceMsg.chatVoiceId != ID)
                chatVoiceMsg.stopPlay();
        }
    }

    private String getHumanReadableBytes(long bytes) {
        // -1 marks an unknown size and gives empty text. Other values are formatted through
        // Methods.humanReadableByteCount.
        return bytes == -1 ? "" : Methods.humanReadableByteCount(bytes, false);
    }

    private void setLocation(ViewHolder genericHolder, ChatRecord record) {
        LocationHolder locationHolder = (LocationHolder) genericHolder;

        // The map is initialized from the record first. The caption then depends on direction: 204
        // is incoming, anything else is the user's own location.
        locationHolder.initializeMapView(record);

        String chatText = record.getType() == 204 ? context.getString(R.string.he_sent_location)
                : context.getString(R.string.you_sent_location);
        locationHolder.txtChatText.setText(chatText);


    }

    /**
     * On Resume method
     */
    public void onResume() {
        // MapView needs its host to forward lifecycle calls, so each event is passed on to every
        // registered map.
        for (MapView mapView : chatRecyclerLocationHolders) {
            mapView.onResume();
        }
    }

    /**
     * On Pause method
     */
    public void onPause() {
        for (MapView mapView : chatRecyclerLocationHolders) {
            mapView.onPause();
        }
    }

    /**
     * On Save Instance state method
     *
     * @param bundle The instance of the {@link Bundle} class
     */
    public void onSaveInstanceState(Bundle bundle) {
        for (MapView mapView : chatRecyclerLocationHolders) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    /**
     * On destroy methods
     */
    public void onDestroy() {
        // A failure while destroying one map is swallowed, so the remaining maps are still
        // destroyed.
        for (MapView mapView : chatRecyclerLocationHolders) {
            try {
                mapView.onDestroy();
            } catch (Exception e) {

            }
        }
    }

    /**
     * On Low Memory method
     */
    public void onLowMemory() {
        for (MapView mapView : chatRecyclerLocationHolders) {
            mapView.onLowMemory();
        }
    }

    /**
     * Grows or shrinks the status line between 0 and 15 dp by changing its layout height on each
     * frame. At density 2.0, full height is 30 px, and at half time while showing the height is 7
     * dp, or 14 px.
     */
    class TxtInfoAnimation extends Animation implements Animation.AnimationListener {
        final int vieHeigth = 15;
        final float scale;
        final boolean show;
        final TextView txtInfo;

        public TxtInfoAnimation(ViewHolder holder, boolean show) {
            this.txtInfo = holder.txtInfo;

            this.show = show;
            setAnimationListener(this);
            // A hidden line is made visible at 1 dp, so a show animation starts from almost zero
            // height.
            if (txtInfo.getVisibility() == View.GONE) {
                setHeight(1);
                txtInfo.setVisibility(View.VISIBLE);
            }

            final Resources resources = context.getResources();
            scale = resources.getDisplayMetrics().density;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The value is a height in dp, not an alpha. It rises from 0 to 15 when showing and
            // falls from 15 to 0 when hiding.
            int newalpha = (int) (vieHeigth * (!show ? 1.0F - interpolatedTime : interpolatedTime));
            setHeight(newalpha);
        }

        private void setHeight(int newalpha) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtInfo
                    .getLayoutParams();
            // dp are converted to pixels with the screen density and rounded.
            layoutParams.height = Math.round(newalpha * scale);
            txtInfo.setLayoutParams(layoutParams);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the framework that this animation changes layout bounds.
            return true;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            txtInfo.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After hiding, the full height is restored and the line becomes GONE. Its measured
            // height of 0 then makes the next tap animate it open.
            if (!show) {
                setHeight(vieHeigth);
                txtInfo.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
