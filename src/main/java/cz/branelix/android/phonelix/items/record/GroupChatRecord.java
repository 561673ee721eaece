/*
 * Chat record for a group conversation that also carries a room address. Cloning runs the
 * ChatRecord copy first and then sets the room address on the same new object. Parceling appends
 * the room address after all the ChatRecord fields, and the Parcel constructor reads it last.
 */
package cz.branelix.android.phonelix.items.record;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChatRecord extends ChatRecord{
    private String roomAdress;

    public GroupChatRecord(){
    }

    @Override
    public Record cloneRecord() {
        // Copies the chat fields, then the room address, into the same new group record, so the
        // clone keeps the GroupChatRecord type.
        GroupChatRecord clone = cloneGroupChatRecord(cloneChatRecord(new GroupChatRecord()));
        return clone;
    }

    protected <T extends GroupChatRecord> T cloneGroupChatRecord(T cloneObject) {
        cloneObject.setRoomAdress(roomAdress);
        return cloneObject;
    }

    public void setRoomAdress(String roomAdress){
        this.roomAdress = roomAdress;
    }

    public String getRoomAdress(){
        return roomAdress;
    }


    protected GroupChatRecord(Parcel in) {
        super(in);
        // Read last, because writeToParcel writes it after everything the superclass writes.
        this.roomAdress = in.readString();
    }

    public static final Parcelable.Creator<GroupChatRecord> CREATOR = new Parcelable.Creator<GroupChatRecord>() {
        @Override
        public GroupChatRecord createFromParcel(Parcel in) {
            return new GroupChatRecord(in);
        }

        @Override
        public GroupChatRecord[] newArray(int size) {
            return new GroupChatRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.roomAdress);
    }

}
