/*
 * Wraps a contact-list user with a checked flag, and is parcelable so a list of them can travel
 * through an Intent extra to the selection screen.
 */
package cz.branelix.android.phonelix.activities.friend.frined_from_contact_list;

import android.os.Parcel;
import android.os.Parcelable;

import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.phonelix.userlist.User;

public class FriendFromContactListUser extends PhonelixUser implements Parcelable {
    /**
     * Defaults to true, so every user starts selected. This class writes no flag to the parcel, so
     * an instance rebuilt from a parcel starts as true again.
     */
    private boolean isChecked = true;

    /**
     * Lets Android rebuild instances from a parcel, which getParcelableArrayListExtra needs on the
     * receiving side.
     */
    public static final Creator<FriendFromContactListUser> CREATOR = new Creator<FriendFromContactListUser>() {
        @Override
        public FriendFromContactListUser createFromParcel(Parcel in) {
            return new FriendFromContactListUser(in);
        }

        @Override
        public FriendFromContactListUser[] newArray(int size) {
            return new FriendFromContactListUser[size];
        }
    };

    protected FriendFromContactListUser(Parcel in) {
        super(in);
    }

    /**
     * Only the underlying User of the given PhonelixUser is passed to the parent constructor.
     */
    public FriendFromContactListUser(PhonelixUser point) {
        super(point.getUser());
    }

    public FriendFromContactListUser(User cloudFriend) {
        super(cloudFriend);
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
