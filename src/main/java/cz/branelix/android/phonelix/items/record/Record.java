/*
 * Holds the common fields of a call or chat history entry, copies them between instances and moves
 * them through a Parcel in a fixed order. It also offers static helpers that classify identifiers
 * and search record lists, several of which branch on the CallRecord, ChatRecord or
 * CallRecordAsMsg subtype. Display names come from a shared RamCache. On a cache miss the name is
 * fetched either synchronously or by GetAsynchNameTask, both through a WpServices user lookup, and
 * each successful lookup writes the name back to the cache.
 */
package cz.branelix.android.phonelix.items.record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.main_fragment.history.HistoryContactManager;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.List;

public class Record implements Parcelable {

    private static final String TAG = "Record";

    public static final String DEFAUL_PHOTO_ID = "default_photo_ID";
    private int id = -1;
    private String name;
    private String email;
    private String photoID;
    private long time;
    private Integer type;
    private boolean isRead;
    /**
     * Shared by every Record for name lookups: getName reads it and getNameSynch fills it.
     */
    private static RamCache ramCache = RamCache.getInstance();

    protected Record() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and changing one order
     * without the other mis-reads every later field.
     */
    protected Record(Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        photoID = in.readString();
        time = in.readLong();
        type = in.readInt();
        isRead = in.readByte() != 0;
    }

    public Record cloneRecord() {
        return cloneRecord(new Record());
    }

