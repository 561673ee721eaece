/*
 * Gallery item for a chat image that adds a download URL, a message id and a chat record to the
 * base gallery data, and carries all of them through a Parcel.
 */
package cz.branelix.android.phonelix.chat.slideshow;

import android.os.Parcel;
import android.os.Parcelable;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.items.record.ChatRecord;

import java.util.ArrayList;

public class ChatImageItem extends PhonelixGaleryItem {
    String urlPath;
    int id;
    ChatRecord chatRecord;

    public static final Creator<ChatImageItem> CREATOR = new Creator<ChatImageItem>() {
        @Override
        public ChatImageItem createFromParcel(Parcel source) {
            return new ChatImageItem(source);
        }

        @Override
        public ChatImageItem[] newArray(int size) {
            return new ChatImageItem[size];
        }
    };

    public ChatImageItem() {
        super();
    }

    /**
     * Reads the base fields first, then the URL, id and record, in the same order writeToParcel
     * writes them; changing one order without the other corrupts the item.
     */
    public ChatImageItem(Parcel in) {
        super(in);
        this.urlPath = in.readString();
        this.id = in.readInt();
        this.chatRecord = in.readParcelable(ChatRecord.class.getClassLoader());
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setChatRecord(ChatRecord record) {
        chatRecord = record;
    }

    public ChatRecord getChatRecord() {
        return chatRecord;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(urlPath);
        dest.writeInt(id);
        dest.writeParcelable(chatRecord, flags);
    }

    /**
     * Linear scan that returns the index of the first item with the given id, or -1 if none
     * matches; with ids 4, 9, 9 and id 9 it returns 1. Every item up to the match must be a
     * ChatImageItem, otherwise the cast throws.
     */
    public static int getImagePosition(int id, ArrayList<? extends PhonelixGaleryItem> data) {
        for (int i = 0; i < data.size(); i++) {
            ChatImageItem imageItem = (ChatImageItem) data.get(i);
            if (imageItem.getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
