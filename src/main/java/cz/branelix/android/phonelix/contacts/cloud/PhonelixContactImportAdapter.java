/*
 * Writes cloud contacts into the local ContactDatabase. It inserts one row per email or phone
 * number, deletes a contact's rows unless they were edited locally, and stores a photo path. It
 * also prunes company or friend rows that are absent from the latest server list. The pruning
 * builds SQL where clauses by hand, and every inserted value passes through escape.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.content.ContentValues;
import android.content.Context;

import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.local.ContactImportAdapter;
import cz.branelix.android.phonelix.database.ContactDatabase;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.io.IOException;
import java.util.List;

public class PhonelixContactImportAdapter extends ContactImportAdapter {

	private static final String TAG = "PhonelixContactImportAdapter";

	private ContactDatabase contactDatabase;
	
	public PhonelixContactImportAdapter(Context context) {
		super(context);

		contactDatabase = new ContactDatabase(context);
	}
	
	/**
	 * Each call adds one row for one phone number or email. The row is flagged as SIP when
	 * Record.isNumberSip recognises the value.
	 */
	public void databaseOperation(String contactID, String name, String phoneNumberOrEmail, String email, PhonelixContactType phonelixType) {
		// find sip
		Boolean isSip = Record.isNumberSip(phoneNumberOrEmail);
		
		contactDatabase.databaseOperation(contactID, name, phoneNumberOrEmail, email, Integer.valueOf(2), null, isSip, phonelixType);
	}
	
	/**
	 * Rows with _is_edited other than 0 survive, so local edits outlast a re-sync. For example,
	 * the id o'neil becomes contact_id == 'o''neil' AND _is_edited == 0.
	 */
	public void deleteContactByContactSynch(String contactID) {
		// Delete selection
		String whereSelection = "contact_id"
				+ " == '" + escape(contactID) + "'" + " AND " + "_is_edited" + " == 0";
		
		contactDatabase.deleteContactWhere(whereSelection);
	}
	
	/**
	 * The name argument is stored as photo_id for the contact. An IOException is only logged, so a
	 * failed update does not stop the caller.
	 */
	public void updatePhotoID(String contactID, String name) {
		ContentValues cv = new ContentValues();
		cv.put("photo_id", name);

        try {
            contactDatabase.update(contactID, cv);
        } catch (IOException exception) {
            Log.e(TAG, "updatePhotoID error", exception);
        }
    }
	
	/**
	 * For the users a and b this builds contact_id != 'a' AND contact_id != 'b' AND _contact_type
	 * = '<company type>'. This deletes every company row whose id is not in the list. An empty
	 * list leaves only the type condition, so all company rows are deleted.
	 */
	public void deleteOldCompanyContacts(List<? extends User> companyContact) {
		String where = "";
		
		for (User user : companyContact) {
			String userID= user.getUserId();
			where += "contact_id" + " != '" + escape(userID) + "'" + " AND ";
			
		}
		where += "_contact_type" + " = '" + PhonelixContactType.COMPANY_CONTACT + "'";
		
		contactDatabase.deleteContactWhere(where);
	}

    /**
     * Matches friends by email through a subquery on contact_table, because friendships hold an
     * email-like name rather than the stored contact id. An empty list again deletes every friend
     * row.
     */
    public void deleteOldFriendsContacts(List<? extends Friendship> userContacts) {
        String where = "";

        for (Friendship friendship : userContacts) {
            String friendID= friendship.getFriend();
            where += "contact_id NOT IN (SELECT contact_id FROM contact_table WHERE _email = '" + escape(friendID) + "') AND ";
        }
        where += "_contact_type" + " = '" + PhonelixContactType.FRIEND + "'";

        contactDatabase.deleteContactWhere(where);
    }

    public void deleteContactByEmail(String email) {
        contactDatabase.deleteContact(email);
    }

    // doubles single quotes so the value is safe inside an SQL string literal
    private static String escape(Object value) {
        // String.valueOf turns null into the text null, so a null id matches the literal string
        // 'null'.
        return String.valueOf(value).replace("'", "''");
    }
}
