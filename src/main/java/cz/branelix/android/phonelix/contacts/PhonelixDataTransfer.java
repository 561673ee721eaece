/*
 * Carries one contact's display data between Android components as a Parcelable: an id, a name, a
 * photo id, a list of ContactInformation entries, four flags and a group address. The Parcel
 * constructor and writeToParcel must handle the fields in the same order, which is three strings,
 * four flag bytes, the typed list, then the group address. Adding a field means adding it at the
 * same place in both methods.
 */
package cz.branelix.android.phonelix.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;

public class PhonelixDataTransfer implements Parcelable {
	
	private String contactId;
	
	private String name;
	private String photoID;
	
	private ArrayList<ContactInformation> contactInformations;
	
	private boolean showHistory;
	private boolean isAsContact;
	private boolean isLocalContact;
	private boolean showFriendRequests;
	
	private String groupAddress;
	
	public PhonelixDataTransfer() {
	}
	
	public PhonelixDataTransfer(String groupAddress) {
		this.groupAddress = groupAddress;
	}

    /**
     * Fills only the name and the contact information list built from the user, so contactId,
     * photoID and groupAddress stay null and every flag stays false.
     */
    public PhonelixDataTransfer(Context context, User user) {
        // create name
        setName(user.getName());
        // create contactInformations
        contactInformations = ContactInformation.createContactInformation(context, user);
    }
	
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Note that showFriendRequests
     * comes before isLocalContact here, which is not the order of the field declarations.
     */
    protected PhonelixDataTransfer(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        photoID = in.readString();
		// Each flag travels as one byte, and any nonzero byte counts as true.
		showHistory = in.readByte() != 0;
        isAsContact = in.readByte() != 0;
		showFriendRequests = in.readByte() != 0;
        isLocalContact = in.readByte() != 0;
        // readTypedList fills an existing list, so a fresh empty list is created first and
        // ContactInformation.CREATOR rebuilds each element.
        contactInformations = new ArrayList<>();
        in.readTypedList(contactInformations, ContactInformation.CREATOR);
        groupAddress = in.readString();
    }

	public void setContactId(String contactID) {
		this.contactId = contactID;
	}

    public String getContactId() {
		return this.contactId;
	}

    public void setName(String name) {
		this.name = name;
	}

    public String getName() {
		return this.name;
	}
	
	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

    public String getPhotoID() {
		return this.photoID;
	}
	
	public void setContactInformations(ArrayList<ContactInformation> contactInformations) {
		this.contactInformations = contactInformations;
	}

    public ArrayList<ContactInformation> getContactInformations() {
		return this.contactInformations;
	}
	
	public void setShowHistory(boolean showHistory) {
		this.showHistory = showHistory;
	}

    public boolean isShowHistory() {
		return this.showHistory;
	}
	
	public void setAsContact(boolean isAsContact) {
		this.isAsContact = isAsContact;
	}

    public boolean isAsContact() {
		return this.isAsContact;
	}
	
	public void setLocalContact(boolean isLocalContact) {
		this.isLocalContact = isLocalContact;
	}

    public boolean isLocalContact() {
		return this.isLocalContact;
	}

    public void setShowFriendRequests(boolean showFriendRequests) {
		this.showFriendRequests = showFriendRequests;
	}
	
	public boolean isShowFriendRequests() {
		return this.showFriendRequests;
	}

    public void setGroupAddress(String groupAddress) {
		this.groupAddress = groupAddress;
	}
	
	public String getGroupAddress() {
		return groupAddress;
	}
	
	/**
	 * Zero means the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order of the Parcel constructor; changing one without the other
        // shifts every later field.
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(photoID);
        dest.writeByte((byte) (showHistory ? 1 : 0));
        dest.writeByte((byte) (isAsContact ? 1 : 0));
        dest.writeByte((byte) (showFriendRequests ? 1 : 0));
        dest.writeByte((byte) (isLocalContact ? 1 : 0));
        // Each element is written through its own Parcelable implementation.
        dest.writeTypedList(contactInformations);
        dest.writeString(groupAddress);
    }

    /**
     * Android finds this static field by its name to rebuild instances and arrays on the receiving
     * side.
     */
    public static final Parcelable.Creator<PhonelixDataTransfer> CREATOR = new Parcelable.Creator<PhonelixDataTransfer>() {
        @Override
        public PhonelixDataTransfer createFromParcel(Parcel in) {
            return new PhonelixDataTransfer(in);
        }

        @Override
        public PhonelixDataTransfer[] newArray(int size) {
            return new PhonelixDataTransfer[size];
        }
    };
}