    /**
     * Copies the base fields into a caller-supplied instance and returns it typed as T, so a
     * subclass can pass a fresh object of its own type and then copy its extra fields.
     */
    protected <T extends Record> T cloneRecord(T r) {
        r.setId(getId());
        r.setName(getName());
        r.setEmail(getEmail());
        r.setPhotoID(getPhotoID());
        r.setType(getType());
        r.setTime(getTime());
        r.setIsRead(isRead());
        return (r);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(photoID);
        dest.writeLong(time);
        // writeInt takes an int, so type is unboxed here and must be non-null when the record is
        // written.
        dest.writeInt(type);
        dest.writeByte((byte) (isRead ? 1 : 0));
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public boolean containsID(int id) {
        return this.id == id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPhotoID() {
        return photoID;
    }

    //region Type
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    //endregion

    //region Time
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isRead() {
        return isRead;
    }
    //endregion

    //region static Method
    public static boolean isNameNull(Record r) {
        // Treats null, empty and the literal text "null" in any case (e.g. "NULL") as no name.
        if (r.getName() == null
                || r.getName().equals("")
                || r.getName().toLowerCase().equals("null")
                ) {
            return true;
        }
        return false;
    }

    public static String getNumber(Record r) {
        // Any record that is not a CallRecord is cast to ChatRecord, so another subtype would
        // throw ClassCastException.
        if (r instanceof CallRecord) {
            return ((CallRecord) r).getNumber();
        } else {
            return ((ChatRecord) r).getAdress();
        }
    }

    public static boolean isContactSave(Record r) {
        // A name equal to the record's own number counts as not saved, e.g. name "9123456" with
        // number "9123456" returns false.
        if (r.getName() == null || r.getName().equals(getNumber(r)) || r.getName().length() == 0 || r.getName().toLowerCase().equals("null"))
        {
            return false;
        }
        return true;
    }

    public static String getBody(Record r) {
        if (r instanceof ChatRecord) {
            return ((ChatRecord) r).getBody();
        } else if (r instanceof CallRecordAsMsg) {
            return ((CallRecordAsMsg) r).getBody();
        }
        // Records without a body, such as a plain CallRecord, give null.
        return null;
    }

    public static void setEmail(Record record, String identifier, boolean canLoadUserFromServer, HistoryContactManager historyContactManager) {
        // Both branches make the same call, so the net effect is to set the email only when
        // canLoadUserFromServer is true, and identifier must then be non-null.
        if (Boolean.TRUE.equals(canLoadUserFromServer) && identifier.contains("@")) {
            Record.setEmail(record, identifier, historyContactManager);
        } else if (Boolean.TRUE.equals(canLoadUserFromServer)) {
            Record.setEmail(record, identifier, historyContactManager);
        }
    }

    private static void setEmail(Record r, String name, HistoryContactManager historyContactManager) {
        try {
            // An identifier containing "@" is taken as the email itself; otherwise it is treated
            // as a SIP number and resolved through historyContactManager.
            if (name.contains("@")) {
                r.setEmail(name);
            } else {
                String email = historyContactManager.getEmailBySipNumber(name);
                r.setEmail(email);
            }
        } catch (IllegalArgumentException e) {
            // On IllegalArgumentException the record's email stays unchanged and the error is only
            // logged.
            Log.i(TAG, "createChatRecord getEmail error", e);
        }
    }

    public static Boolean isEmail(String identifier) {
        return identifier.contains("@");
    }

    public static Boolean isNumberSip(String s) {
        // Null input returns null rather than false, so callers that unbox the Boolean must check
        // for null first.
        if (s == null) {
            return null;
        }
        boolean isNumber;
        try {
            Integer.parseInt(s);
            isNumber = true;
        } catch (NumberFormatException e) {
            isNumber = false;
        }
        boolean isNine;
        if (s.length() < 1) {
            isNine = false;
        } else {
            isNine = s.substring(0, 1).equals("9");
        }
        // All three conditions must hold: 7 characters, parsable as an int, and first character 9.
        // For example, "9123456" gives true, while "8123456" and "912345" give false.
        if (s.length() != 7 || !isNumber || !isNine) {
            return false;
        }
        return true;
    }

    public static boolean isNumberHidden(String number) {
        try {
            // Null, empty and "-1" all count as hidden; any other string, e.g. "123", returns
            // false.
            if (number != null && number.length() != 0 && !number.equals("-1")) {
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }


    public static String getName(Record r) {
        if (!Record.isNameNull(r)) {
            return r.getName();
        } else {
            // Falls back to the number or address when isNameNull holds.
            return Record.getNumber(r);
        }
    }

    /**
     * Metoda slouží k získání jména, nejprve zkusí najít jméno v RAM keši, pokud tam není, načte jej ze serveru přes WpServices.
     * Pokud je zadán listener, načtení proběhne na pozadí a metoda vyhodí IllegalStateException.
     *
     * @param context
     * @param numberOrEmail
     * @param listener
     * @return
     */
    public static String getName(Context context, String numberOrEmail, @Nullable GetAsynchNameTaskListener listener) {

        String cachedName = ramCache.getCachedName(numberOrEmail);
        String emailTemp = null;
        String callNumbertemp = null;
        // Exactly one of emailTemp and callNumbertemp is set, chosen by the "@" test, and each is
        // passed to the lookup as its own parameter.
        if (numberOrEmail.contains("@")) {
            emailTemp = numberOrEmail;
        } else {
            callNumbertemp = numberOrEmail;
        }
        if (cachedName == null) {
            if (listener != null) { // s listenerem se jméno načte na pozadí
                GetAsynchNameTask t = new GetAsynchNameTask(context, listener);
                // Arguments are positional: GetAsynchNameTask.doInBackground reads them as
                // params[0], [1] and [2] in this order.
                t.execute(numberOrEmail, emailTemp, callNumbertemp);
                // Thrown right after starting the task to signal that no name is available yet;
                // callers must catch it and wait for onGetNameResult.
                throw new IllegalStateException();
            } else {
                try {
                    cachedName = getNameSynch(context, numberOrEmail, emailTemp, callNumbertemp);
                } catch (Exception e) {
                    // Any lookup failure, including an empty result, is reported as
                    // IllegalStateException.
                    throw new IllegalStateException();
                }
            }
        }
        return cachedName;
    }

    private static String getNameSynch(Context context, String numberOrEmail, String emailTemp, String callNumbertemp) {
        WpServices wpServices = new WpServices(context);
        List<? extends User> l = wpServices.findUsers(emailTemp, callNumbertemp, null);
        String name;
        // Only the first match is used, and an empty result list makes get(0) throw, which callers
        // turn into IllegalStateException or a null name.
        User user = l.get(0);
        name = user.getName();
        // Cached under the original identifier, so the next getName call for it is a cache hit.
        ramCache.addCachedName(numberOrEmail, name);
        return name;
    }


    public interface GetAsynchNameTaskListener {
        void onGetNameResult(String numberOrEmail, String name);
    }

    public static boolean isPhotoIdNull(String photoId) {
        return photoId == null || photoId.equals("") || photoId.toLowerCase().equals("null");
    }

    public static class GetAsynchNameTask extends AsyncTask<String, Void, String> {

        private final Context context;
        private final GetAsynchNameTaskListener listener;
        private String numberOrEmail;

        public GetAsynchNameTask(Context context, GetAsynchNameTaskListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            String name = null;
            try {
                // Stored in a field so onPostExecute can hand it back to the listener.
                numberOrEmail = params[0];
                String email = params[1];
                String callNumbertemp = params[2];
                name = getNameSynch(context, numberOrEmail, email, callNumbertemp);
            } catch (Exception e) {

            }
            // Any exception leaves name null, which onPostExecute treats as no result.
            return name;
        }

        @Override
        protected void onPostExecute(String name) {
            super.onPostExecute(name);
            // The listener is called only for a non-empty name, so a failed lookup produces no
            // callback at all.
            if (name != null && name.length() > 0) {
                listener.onGetNameResult(numberOrEmail, name);
            }
        }
    }

    public static int getDataPositionOrThrow(Integer id, ArrayList<Record> recordList) {
        int position = getDataPosition(id, recordList);
        // Turns the -1 sentinel from getDataPosition(Integer, ...) into an exception.
        if (position == -1) {
            throw new IllegalArgumentException("Id:" + id + " not found");
        }
        return position;
    }

    public static int getDataPosition(Record record, ArrayList<Record> recordList) {
        for (int i = 0; i < recordList.size(); i++) {
            Record r = recordList.get(i);
            // Compares by reference, not equals, so only the same instance matches, and a missing
            // one throws.
            if (r == record) {
                return i;
            }
        }
        throw new IllegalArgumentException("Id:" + record + " not found");
    }

    public static int getDataPosition(String msgSynchId, ArrayList<Record> recordList) {
        for (int i = 0; i < recordList.size(); i++) {
            Record r = recordList.get(i);
            // Up to the match, the list must hold only ChatRecords, because the first non-chat
            // record reached throws UnsupportedOperationException.
            if (r instanceof ChatRecord) {
                if (((ChatRecord) r).getMsgSynchId().equals(msgSynchId)) {
                    return i;
                }
            } else {
                throw new UnsupportedOperationException("Momentálně nedostupné");
            }
        }
        throw new IllegalArgumentException("Id:" + msgSynchId + " not found");
    }

    public static int getDataPosition(Integer id, ArrayList<Record> mDataList) {
        for (int i = 0; i < mDataList.size(); i++) {
            // getId() is an int, so id is unboxed and must be non-null; the first matching index
            // wins.
            if (mDataList.get(i).getId() == id) {
                return i;
            }
        }
        return -1; // return -1 = id not found
    }

    //endregion
}
