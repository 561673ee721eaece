/*
 * Builds ChatRecord objects from XMPP messages, forwarded archive entries, database cursor rows
 * and locally created text or file sends. Most paths funnel into createChatRecord(adress, body,
 * type), which stamps the current time and looks up a thread id through the shared
 * MessageDatabase. The caller then overrides the time, status, read flag and file fields as
 * needed. For a message, the address stored is always the other party: the decoded sender when it
 * differs from the logged-in nick, otherwise the decoded recipient. Message-based paths read the
 * shared connection through isIncoming, so that connection must already be set.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParseExpcetion;
import cz.branelix.android.phonelix.chat.background.load_data.LoadMessages;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.items.record.GroupChatRecord;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jxmpp.jid.BareJid;



public class PhonelixChatRecordCreator extends PhonelixChatSuperClass {

    /**
     * Used for thread-id and URI-param lookups; created once per instance from the constructor's
     * context.
     */
    protected final MessageDatabase messageDatabase;

    protected PhonelixChatRecordCreator(Context context) {
        super(context);
        messageDatabase = new MessageDatabase(context);
    }

    /**
     * Decodes the sender's local part into an email and keeps the current time that
     * createChatRecord stamps.
     */
    protected ChatRecord createInboxChatRecord(Message message) {
        return createInboxChatRecord(getEmailFromServer(message), message.getBody());
    }

    protected ChatRecord createInboxChatRecord(String from, String body) {
        // Inbox text records are always created with type 200.
        ChatRecord chatRecord = createChatRecord(from, body, 200);
        chatRecord.setMessageStatus(PhonelixMessageStatus.DISPLAYED);
        return chatRecord;
    }

    /**
     * Same as the two-argument form, but the given date replaces the creation-time stamp.
     */
    protected ChatRecord createInboxChatRecord(String adress, String body, long date) {
        ChatRecord chatRecord = createChatRecord(adress, body, 200);
        chatRecord.setTime(date);
        chatRecord.setMessageStatus(PhonelixMessageStatus.DISPLAYED);
        return chatRecord;
    }

    /**
     * The record type comes from the file params with true passed for the incoming case. Their URL
     * path and URI params are copied onto the record.
     */
    protected ChatRecord createInboxChatRecordWithUriParams(String adress, String body, long date, PhonelixChatFileParams fileParams) {
        int type = fileParams.getChatMSgType(true);
        ChatRecord chatRecord = createChatRecord(adress, body, type);
        chatRecord.setURLpath(fileParams.getUrlPath());
        ChatRecordUriParams uriParams = fileParams.getChatRecordUriParams();
        chatRecord.setChatRecordUriParams(uriParams);
        chatRecord.setTime(date);
        chatRecord.setMessageStatus(PhonelixMessageStatus.DISPLAYED);
        return chatRecord;
    }

    public ChatRecord createOutboxChatRecord(String from, String body) {
        // Outbox text records use type 100 and start as read, because the user wrote them.
        ChatRecord chatRecord = createChatRecord(from, body, 100);
        chatRecord.setIsRead(true);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDED);
        return chatRecord;
    }

    public ChatRecord createOutboxChatRecord(String adress, String body, long date) {
        ChatRecord chatRecord = createChatRecord(adress, body, 100);
        chatRecord.setIsRead(true);
        chatRecord.setTime(date);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDED);
        return chatRecord;
    }

    /**
     * Stamps a record for a file the user is sending now with the current time, then delegates to
     * the private overload.
     */
    public ChatRecord createOutboxChatRecordWithUriParams(String adress, String path, PhonelixChatFileParams fileParams) {
        long date = System.currentTimeMillis();
        return createOutboxChatRecordWithUriParams(adress, path, date, fileParams);
    }

    private ChatRecord createOutboxChatRecordWithUriParams(String adress, String path, long date, PhonelixChatFileParams fileParams) {
        // Mirrors the inbox file builder, passing false for the type and marking the record read
        // and SENDED.
        int type = fileParams.getChatMSgType(false);
        ChatRecord chatRecord = createChatRecord(adress, path, type);
        chatRecord.setURLpath(fileParams.getUrlPath());
        ChatRecordUriParams uriParams = fileParams.getChatRecordUriParams();
        chatRecord.setChatRecordUriParams(uriParams);
        chatRecord.setIsRead(true);
        chatRecord.setTime(date);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDED);
        return chatRecord;
    }

    /**
     * The subject carries the file description; a subject that cannot be parsed stops the build by
     * throwing PhonelixChatFileParseExpcetion. The stanza id is copied as the sync id so the
     * record can be matched with the same message later.
     */
    protected ChatRecord createChatRecordWithUriParams(Message message, long date) throws PhonelixChatFileParseExpcetion {
        PhonelixChatFileParams fileParams = PhonelixChatFileParams.create(message.getSubject());
        String body = message.getBody();
        if (body != null && body.equals(" ")) {
            body = null; // a single space body counts as no body
        }
        ChatRecord chatRecord;
        String from = getEmailFromServer(message.getFrom());
        if (isIncoming(from)) {
            chatRecord = createInboxChatRecordWithUriParams(from, body, date, fileParams);
        } else {
            String adress = getEmailFromServer(message.getTo());
            chatRecord = createOutboxChatRecordWithUriParams(adress, body, date, fileParams);
        }
        String msgSynchId = message.getStanzaId();
        chatRecord.setMsgSynchId(msgSynchId);
        return chatRecord;
    }

    /**
     * Any non-null subject, even an empty one, routes a message to the file-record path.
     */
    private boolean isFileMsg(Message message) {
        return message.getSubject() != null;
    }

    /**
     * Builds an ordinary record first, then turns it into a group record and overwrites its
     * address and thread id with room-based values.
     */
    protected GroupChatRecord createGroupChatRecord(Message message) throws PhonelixChatFileParseExpcetion {

        // create ChatRecord
        ChatRecord chatRecord = createChatRecord(message);
        GroupChatRecord groupRecord = chatRecord.cloneAsGroupRecord();


        // set roomAdress, thread id
        BareJid entity = message.getFrom().asBareJid();
        // The bare form of the sender JID is the room's own address, for example room@conference
        // with any resource dropped.
        groupRecord.setRoomAdress(entity.toString());
        // The thread is looked up by room address, replacing the thread id that createChatRecord
        // found for the member's address.
        groupRecord.setThread_id(messageDatabase.getThreadBestID(groupRecord.getRoomAdress()));

        // set adress
        String adress = getEmailFromConference(message.getFrom());
        // The member's decoded nick from the JID resource becomes the record's address.
        groupRecord.setAdress(adress);

        return groupRecord;
    }

    /**
     * Uses the delay timestamp when the message has one, so delayed messages keep their original
     * send time.
     */
    protected ChatRecord createChatRecord(Message message) throws PhonelixChatFileParseExpcetion {
        long date;
        try {
            date = DelayInformationManager.getDelayTimestamp(message).getTime();
        } catch (NullPointerException e) {
            date = System.currentTimeMillis(); // no delay information, use the current time
        }
        // File and text messages share the same date and direction logic but build their fields
        // differently.
        if (isFileMsg(message))
            return createChatRecordWithUriParams(message, date);
        else
            return createChatRecord(message, date);
    }

    /**
     * Text-only counterpart of createChatRecordWithUriParams, with the same incoming/outgoing
     * choice and sync-id copy.
     */
    private ChatRecord createChatRecord(Message message, long date) {
        ChatRecord chatRecord;
        String body = message.getBody();
        String from = getEmailFromServer(message.getFrom());
        if (isIncoming(from)) {
            chatRecord = createInboxChatRecord(from, body, date);
        } else {
            String adress = getEmailFromServer(message.getTo());
            chatRecord = createOutboxChatRecord(adress, body, date);
        }
        String msgSynchId = message.getStanzaId();
        chatRecord.setMsgSynchId(msgSynchId);
        return chatRecord;
    }

    /**
     * Entries from the archive take their date from the forwarding wrapper's delay stamp rather
     * than from the inner message.
     */
    protected ChatRecord createChatRecord(Forwarded forwarded) throws PhonelixChatFileParseExpcetion {
        Message message = (Message) forwarded.getForwardedStanza();
        long date = forwarded.getDelayInformation().getStamp().getTime();
        ChatRecord chatRecord;
        if (isFileMsg(message)) {
            chatRecord = createChatRecordWithUriParams(message, date);
        } else {
            chatRecord = createChatRecord(message, date);
        }
        // Overrides the DISPLAYED or SENDED status set by the inbox or outbox builder, whichever
        // direction the entry had.
        chatRecord.setMessageStatus(PhonelixMessageStatus.DELIVERED);
        return chatRecord;
    }


    /**
     * Base builder used by every non-cursor path here. The time is always set to now, and callers
     * that know the real date overwrite it afterwards.
     */
    public ChatRecord createChatRecord(String adress, String body, int type) {
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setAdress(adress);
        long currentSystemTime = System.currentTimeMillis();
        chatRecord.setTime(currentSystemTime);
        chatRecord.setType(type);
        chatRecord.setBody(body);
        // Each call queries the database for the best thread id for this address.
        int thread_id = messageDatabase.getThreadBestID(adress);
        chatRecord.setThread_id(thread_id);
        return chatRecord;
    }

    /**
     * Creates a record for a file the user is about to send: the body is null, the status is
     * SENDING, and the URI params hold only the size.
     */
    public ChatRecord createChatRecordFile(Context context, String to, int type, Uri uri, String fileName, long size) {
        ChatRecord chatRecord = createChatRecord(to, null, type);
        chatRecord.setFilePath(context, uri.toString());
        chatRecord.setFileName(fileName);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDING);


        // set file params
        ChatRecordUriParams uriParams = new ChatRecordUriParams(size);
        chatRecord.setChatRecordUriParams(uriParams);

        return chatRecord;
    }

    /**
     * Maps one cursor row to a record. The extra columns are read only when isRecovered is true;
     * otherwise the status is fixed to SENDED.
     */
    public ChatRecord createRecord(Cursor cursor, boolean isRecovered) {

        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setAdress(getAdress(cursor));
        chatRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        chatRecord.setBody(cursor.getString(cursor.getColumnIndex("body")));
        chatRecord.setType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        chatRecord.setTime(cursor.getLong(cursor.getColumnIndex("date")));
        chatRecord.setThread_id(cursor.getInt(cursor.getColumnIndex("thread_id")));
        if (isRecovered) {
            // Any positive value in the read column counts as read.
            chatRecord.setIsRead(cursor.getInt(cursor.getColumnIndex("read")) > 0);
            chatRecord.setMsgSynchId(cursor.getString(cursor.getColumnIndex("synch_id")));
            chatRecord.setMessageStatus(PhonelixMessageStatus.getMessegeStatus(cursor.getString(cursor.getColumnIndex("msgStats"))));
            chatRecord.setFilePath(context, cursor.getString(cursor.getColumnIndex("_filaPath")));
            chatRecord.setURLpath(cursor.getString(cursor.getColumnIndex("_urlPath")));
            // URI params are looked up first under the URL path, or under the id if there is none.
            // If that finds nothing, the id is tried as the key. For example, URL null and id 42
            // means "42" is looked up twice; URL "u" means "u" first, then "42".
            if (MessageDatabase.shouldHaveChatUriParams(chatRecord)) {
                chatRecord.setChatRecordUriParams(messageDatabase.getUriParams(getChatRecordUriParamsID(chatRecord)));
                if (chatRecord.getChatRecordUriParams() == null) {
                    chatRecord.setChatRecordUriParams(messageDatabase.getUriParams(String.valueOf(chatRecord.getId())));
                }
            }
        } else {
            chatRecord.setMessageStatus(PhonelixMessageStatus.SENDED);
        }
        return chatRecord;
    }

    /**
     * Drops the first character of the stored address, so the column is expected to hold at least
     * one character before the real address.
     */
    private String getAdress(Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndex("address"));
        return address.substring(1);
    }

    /**
     * Key for URI params: the URL path when present, otherwise the record id as text.
     */
    private static String getChatRecordUriParamsID(ChatRecord chatRecord) {
        String url = chatRecord.getURLpath();
        return url == null ? String.valueOf(chatRecord.getId()) : url;
    }

    /**
     * Builds a pending text record from the body template supplied by LoadMessages, using that
     * view's thread id instead of a database lookup.
     */
    public static ChatRecord createChatRecord(LoadMessages loadMessages, String body, int type) {
        ChatRecord chatRecord = loadMessages.createChatRecordBody();
        chatRecord.setType(type);
        chatRecord.setBody(body);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDING);
        int thread_id = loadMessages.getThreadId();
        chatRecord.setThread_id(thread_id);
        return chatRecord;
    }

    /**
     * File-path variant of the LoadMessages builder: it sets no body and starts in SENDING.
     */
    public static ChatRecord createChatRecordFile(LoadMessages loadMessages, int type, String filePath) {
        ChatRecord chatRecord = loadMessages.createChatRecordBody();
        chatRecord.setFilePath(loadMessages.getContext(), filePath);
        chatRecord.setType(type);
        chatRecord.setMessageStatus(PhonelixMessageStatus.SENDING);
        int thread_id = loadMessages.getThreadId();
        chatRecord.setThread_id(thread_id);
        return chatRecord;
    }

    /**
     * Adds the display name and size-only URI params on top of the path-based variant.
     */
    public static ChatRecord createChatRecordFile(LoadMessages loadMessages, int type, Uri filePath, String fileName, long fileSize) {
        ChatRecord chatRecord = createChatRecordFile(loadMessages, type, filePath.toString());
        chatRecord.setFileName(fileName);

        // set file params
        ChatRecordUriParams uriParams = new ChatRecordUriParams(fileSize);
        chatRecord.setChatRecordUriParams(uriParams);

        return chatRecord;
    }
}
