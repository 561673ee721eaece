/*
 * Models one chat message: its text, file or URL attachment, status and sync id, plus the thread
 * id or address that links it to a conversation. It also offers static helpers over mixed lists of
 * records. getPosition and contains find a conversation's entry by thread id or normalized
 * address. contains also drops the stored entry when the incoming record is newer and reports this
 * by throwing. Other helpers map type codes and online statuses to notification text and icons.
 * Parceling appends the chat fields after the base Record fields, and GroupChatRecord appends its
 * own after these.
 */
package cz.branelix.android.phonelix.items.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

public class ChatRecord extends Record{
    private static final String TAG = "ChatRecord";
    private String adress;
    /**
     * Sentinel thread id for a record that hasn't been given a thread; new records start with it.
     */
    public static final int NO_THREAD_ID = -54000;
    private int thread_id = NO_THREAD_ID;
    private String msgSynchId;
    private String body;
    private PhonelixMessageStatus messageStatus = PhonelixMessageStatus.NOT_SETTED_YET;
    private String date;
    private String latestDay;
    private String filePath;
    private String URLpath;
    private String fileName;
    private boolean isSynchWithServer;
    private ChatRecordUriParams chatRecordUriParams;

    public ChatRecord(){
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them. The status comes back from its
     * string form through getMessegeStatus, so the two sides must stay paired.
     */
    protected ChatRecord(Parcel in) {
        super(in);
        this.thread_id = in.readInt();
        this.adress = in.readString();
        this.msgSynchId = in.readString();
        this.body = in.readString();
        this.messageStatus = PhonelixMessageStatus.getMessegeStatus(in.readString());
        this.date = in.readString();
        this.latestDay = in.readString();
        this.filePath = in.readString();
        this.URLpath = in.readString();
        this.fileName = in.readString();
        this.isSynchWithServer = in.readByte() != 0;
        this.chatRecordUriParams = in.readParcelable(ChatRecordUriParams.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatRecord> CREATOR = new Parcelable.Creator<ChatRecord>() {
        @Override
        public ChatRecord createFromParcel(Parcel in) {
            return new ChatRecord(in);
        }

        @Override
        public ChatRecord[] newArray(int size) {
            return new ChatRecord[size];
        }
    };

    @Override
    public Record cloneRecord() {
        ChatRecord clone = cloneChatRecord(new ChatRecord());
        return clone;
    }

    /**
     * Copies the chat fields into a new group record; the room address is left unset because only
     * the chat-level copy runs.
     */
    public GroupChatRecord cloneAsGroupRecord(){
        return cloneChatRecord(new GroupChatRecord());
    }

    protected <T extends ChatRecord> T cloneChatRecord(T cloneObject){
        // The base-class copy fills the object passed in, so the returned record keeps the
        // subclass chosen by the caller.
        T newRecord = (T) cloneRecord(cloneObject);
        newRecord.setMessageStatus(getMessageStatus());
        newRecord.setBody(getBody());
        newRecord.setDate(getDate());
        newRecord.setLatestDay(getLatestDay());
        // Uses the package-private setter, so copying the path needs no Context and doesn't work
        // the file name out again.
        newRecord.setFilePath(getFilePath());
        // setURLpath also derives a file name from the URL; setFileName runs afterwards, so the
        // source record's name is the one kept.
        newRecord.setURLpath(getURLpath());
        newRecord.setFileName(getFileName());
        newRecord.isSynchWithServer(isSynchWithServer());
        // The URI params object is shared by reference, so changing it through the clone also
        // changes it in the original.
        newRecord.setChatRecordUriParams(getChatRecordUriParams());
        return newRecord;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order here must match the Parcel constructor field for field; GroupChatRecord writes its
        // room address after the last of these.
        dest.writeInt(this.thread_id);
        dest.writeString(this.adress);
        dest.writeString(this.msgSynchId);
        dest.writeString(this.body);
        dest.writeString(this.messageStatus.toString());
        dest.writeString(this.date);
        dest.writeString(this.latestDay);
        dest.writeString(this.filePath);
        dest.writeString(this.URLpath);
        dest.writeString(this.fileName);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.isSynchWithServer ? 1 : 0));
        dest.writeParcelable(this.chatRecordUriParams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAdress(String adress){
        this.adress = adress;
    }

    public String getAdress(){
        return adress;
    }

    public void setThread_id(Integer thread_id){
        this.thread_id = thread_id;
    }

    public int getThread_id(){
        return thread_id;
    }

    /*
    *
    * Set the massage synchronization identifier to ensure a unique identifier for
    * each new message.
    * */
    public void setMsgSynchId(){
       // Creates an id only when none exists, so repeated calls keep the first stanza id made by
       // Smack's StanzaIdUtil.
       if(msgSynchId == null){
           msgSynchId = StanzaIdUtil.newStanzaId();
       }
    }

    public void setMsgSynchId(String msgSynchId){
        this.msgSynchId = msgSynchId;
    }

    public String getMsgSynchId(){
        return msgSynchId;
    }

    public void setMessageStatus(PhonelixMessageStatus status){
        this.messageStatus = status;
    }

    public PhonelixMessageStatus getMessageStatus(){
        return messageStatus;
    }

    public void setBody(String body){
        // An empty string is stored as null, so getBody never returns "" and callers only need a
        // null check.
        if(body != null && body.length() == 0){
            this.body = null;
        }
        else {
            this.body = body;
        }
    }

    public String getBody(){
        return body;
    }


    public String getBitmapID(){
        // A remote URL takes priority over the local file path as the image key; the path is used
        // only when no URL is set.
        return (URLpath == null) ? filePath : URLpath;
    }

    void setFilePath(String filePath){
        this.filePath = filePath;
    }

    /**
     * Set the path of sending file record or recieved file record
     */
    public void setFilePath(Context context, String filePath){
        // Stores the path and then works out the display name from it, which needs a Context to
        // resolve content URIs.
        this.filePath = filePath;
        setFileNameFromPath(context, filePath);
    }

    public String getFilePath(){
        return filePath;
    }

    public void setURLpath(String URLpath){
        this.URLpath = URLpath;
        // The name is taken from the URL as well, replacing any name set before.
        setFileNameFromUrl(URLpath);

    }
    
    public String getURLpath(){
        return URLpath;
    }

    public void setDate(String date){
        this.date = date;
    }

    public String getDate(){
        return date;
    }

    public void setLatestDay(String latestDay){
        this.latestDay = latestDay;
    }

    public String getLatestDay(){
        return latestDay;
    }

    public void setChatRecordUriParams(ChatRecordUriParams param){
        chatRecordUriParams = param;
    }

    public ChatRecordUriParams getChatRecordUriParams(){
        return chatRecordUriParams;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return fileName;
    }

    public void isSynchWithServer(boolean isSynch){
        isSynchWithServer = isSynch;
    }

    public boolean isSynchWithServer(){
        return isSynchWithServer;
    }


    private void setFileNameFromPath(Context context, String filePath){
        try {
            if (filePath != null) {
                // Resolves the name through the file manager from the path parsed as a URI; a null
                // path leaves the current name unchanged.
                setFileName(PhonelixFileManager.getFileName(context, Uri.parse(filePath)));
            }
        }
        catch (IllegalArgumentException e){
            Log.d(TAG, "setFileNameFromPath error", e);
            // Fallback when the resolver rejects the URI: take the text after the last slash, e.g.
            // "/sdcard/Pictures/a.jpg" gives "a.jpg". String.split drops trailing empty parts, so
            // "dir/sub/" gives "sub".
            String[] splitedPath = filePath.split("/");
            setFileName(splitedPath[splitedPath.length - 1]);
        }
    }

    private void setFileNameFromUrl(String urlPath){
        if(urlPath != null) {
            // Takes the last slash-separated part, e.g. "files/2/photo.png" gives "photo.png"; a
            // null URL leaves the name as it was.
            String[] splitedPath = urlPath.split("/");
            setFileName(splitedPath[splitedPath.length - 1]);
        }
    }


    /**
     * Returns the index of the first chat entry in the same conversation as chatRecord, or -1 if
     * there is none. Call records in the mixed list are skipped.
     */
    public static int getPosition(ChatRecord chatRecord, boolean isGroup, ArrayList<Record> chatList){
        for(int i = 0; i < chatList.size(); i++){
            Record record = chatList.get(i);
            if(record instanceof CallRecord){
                continue;
            }
            ChatRecord itemRecord = (ChatRecord) record;
            // For groups the match is the address normalized by getNumberWithPrefixx, so the same
            // number with or without a prefix matches. Otherwise only equal thread ids match.
            if(isGroup ? (PhonelixNumberConvertor.getNumberWithPrefixx(((ChatRecord) record).getAdress())).
                    equals(PhonelixNumberConvertor.getNumberWithPrefixx(chatRecord.getAdress()))
                    : itemRecord.getThread_id() == chatRecord.getThread_id()){
                return i;
            }
        }

        return -1;
    }

    /**
     * Get positions in chat list of the messeges from this person
     */
    public static List<Integer> getPositions(String email, ArrayList<Record> chatList){
        ArrayList<Integer> positions = new ArrayList<>();
        for(int i = 0; i < chatList.size(); i++){
            if(email.equals(chatList.get(i).getEmail())){
                positions.add(i);
            }
        }

        return positions;
    }


    /**
     * A record counts as a file message only when a local file path is set; a URL alone doesn't
     * count.
     */
    public static boolean isSendingFile(ChatRecord message){
        return (message.getFilePath() != null) ? true : false;
    }


    /**
     * Class for throwing the information about the item in the list which was decrepted
     */
    static public class ContainsExcepition extends Exception{
        private ChatRecord record;
        private int position;

        public ContainsExcepition(ChatRecord record) {
            super("The item in list is decrepted");
            this.record = record;
        }

        public ContainsExcepition(int position) {
            super("The item in list is decrepted");
            this.position = position;
        }

        public ChatRecord getRecord() {
            return record;
        }

        public int getPosition(){
            return position;
        }
    }


    /**
     * Every list item is cast to ChatRecord. A true result means a matching entry exists that is
     * not older than the record passed in.
     */
    public static boolean contains(Record record, boolean isGroup, ArrayList<Record> messagesList) throws ContainsExcepition{
        ChatRecord chatRecord = (ChatRecord) record;
        for(int i = 0; i < messagesList.size(); i++){
            ChatRecord itemRecord = (ChatRecord) messagesList.get(i);
            // For groups only the normalized addresses are compared. In the other case the
            // ternary's else part is the whole OR: equal thread ids, or a non-null item address
            // whose normalized form matches.
            if(isGroup ? (PhonelixNumberConvertor.getNumberWithPrefixx(itemRecord.getAdress()))
                    .equals((PhonelixNumberConvertor.getNumberWithPrefixx(chatRecord.getAdress())))
                    : itemRecord.getThread_id() == chatRecord.getThread_id() || (itemRecord.getAdress() != null &&
                    (PhonelixNumberConvertor.getNumberWithPrefixx(itemRecord.getAdress()))
                            .equals((PhonelixNumberConvertor.getNumberWithPrefixx(chatRecord.getAdress()))))){
                // Only the first match is checked. If it is older, it is removed and the exception
                // is thrown in place of a return.
                checkIFisActual(itemRecord, chatRecord, messagesList, i);
                return true;
            }
        }

        return false;
    }

    /**
     * Look for an object besed on adress or thread id
     * @throws ContainsExcepition
     */
    public static boolean contains(ChatRecord chatRecord, boolean isGroup, ArrayList<ChatRecord> list) throws ContainsExcepition{
        for(int i = 0; i < list.size(); i++){
            ChatRecord itemRecord = list.get(i);
            if(isGroup ? (PhonelixNumberConvertor.getNumberWithPrefixx(itemRecord.getAdress()))
                    .equals((PhonelixNumberConvertor.getNumberWithPrefixx(chatRecord.getAdress())))
                    : itemRecord.getThread_id() == chatRecord.getThread_id() || (itemRecord.getAdress() != null &&
                    (PhonelixNumberConvertor.getNumberWithPrefixx(itemRecord.getAdress()))
                            .equals((PhonelixNumberConvertor.getNumberWithPrefixx(chatRecord.getAdress()))))){
                checkIFisActual(itemRecord, chatRecord, list, i);
                return true;
            }
        }

        return false;
    }

    private static void checkIFisActual(ChatRecord itemRecord, ChatRecord chatRecord,
                                        ArrayList<? extends Record> messagesList, int itemPosition) throws ContainsExcepition {
        long itemTime = itemRecord.getTime();
        long recordTime = chatRecord.getTime();
        // Strictly older only: with item time 1000 and record time 2000 the item is removed and
        // returned in the exception; with equal times nothing changes and contains returns true.
        if(itemTime < recordTime){
            messagesList.remove(itemPosition);
            throw new ContainsExcepition(itemRecord);
        }
    }


    /**
     * @return text to display in the notification when a file was sent.
     */
    public static String getBody(Context context, int type){
        // Maps a file-message type code to its notification text. Codes 101–104 use the "you sent"
        // strings and 201–204 the "he sent" strings; any other code gives an empty string, not
        // null.
        String informationText = "";
        switch (type){
            case 101:
                informationText = context.getString(R.string.you_sent_picture);
                break;

            case 102:
                informationText = context.getString(R.string.you_sent_file);
                break;

            case 103:
                informationText = context.getString(R.string.you_sent_voice_msg);
                break;

            case 104:
                informationText = context.getString(R.string.you_sent_location);
                break;

            case 203:
                informationText = context.getString(R.string.he_sent_voice_msg);
                break;

            case 204:
                informationText = context.getString(R.string.he_sent_location);
                break;

            case 201:
                informationText = context.getString(R.string.he_sent_pictures);
                break;

            case 202:
                informationText = context.getString(R.string.he_sent_file);
                break;
        }

        return informationText;
    }


    /**
     * Check whether the file path is a content URI
     */
    public static boolean isUriPath(ChatRecord chatRecord){
        return chatRecord.getFilePath().contains("content://");
    }


    /**
     * Recognise the online status of the friend from the status and return status icon as drawable
     * @throws NotFirendException
     */
    public static Drawable getOnlineStatus(Context context, PhonelixChatStatusTypes status) throws NotFirendException {
        Drawable drawable = null;
        switch (status){
            // AWAY and LONG_AWAY share the away icon, and CHAT and ONLINE share the online icon. A
            // status not listed returns null.
            case AWAY:
                drawable = getDrawableCloud(context, R.mipmap.cloud_away);
                break;
            case CHAT:
                drawable = getDrawableCloud(context, R.mipmap.cloud_online);
                break;
            case UNAUTHENTICATED:
                drawable = getDrawableCloud(context, R.mipmap.cloud_not_friend);
                break;
            case DO_NOT_DISTURB:
                drawable = getDrawableCloud(context, R.mipmap.cloud_dont_disturb);
                break;
            case LONG_AWAY:
                drawable = getDrawableCloud(context, R.mipmap.cloud_away);
                break;
            case ONLINE:
                drawable = getDrawableCloud(context, R.mipmap.cloud_online);
                break;
            case OFFLINE:
                drawable = getDrawableCloud(context, R.mipmap.cloud_offline);
                break;
            case NOT_FRIEND:
                // A non-friend gets no icon here; the caller has to catch the exception and choose
                // one.
                throw new NotFirendException();
        }

        return drawable;

    }


    /**
     * Get online status and if is user not in firend returs unknow status
     */
    public static Drawable getOnlineStatusDrawable(Context context, PhonelixChatStatusTypes status){
        try {
            Drawable status1 = getOnlineStatus(context, status);
            return status1;
        }
        catch (NotFirendException e){
            // A non-friend is shown with the same icon as UNAUTHENTICATED.
            return getUnauthenticatedDrawable(context);
        }
    }

    /**
     * @return the offline icon as a Drawable.
     */
    public static Drawable getOfflineStatusDrawable(Context context){
        return getDrawableCloud(context, R.mipmap.cloud_offline);
    }

    /**
     * @return the un-authenticated icon as a Drawable.
     */
    public static Drawable getUnauthenticatedDrawable (Context context){
        return getDrawableCloud(context, R.mipmap.cloud_not_friend);
    }


    /**
     * Get drawable object of online status icon
     * @return drawable of the icon
     */
    private static Drawable getDrawableCloud(Context context, int id){
        return ContextCompat.getDrawable(context, id);
    }


    /**
     * @return true if the message is from the friend or the call was missed, else false
     */
    public static boolean isIncoming(Record record) {
        boolean isIncoming = false;
        // For a call record only type 3, the value of CallLog.Calls.MISSED_TYPE, counts as
        // incoming. Incoming and outgoing calls both return false.
        if(record instanceof  CallRecord){
            isIncoming = (record.getType() == 3);
        }
        else{
            // Chat records count as incoming for type 1 and for every code from 200 to 204.
            isIncoming = (record.getType() == 1 ||
                    record.getType() == 200 ||
                    record.getType() == 202 ||
                    record.getType() == 201 ||
                    record.getType() == 203 ||
                    record.getType() == 204);
        }
        return isIncoming;
    }




    public static class NotFirendException extends Exception {
    }


}
