/*
 * Base for contact helpers: it holds shared column and preference key names, a static table of
 * emergency entries, and per-account display settings. Settings live in a SharedPreferences file
 * named after the signed-in user's email. Each setting has a getter that defaults to true and a
 * setter that writes through savePreference. Subclasses get small helpers that join SQL clause
 * fragments, and static helpers check whether a value is numeric and read an email column from a
 * cursor.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;

import cz.branelix.android.phonelix.background.PhonelixAcountService;

public class ContactManager {
    /**
     * Column names are reused from Android's contacts provider; the underscore-prefixed keys below
     * are defined here instead.
     */
    public static final String TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;
    public static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    public static final String NAME = ContactsContract.Contacts.DISPLAY_NAME;
    public static final String ID = ContactsContract.Contacts._ID;
    public static final String PHOTO_ID = ContactsContract.Contacts.PHOTO_ID;
    public static final String CONTACT_ID = ContactsContract.Data.CONTACT_ID;
    public static final String URI = "contact_table";

    public static final String EMAIL = "_email";
    public static final String IS_SIP_NUMBER = "_is_sip_number";
    public static final String USER = "_user";
    public static final String CONTACT_TYPE = "_contact_type";
    public static final String IS_EDITED = "_is_edited";


    /**
     * Preference keys; every getter below defaults to true when its key is unset.
     */
    public static final String SHOW_LOCAL_CONTACT = "localContactKey";
    public static final String SHOW_COMPANY_CONTACTS = "companyContactsKey";
    public static final String SHOW_FREIENDS_CONTACTS = "friendsContactsKey";
    public static final String FIRST_RUN_REQUEST_SHOW_KEY = "firstRunRequestShowKey";
    public static final String SHOW_EDITED_CONTACT = "editedContactKey";
    public static final String SHOW_OFFLINE_CONTACTS = "offlineContactsKey";
    /**
     * Each row has five values: an id from 1 to 8, a 0, a display name, a dial string, and a last
     * value that is null or empty.
     */
    public static Object[][] emergencyContacs = {
            {1, 0, "DONA link[Pomoc obětem domácího násilí]", "251511313", null},
            {2, 0, "Hasičský záchranný sbor České republiky", "150", null},
            {3, 0, "Integrovaný záchranný systém České republiky", "112", null},
            {4, 0, "Linka bezpečí[Pomoc dětem v krizi]", "116111", ""},
            {5, 0, "Linka Bílého kruhu bezpečí, o.s.[pomoc obětem trestních činů]", "257317110", null},
            {6, 0, "Obecní policie", "156", null},
            {7, 0, "Policie České republiky", "158", null},
            {8, 0, "Rychlá zdravotnická záchranná služba", "155", null},
    };
    protected final Context context;
    protected final SharedPreferences preferences;

    public ContactManager(Context context) {
        this.context = context;
        // The preferences file is named after the account's email, so each account keeps its own
        // visibility settings.
        preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);

    }

    /**
     * Appends the separator only when asked, e.g. addAND(true, "a=1") gives "a=1 AND " and
     * addAND(false, "a=1") gives "a=1" unchanged.
     */
    protected String addAND(boolean isAndNeed, String sql) {
        if (isAndNeed) {
            sql += " AND ";
        }
        return sql;
    }

    /**
     * Same pattern with " OR ", e.g. addOR(true, "x") gives "x OR ".
     */
    protected String addOR(boolean isOreNeed, String sql) {
        if (isOreNeed) {
            sql += " OR ";
        }
        return sql;
    }

    public boolean showOfflineContacts() {
        return preferences.getBoolean(SHOW_OFFLINE_CONTACTS, true);
    }

    public void showOfflineContacts(boolean offlineContatcts) {
        savePreference(SHOW_OFFLINE_CONTACTS, offlineContatcts);
    }

    public boolean showCompanyContacts() {
        return preferences.getBoolean(SHOW_COMPANY_CONTACTS, true);
    }

    public void showCompanyContacts(boolean show) {
        savePreference(SHOW_COMPANY_CONTACTS, show);
    }

    public boolean showFriendsContacts() {
        return preferences.getBoolean(SHOW_FREIENDS_CONTACTS, true);
    }

    public void showFriendsContacts(boolean show) {
        savePreference(SHOW_FREIENDS_CONTACTS, show);
    }

    public boolean showLocalContact() {
        return preferences.getBoolean(SHOW_LOCAL_CONTACT, true);
    }

    public void showLocalContact(boolean show) {
        savePreference(SHOW_LOCAL_CONTACT, show);
    }

    public boolean showEditedContact() {
        return preferences.getBoolean(SHOW_EDITED_CONTACT, true);
    }

    public void showEditedContact(boolean show) {
        savePreference(SHOW_EDITED_CONTACT, show);
    }

    /**
     * Returns true until firstRunSetted stores false.
     */
    public boolean isFirstRun() {
        return preferences.getBoolean(FIRST_RUN_REQUEST_SHOW_KEY, true);
    }

    public void firstRunSetted() {
        savePreference(FIRST_RUN_REQUEST_SHOW_KEY, false);
    }

    /**
     * Returns false only when data parses as an int: "150" gives false, while "abc", "", null and
     * "12345678901" (above the int range) throw NumberFormatException and give true.
     */
    public static boolean chceckIsIsAsPath(String data) {
        try {
            Integer.parseInt(data);
            return false;
        } catch (NumberFormatException e) {
            //do nothing
        }
        return true;
    }

    private void savePreference(String key, boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, show);
        // apply updates the in-memory values at once and writes to disk in the background, with no
        // result reported.
        editor.apply();
    }

    /**
     * Returns null when reading the email column throws IllegalStateException; other exceptions
     * propagate.
     */
    public static String getEmail(Cursor c) {
        String email = null;
        try {
            email = c.getString(c.getColumnIndex(ContactManager.EMAIL));
        } catch (IllegalStateException e) {
            //do nothind email stay null
        }
        return email;
    }

}
