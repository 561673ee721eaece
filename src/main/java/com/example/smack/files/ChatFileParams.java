/*
 * Carries everything one chat file upload needs: message ids, recipient, text, the upload slot
 * with its PUT and GET URLs, the chat type, and either a local File or a SmackUploadFile. As a
 * Parcelable, writeToParcel writes four strings, the slot's get and put URLs, the chat type's
 * lowercase name and a file size, and the Parcel constructor reads them back in that order. The
 * File field is not written to the Parcel, and only a size is restored into a new SmackUploadFile.
 * getContentType and getFileSize use file when it is set and otherwise phonelixFile, so at least
 * one of them must be set.
 */
package com.example.smack.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.smack.files.element.SlotIQ;

import java.io.File;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class ChatFileParams implements Parcelable {

    private String id;
    private String synchMsgId;
    private String to;
    private String text;
    private SlotIQ slotIQ;
    private ChatType chatType;
    private SmackUploadFile phonelixFile;
    private File file;

    public ChatFileParams(String id, String synchMsgId, String to, String text, SlotIQ slotIQ, ChatType chatType) {
        init(id, synchMsgId, to, text, slotIQ, chatType);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them, because a Parcel has no
     * field names. Swapping any two reads would silently put values in the wrong fields.
     */
    protected ChatFileParams(Parcel in) {
        id = in.readString();
        synchMsgId = in.readString();
        to = in.readString();
        text = in.readString();
        slotIQ = getSlotIQ(in);
        // The name was written by ChatType.toString in lowercase. Any name that getFileType does
        // not know throws IllegalArgumentException here.
        chatType = ChatType.getFileType(in.readString());
        // Only the file size is set on the new SmackUploadFile; no other SmackUploadFile value is
        // read from the Parcel.
        phonelixFile = getPhonelixFIleSize(in);
    }

    private SlotIQ getSlotIQ(Parcel in) {
        SlotIQ slotIQ = new SlotIQ();
        final String get = in.readString();
        final String put = in.readString();

        slotIQ.setGet(get);
        slotIQ.setPut(put);

        return slotIQ;
    }

    private SmackUploadFile getPhonelixFIleSize(Parcel in) {
        SmackUploadFile file = new SmackUploadFile();
        file.setFileSize(in.readLong());
        return file;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(synchMsgId);
        dest.writeString(to);
        dest.writeString(text);
        // slotIQ must not be null here. The get URL is written before the put URL, which is the
        // order getSlotIQ(Parcel) reads them.
        dest.writeString(slotIQ.getGet());
        dest.writeString(slotIQ.getPut());
        dest.writeString(chatType.toString());
        // The size comes from file.length() when file is set, and otherwise from
        // phonelixFile.length().
        dest.writeLong(getFileSize());
    }

    private void init(String id, String synchMsgId, String to, String text, SlotIQ slotIQ, ChatType chatType) {
        this.id = id;
        this.synchMsgId = synchMsgId;
        this.to = to;
        this.text = text;
        this.slotIQ = slotIQ;
        this.chatType = chatType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSynchMsgId(String synchMsgId) {
        this.synchMsgId = synchMsgId;
    }

    public String getSynchMsgId() {
        return synchMsgId;
    }

    public String getTo() {
        return to;
    }

    /**
     * Parses the recipient as a bare entity JID. A string that fails stringprep is rethrown as an
     * unchecked RuntimeException, so callers need no checked-exception handling.
     */
    public EntityBareJid getToAsiBare() {
        try {
            return JidCreate.entityBareFrom(to);
        } catch (XmppStringprepException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SlotIQ getSlotIQ() {
        return slotIQ;
    }

    public void setSlotIQ(SlotIQ slotIQ) {
        this.slotIQ = slotIQ;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPhonelixFile(SmackUploadFile file) {
        this.phonelixFile = file;
    }

    public SmackUploadFile getPhonelixFile() {
        return phonelixFile;
    }

    /**
     * FILE gets a generic binary type. Other types use the chat type plus the last dot-separated
     * part of the file name, e.g. IMAGE with "photo.jpg" gives "image/jpg". Non-FILE types take the
     * name of file, or of phonelixFile when file is null. A name without a dot uses the whole name
     * as the subtype.
     */
    public String getContentType() {
        final String contentType;
        if (chatType == ChatType.FILE)
            contentType = "application/octet-stream";
        else {
            // split takes a regex, so the dot is escaped. For example, "archive.tar.gz" gives
            // ["archive", "tar", "gz"] and the subtype "gz". A name such as "notes." loses its
            // trailing empty part and gives "notes". chatType prints in lowercase through
            // ChatType.toString.
            final String fileType[] = (file != null ? file.getName() : phonelixFile.getFileName()).split("\\.");
            final String type = fileType[fileType.length - 1];
            contentType = chatType + "/" + type;
        }
        return contentType;
    }

    /**
     * The upload URL is the slot's PUT URL, which UploadFileTaskService sends the bytes to.
     */
    public String getUploadUrl() {
        return slotIQ.getPut();
    }

    public String getDownloadUrl() {
        return slotIQ.getGet();
    }

    public long getFileSize() {
        // For a missing file, File.length() returns 0.
        return file != null ? file.length() : phonelixFile.length();
    }

    /**
     * Android uses this creator to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ChatFileParams> CREATOR = new Parcelable.Creator<ChatFileParams>() {
        @Override
        public ChatFileParams createFromParcel(Parcel in) {
            return new ChatFileParams(in);
        }

        @Override
        public ChatFileParams[] newArray(int size) {
            return new ChatFileParams[size];
        }
    };
}
