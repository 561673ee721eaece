/*
 * Looks up contact details for call-history entries by number, name or email. Number and name
 * lookups and contact-list parsing try the cloud contact store first and fall back to the device's
 * local contacts when the cloud gives nothing, but only if contact-list permission is granted.
 * Email-based lookups and the deprecated name search go to the cloud store alone. Both stores are
 * built once from the same context in the constructor.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.content.Context;
import android.database.Cursor;

import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.LocalContactManager;
import cz.branelix.android.phonelix.database.ZeroCursor;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;

import java.util.ArrayList;

public class HistoryContactManager {

	private static final String TAG = "HistoryContactManager";

	/**
	 * Kept so the permission can be checked at each fallback.
	 */
	private final Context context;
	private final PhonelixContactsManager phonelixContactsManager;
	private final LocalContactManager localContactManager;


	public HistoryContactManager(Context context) {
		this.context = context;
		phonelixContactsManager = new PhonelixContactsManager(context);
		localContactManager = new LocalContactManager(context);
	}

	public Cursor getContactInformationByEmail(final String email){
		return phonelixContactsManager.getContactInformationByEmail(email);
	}

	public String getEmailBySipNumber(final String number) {
		return phonelixContactsManager.getEmailBySipNumber(number);
	}

	public Cursor getConcactInformation(String number) {
		Cursor cursor;

		// An empty number skips both stores and yields a ZeroCursor instead of null; a null number
		// throws here.
		if (number.length() > 0) {
			cursor = phonelixContactsManager.getContactByNumber(number);

			// An empty cloud cursor is returned as is when permission is missing, so callers get a
			// zero-count cursor either way.
			if (cursor.getCount() == 0 && hasContactPermision()) {
				cursor = localContactManager.getContactByNumber(number);
			}
		} else {
			cursor = new ZeroCursor();
		}

		return cursor;
	}

	public Cursor getContactByName(String name) {
		Cursor matrixCursor = phonelixContactsManager.getContactByName(name);

		// Same rule as the number lookup, but the local side searches by name.
		if (matrixCursor.getCount() == 0 && hasContactPermision()) {
			matrixCursor = localContactManager.getContacts(name);
		}

		return matrixCursor;
	}

	/**
	 * isPhoneNumber is passed only to the cloud parser; the local parser reads the same cursor
	 * without it.
	 */
	public ArrayList<ContactInformation> getContactInformation(Cursor cursor, boolean isPhoneNumber) {
		ArrayList<ContactInformation> contactInformationList = new ArrayList<ContactInformation>();

		try {
			contactInformationList = phonelixContactsManager.getContactInformation(cursor, isPhoneNumber);
			// An empty cloud list counts as a miss, just like the IllegalStateException path
			// below.
			if (contactInformationList.size() == 0 && hasContactPermision()) {

				contactInformationList = localContactManager.getContactInformation(cursor);
			}
		} catch (IllegalStateException ex) {
			// Cloud lookup failed; fall back to the local contacts
			if (hasContactPermision()) {
				contactInformationList = localContactManager.getContactInformation(cursor);
			}
		}

		return contactInformationList;
	}

	public String getContactIDbyEmail(final String email){
		return phonelixContactsManager.getContactIDbyEmail(email);
	}

	public String getContactID(String number) {
		String contactId;

		try {
			contactId = phonelixContactsManager.getContactID(number);
		} catch (IllegalArgumentException ex) {
			Log.d(TAG, "number: " + number + " not found in phonelix db. now app going to search local contacts list");
			contactId = localContactManager.getContactID(number);
		}

		return contactId;
	}

	@Deprecated
	public Cursor getContactSearchingName(String name) {
		return phonelixContactsManager.getContactSearchingName(name);
	}

	/**
	 * Evaluated anew on each fallback rather than cached.
	 */
	private boolean hasContactPermision() {
		return PhonelixPermision.checkContactListPermision(context);
	}
}
