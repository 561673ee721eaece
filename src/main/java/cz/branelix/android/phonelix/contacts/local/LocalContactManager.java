/*
 * Queries the Android contacts provider. It finds contacts that have a phone number, either all of
 * them or by name prefix, by id, by phone lookup or by partial number, and it builds a list of a
 * contact's distinct numbers. Every query goes through one private getContacts that sorts by
 * display name with localized collation. Cursors returned to callers are theirs to close;
 * intermediate cursors opened inside a method are closed there. "Not found" comes back as an empty
 * cursor, an empty string or an IllegalArgumentException, depending on the method.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.superclass.ContactManager;
import cz.branelix.android.phonelix.database.ZeroCursor;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalContactManager extends ContactManager {

    private static final String TAG = "LocalContactManager";
    public static final String CONTACT_ID = "contact_id";
    /**
     * Column names used in phone-data rows: "data1" holds the number and "data2" holds its type.
     */
    public static final String NUMBER = "data1";
    public static final String TYPE = "data2";
    public static final String HAS_NUMBER = "has_phone_number";


    public LocalContactManager(Context context) {
        super(context);
    }

    private ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    public Cursor getContacts() {
        return getContacts(ContactsContract.Contacts.CONTENT_URI, HAS_NUMBER + " = '1'");
    }

    public Cursor getContacts(String searchName) {
        // SQL AND binds tighter than OR, so the two LIKEs are grouped and the has-number filter applies to both.
        String sel = "(" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?" +
                " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?)" +
                " AND " + HAS_NUMBER + " = '1'";
        // Example: "Jan" matches "Jana Nová" through the first pattern and "Petr Jan" through the
        // second, which needs a space before the word. Any % or _ inside searchName still acts as
        // a wildcard.
        String[] args = new String[]{searchName + "%", "% " + searchName + "%"};
        return getContacts(ContactsContract.Contacts.CONTENT_URI, sel, args);
    }

    private Cursor getContacts(Uri uri) {
        return getContacts(uri, null);
    }

    private Cursor getContacts(Uri baseUri, String selection) {
        return getContacts(baseUri, selection, null);
    }

    private Cursor getContacts(Uri baseUri, String selection, String[] selectionArgs) {
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED";
        // A null projection returns every column of the given URI.
        return getContentResolver().query(baseUri, null, selection, selectionArgs, sortOrder);
    }

    public Cursor getContacts(int contactID) {
        // contactID is an int, so the quoted value can contain only digits and a sign.
        String selection = ContactsContract.Contacts._ID + " = '" + contactID + "'";
        return getContacts(ContactsContract.Contacts.CONTENT_URI, selection);
    }

    private Cursor getContacts(ArrayList<String> contactsIDs) {

        String selection = "";
        Iterator<String> iterator = contactsIDs.iterator();
        while (iterator.hasNext()) {
            String contactID = iterator.next();
            // Each id adds one _id term, and addOR is told whether another id follows. The only
            // caller passes ids taken from a non-empty cursor, so at least one term is built.
            selection += ContactsContract.Contacts._ID + " = '" + contactID + "'";
            selection = addOR(iterator.hasNext(), selection);
        }
        return getContacts(ContactsContract.Contacts.CONTENT_URI, selection);
    }


    public Cursor getContactByNumber(String number) {
        Uri phoneLookupUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
        // Uri.encode keeps characters such as '+' or spaces inside the single path segment that
        // PhoneLookup matches numbers against.
        Uri filterUri = Uri.withAppendedPath(phoneLookupUri, Uri.encode(number));


        Cursor cursor = getContacts(filterUri);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The first lookup match is queried again against Contacts, so the caller gets the
                // Contacts columns for that one contact.
                return getContacts(Integer.parseInt(contactId));

            }
            // No match, or a null lookup cursor, gives an empty cursor instead of null. The
            // finally block closes the lookup cursor in every case.
            return new ZeroCursor();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor getContactSearchingNumberLocal(String num) {
        Cursor numberCur = getNumberCursorSearchingNumberLocal(num);
        int count = numberCur.getCount();
        if (count > 0) {
            ArrayList<String> contactIDs = idsList(numberCur);
            numberCur.close();
            return getContacts(contactIDs);
        } else {
            // With no match, the empty phone-data cursor itself is returned, so callers get zero
            // rows in both cases.
            return numberCur;
        }
    }

    public Cursor getNumberCursorSearchingNumberLocal(String num) {
        String sel = NUMBER + " LIKE ?" +
                " OR " + NUMBER + " LIKE ?";
        // Example: "777" matches "777 123 456" and "+420 777 123 456", but not "+420777123456",
        // which neither starts with 777 nor has a space before it.
        String[] args = new String[]{num + "%", "% " + num + "%"};
        return getContacts(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, sel, args);
    }


    private ArrayList<String> idsList(Cursor cursor) {
        ArrayList<String> contactsIDs = new ArrayList<>();

        // Ids keep their first-seen order and duplicates are dropped. A contact with two matching
        // numbers therefore appears once.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(CONTACT_ID));
            if (!contactsIDs.contains(id)) {
                contactsIDs.add(id);
            }
        }
        return contactsIDs;
    }

    public ArrayList<ContactInformation> getContactInformation(Cursor cursor) {
        Cursor phones = null;

        ArrayList<ContactInformation> list = new ArrayList<>();
        // The given cursor must already be on a Contacts row; its _ID selects that contact's phone
        // rows.
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

        String sel = CONTACT_ID + " == '" + id + "' AND " + HAS_NUMBER + " == '1'";

        phones = getContacts(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, sel);
        getDataFromCursor(list, phones);
        phones.close();
        return list;
    }

    public String getContactID(String number) {
        Cursor cursor = getContactByNumber(number);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            // Callers must handle this exception. getContactPhotoIDByNumber catches it as its "not
            // found" case.
            throw new IllegalArgumentException("Number " + number + " not found, probably is bad");
        } finally {
            cursor.close();

        }
    }

    public String getContactNameByNumber(String number) {
        Cursor cursor = getContactByNumber(number);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            // An unknown number gives an empty name instead of an exception.
            return "";
        } finally {
            cursor.close();
        }
    }

    public String getContactPhotoIDByNumber(String number) {
        String photoId = "";
        Cursor cursor = null;
        try {
            String contactId = getContactID(number);
            cursor = getContacts(Integer.parseInt(contactId));
            if (cursor.moveToFirst()) {
                photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            }
            return photoId;
        } catch (IllegalArgumentException ex) {
            return photoId;
        } finally {
            if (null != cursor) {//  cursor can be null
                cursor.close();
            }
        }
    }

    private void getDataFromCursor(ArrayList<ContactInformation> list, Cursor phones) {

        while (phones.moveToNext()) {
            addContactInformation(list, phones);
        }
    }

    private void addContactInformation(ArrayList<ContactInformation> list, Cursor curPhones) {
        String number = curPhones.getString(curPhones.getColumnIndex(NUMBER));

        // When the same number is stored twice in different formatting, only the first row, with
        // its type, is kept.
        if (!listContains(number, list)) {
            Integer type = curPhones.getInt(curPhones.getColumnIndex(TYPE));
            PhonelixContactType phonelixContactType = PhonelixContactType.IMPORTED_CONTACT;
            ContactInformation contactInformation = new ContactInformation();
            contactInformation.setData(number);
            contactInformation.setType(type);
            contactInformation.setContactType(phonelixContactType);
            list.add(contactInformation);
        }
    }

    private boolean listContains(String number, ArrayList<ContactInformation> list) {
        // Both sides pass through the same converter, so formatting the converter removes does not
        // create a second entry.
        String num = PhonelixNumberConvertor.getNumberWithoutSpace(number);
        for (ContactInformation contactInformation : list) {
            String numberWithoutSpace = PhonelixNumberConvertor.getNumberWithoutSpace(contactInformation.getData());
            if (numberWithoutSpace.equals(num)) {
                return true;
            }
        }
        return false;
    }
}
