/*
 * Builds SQL selections over contact_table for the signed-in user and turns the resulting cursors
 * into names, emails, photo IDs and PhonelixDataTransfer objects. The cloud selection from
 * getCloudWhere combines the online-roster restriction with the company and friend visibility
 * settings, and it always excludes imported and other contact types. Phone numbers are stored in
 * data1 with a leading '1'. Lookups prepend that character, and addContactInformation strips it.
 * List queries group by contact_id to get one row per contact, while single-contact lookups return
 * every row of that contact. Single-value getters close their cursors before returning.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.superclass.ContactManager;
import cz.branelix.android.phonelix.database.ContactDatabase;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public final class PhonelixContactsManager extends ContactManager {

    /**
     * Created once per manager; every query in this class goes through it.
     */
    private final ContactDatabase contactDatabase;
    private final Context context;
    /**
     * Account email captured at construction; all selections limit rows to this _user, so a
     * manager built before an account switch keeps querying the old account.
     */
    private final String user;
    private final PhonelixRoster phonelixRoster;
    private final String TAG = "PhonelixContactsManager";

    public PhonelixContactsManager(Context context) {
        super(context);
        this.context = context;
        contactDatabase = new ContactDatabase(context);
        phonelixRoster = new PhonelixRoster(context);
        user = PhonelixAcountService.getUserEmail(context);
    }


    public void deleteContact(String contactID){
        contactDatabase.deleteContact(contactID);
    }

    public Cursor getEmeregiContacts() {
        // Column order matters: isEmergencyNumber reads index 3 of each emergency row as the data1
        // number.
        String[] columns = {"_id", "contact_id", "display_name", "data1", "photo_id"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        for (Object foo[] : emergencyContacs) {
            matrixCursor.addRow(foo);
        }
        return matrixCursor;
    }

    private Cursor getContactGroupBy(String selection, String groupBy, String... selectionArgs) {
        // Grouping by contact_id collapses a contact's several rows into one; rows are ordered by
        // display_name with the locale-aware collation.
        return contactDatabase.query("contact_table",null, selection, selectionArgs, groupBy, null, "display_name" +
                " COLLATE LOCALIZED");
    }

    private Cursor getContact(String selection) {
        // No grouping, so every information row of a matching contact is returned.
        return contactDatabase.query("contact_table",null, selection, null, null, null, "display_name" +
                " COLLATE LOCALIZED");
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeQuotes(String value) {
        // Example: O'Brien becomes O''Brien. Null passes through and then concatenates as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }


    public Cursor getCompanyContacts() {
        return getContact("_user = '" + user + "' AND " + "_contact_type" + " = '"
                + PhonelixContactType.COMPANY_CONTACT + "'");
    }

    public Cursor getCompanyContactsGrouped() {
        return getContactGroupBy("_user = '" + user + "' AND " + "_contact_type" + " = '"
                + PhonelixContactType.COMPANY_CONTACT + "'", "contact_id");
    }

    public Cursor getFriendsContactsGrouped() {
        return getContactGroupBy("_user = '" + user + "' AND " + "_contact_type" + " = '"
                + PhonelixContactType.FRIEND + "'", "contact_id");
    }


    public Cursor getCloudContacs() {
        return getContactGroupBy(getCloudWhere(user), "contact_id");
    }


    public Cursor getCloudContacsWithout(ArrayList<String> contactIDs) {
        String selection = getCloudWhere(user);
        for (String contacID : contactIDs) {
            // Each excluded ID adds one more contact_id != 'x' condition; an empty list leaves the
            // plain cloud selection.
            selection = addAND(true, selection) + "contact_id" + " != '" + escapeQuotes(contacID) + "'";
        }
        return getContactGroupBy(selection, "contact_id");
    }


    //getting contact by contact ID

    public Cursor getContactByContactID(String contactID) {
        String select = "_user = '" + user + "' AND " + "contact_id" + " = '" + escapeQuotes(contactID) + "'";
        return getContact(select);
    }

    public Cursor getContactByName(String name) {
        String select = "_user = '" + user + "' AND " + "display_name" + " = '" + escapeQuotes(name) + "'";
        return getContact(select);
    }

    public Cursor getContactSearchingName(String name) {
        String escapedName = escapeQuotes(name);
        // Matches names that start with the text or that have a word after a space starting with
        // it: "jo" matches "John Smith" and "Mary Jones". Only the user value is bound as an
        // argument.
        String selection =  "_user = ? AND (" + "display_name" + " LIKE '" + escapedName + "%' OR " + "display_name"  + " LIKE '% " + escapedName + "%')";
        return getContactGroupBy(selection, "contact_id", user);
    }


    public Cursor getContactSearchingNumber(String number) {
        String escapedNumber = escapeQuotes(number);
        // The leading '1' is the stored prefix of data1, so "555" matches data1 values such as
        // "1555123" or "... 1555...".
        String selection = "_user = '" + user + "' AND (" + "data1" + " LIKE '1" + escapedNumber + "%' OR "
                + "data1" + " LIKE '% 1" + escapedNumber + "%')";
        return getContactGroupBy(selection, "contact_id");
    }


    public Cursor getContactSearchingNameInCloud(String name) {
        String where = getCloudWhere(user);
        String escapedName = escapeQuotes(name);
        // Same name match as getContactSearchingName, but limited to the cloud selection, so
        // hidden types and offline contacts stay out.
        String selection = addAND(where.length() > 0, where)  + "("
                + "display_name" + " LIKE '" + escapedName + "%' OR "
                + "display_name" + " LIKE '% " + escapedName + "%')";
        return getContactGroupBy(selection, "contact_id");
    }


    public Cursor getContactSearchingNumberInCloud(String number) {
        String where = getCloudWhere(user);
        String escapedNumber = escapeQuotes(number);
        String selection = addAND(where.length() > 0, where)  + "("
                + "data1" + " LIKE '1" + escapedNumber + "%' OR "
                + "data1" + " LIKE '% 1" + escapedNumber + "%')";
        return getContactGroupBy(selection, "contact_id");
    }


    public String getContactID(String number) {
        // Throws IllegalArgumentException when no row has this number; the cursor is closed in
        // both cases.
        Cursor cursor = getContactByNumber(number);
        try {
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("contact_id"));
            else throw new IllegalArgumentException("Number " + number + " not found, probably is bad");
        } finally {
            cursor.close();
        }
    }

    public String getContactIDbyEmail(String email) {
        Cursor cursor = getContactInformationByEmail(email);
        try {
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("contact_id"));
            else throw new IllegalArgumentException("Email " + email + " not found, probably is bad");
        } finally {
            cursor.close();
        }
    }

    public String getEmailByID(String contactID) {
        // Only rows with a non-null _email are considered, because a contact can also have rows
        // that hold only numbers.
        Cursor cursor = getContact("_user = '" + user + "' AND " +
                "contact_id" + " = '" + escapeQuotes(contactID) + "' " +
                "AND " + "_email" + " is not null");
        try {
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("_email"));
            else
                throw new IllegalArgumentException("Email for ContacID " + " " + contactID + " not found");
        } finally {
            cursor.close();
        }

    }


    public String getEmailBySipNumber(String sipNumber) {
        // Two lookups chained; either one can throw IllegalArgumentException, for a missing number
        // or a missing email.
        return getEmailByID(getContactID(sipNumber));
    }


    public Integer getLastInterContactID() {
        // Selects only negative contact IDs, and returns the last row in descending order parsed
        // as an int, or 0 when the user has none.
        String selection = "_user = '" + user + "' AND " + "contact_id" + " < 0";
        Cursor cursor = contactDatabase.query("contact_table", null , selection, null, null, null, "contact_id" + " DESC");
        try {
            if (cursor.moveToLast()) {
                String contactID = cursor.getString(cursor.getColumnIndex("contact_id"));
                Log.i(TAG,"moveToLast contactID: " + contactID);
                return Integer.parseInt(contactID);
            } else
                return 0;
        } finally {
            cursor.close();
        }

    }


    public Cursor getContactByNumber(String phoneNumber) {
        // Exact match on the stored form, which is the number with the '1' prefix.
        String selection = "_user = '" + user + "' AND " + "data1" + " = '1" + escapeQuotes(phoneNumber) + "'";
        return contactDatabase.query("contact_table",null, selection, null, null, null, null);
    }

    public Cursor getContactInformationByEmail(String email) {
        String selection = "_user = '" + user + "' AND " + "_email" + " = '" + escapeQuotes(email) + "'";
        return contactDatabase.query("contact_table",null, selection, null, null, null, null);
    }


    public boolean containstDBemail(String email) {
        Cursor cursor = getContactInformationByEmail(email);
        try {
            // True when at least one row of this user has exactly this email.
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }


    public boolean isRemoveable(String contactID) {
        Cursor cursor = getContactByContactID(contactID);
        try {
            // Decided from the first matching row: company contacts cannot be removed, every other
            // type can, and an unknown ID returns false.
            if (cursor.moveToFirst()) {
                PhonelixContactType contactType = PhonelixContactType.getContactType(
                        cursor.getString(cursor.getColumnIndex("_contact_type")));
                return contactType != PhonelixContactType.COMPANY_CONTACT;
            }
        } finally {
            cursor.close();
        }
        return false;
    }


    public static boolean isEmergencyNumber(String phonenNumber) {
        // A null number returns false without scanning; otherwise it must equal the data1 value of
        // an emergency row exactly.
        if (phonenNumber != null) {
            for (Object constact[] : emergencyContacs) {
                if (phonenNumber.equals(constact[3]))
                    return true;
            }
            return false;
        } else
            return false;
    }


    public String getContactNameByNumber(String phoneNumber) {
        Cursor cursor = getContactByNumber(phoneNumber);
        try {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("display_name"));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Empty string, not null, when the number belongs to no contact.
        return "";
    }

    public String getContactNameByEmail(String email) {
        Cursor cursor = getContactInformationByEmail(email);
        try {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("display_name"));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Falls back to the email itself, so callers always get something they can display.
        return email;
    }


    //returns null when no contact matches the number
    public String getContactPhotoIDByNumber(String phoneNumber) {
        Cursor cursor = getContactByNumber(phoneNumber);
        // Unlike the email variant, this closes the cursor on each path by hand instead of in a
        // finally block.
        if (cursor != null && cursor.moveToFirst()) {
            String contactUserID = cursor.getString(cursor.getColumnIndex("photo_id"));
            cursor.close();
            return contactUserID;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    public String getContactPhotoIDByEmail(String email) {
        Cursor cursor = getContactInformationByEmail(email);
        try {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("photo_id"));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private Cursor getContactInformationCursor(Cursor cursor, boolean isEmail) {
        String contactID = cursor.getString(cursor.getColumnIndex("contact_id"));
        String selection = "_user = '" + user + "' AND " + "contact_id" + " == '" + escapeQuotes(contactID) + "'";
        // With isEmail true, rows that carry an email are left out, so only number rows remain.
        return getContact(isEmail ? selection + " AND " + "_email" + " is null" : selection);
    }


    public PhonelixDataTransfer getDataTransfer(String contactID) {
        PhonelixDataTransfer phonelixDataTransfer = new PhonelixDataTransfer();
        // This empty list is already set, so an unknown ID yields a transfer with only an empty
        // list and no name or ID.
        ArrayList<ContactInformation> contactInformations = new ArrayList<>();
        phonelixDataTransfer.setContactInformations(contactInformations);
        Cursor contacCursor = getContactByContactID(contactID);
        try {
            if (contacCursor.moveToFirst()) {
                try {
                    // If reading the information rows throws, the error is logged and the empty
                    // list from above is kept.
                    contactInformations = getContactInformation(contacCursor, false);
                } catch (Exception e) {
                    Log.i("PhoneContacs", "ZeroNumber ", e);
                }
                phonelixDataTransfer.setContactId(contactID);
                phonelixDataTransfer.setName(contacCursor.getString(contacCursor.getColumnIndex("display_name")));
                phonelixDataTransfer.setContactInformations(contactInformations);
                phonelixDataTransfer.setPhotoID(contacCursor.getString(contacCursor.getColumnIndex("photo_id")));
                phonelixDataTransfer.setAsContact(true);
                phonelixDataTransfer.setLocalContact(false);
            }
        } finally {
            contacCursor.close();
        }
        return phonelixDataTransfer;
    }


    /**
     * get information rows of one contact
     * @param contactCursor - contactCursor
     * @param isEmail - true -> only rows without email, false -> all rows
     * @return list of the contact's information
     */

    public ArrayList<ContactInformation> getContactInformation(Cursor contactCursor, boolean isEmail) {
        ArrayList<ContactInformation> contactInformations = new ArrayList<>();
        Cursor requestCursor = getContactInformationCursor(contactCursor, isEmail);
        getDataFromCursor(contactInformations, requestCursor);
        requestCursor.close();
        return contactInformations;
    }


    public void getDataFromCursor(ArrayList<ContactInformation> contactInformations, Cursor cursor) {
        // Starts from the cursor's current position, so a fresh cursor is read from its first row
        // to its end.
        while (cursor.moveToNext())
            addContactInformation(contactInformations, cursor);
    }


    private void addContactInformation(ArrayList<ContactInformation> contactInformations, Cursor informationCursor) {
        // Drops the stored '1' prefix: "1555" becomes "555". A number stored as "1null" becomes
        // "null" and is treated as missing.
        String phoneNumber = informationCursor.getString(informationCursor.getColumnIndex("data1")).substring(1);
        String email = informationCursor.getString(informationCursor.getColumnIndex("_email"));
        Integer type = informationCursor.getInt(informationCursor.getColumnIndex("data2"));
        PhonelixContactType contactType = PhonelixContactType.getContactType(informationCursor.getString(informationCursor.getColumnIndex("_contact_type")));
        boolean isEditedByAdmin = informationCursor.getInt(informationCursor.getColumnIndex("_is_edited")) > 0;
        ContactInformation contactInformation = new ContactInformation();
        // Rows without a usable number become email entries and are marked as such.
        if (phoneNumber.length() != 0 && !phoneNumber.equals("null"))
            contactInformation.setData(phoneNumber);
        else {
            contactInformation.setData(email);
            contactInformation.isEmail(true);
        }
        contactInformation.setType(type);
        contactInformation.setContactType(contactType);
        contactInformation.setEdited(isEditedByAdmin);
        contactInformations.add(contactInformation);
    }


    private String getCloudWhere(String user){
        // Clauses are joined through addAND, and the final exclusion of imported and other types
        // is always added, so the selection never ends on a bare joiner.
        String where = "_user = '" + user + "' AND ";
        where += generateOnlineContactsWhere();
        where += !showCompanyContacts() ? "_contact_type" + " !='" + PhonelixContactType.COMPANY_CONTACT + "'" : "";
        where = addAND(!showCompanyContacts(), where);
        where += !showFriendsContacts() ? "_contact_type" + " !='" + PhonelixContactType.FRIEND + "'" : "";
        where = addAND(!showFriendsContacts(), where);
        where += "_contact_type" + " !='" + PhonelixContactType.IMPORTED_CONTACT + "' AND " +
                "_contact_type" + " !='" + PhonelixContactType.OTHER_CONTACT + "'";
        return where;
    }


    private String generateOnlineContactsWhere() {
        String selection = "";
        // Three cases: offline contacts shown adds no filter; otherwise, while chat is online,
        // only the user's own email and the active roster emails match; otherwise only rows whose
        // _email is '-1' match.
        if (showOfflineContacts() || PhonelixChatManager.isOnline()) {
            if (!showOfflineContacts()) {
                selection = "(" + "_email" + " =='" + escapeQuotes(PhonelixAcountService.getUserEmail(context)) + "'";
                ArrayList<String> activeEmails = phonelixRoster.getActiveEmails();
                if (activeEmails.size() != 0) {
                    for (int i = 0; i < activeEmails.size(); i++) {
                        String email = activeEmails.get(i);
                        // Always true here because the selection already starts with "(" and the
                        // user's email, so each roster email adds an OR: active emails a and b
                        // give "(_email =='me' OR _email =='a' OR _email =='b') AND ".
                        if (selection.length() > 0)
                            selection += " OR ";
                        selection += "_email" + " =='" + escapeQuotes(email) + "'";
                    }
                }
                selection += ") AND ";
            }
        } else
            selection += "_email" + " ='-1' AND ";
        return selection;
    }



}
