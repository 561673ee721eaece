package cz.branelix.android.phonelix.contacts.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cz.branelix.android.phonelix.activities.friend.frined_from_contact_list.FriendFromContactListUser;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Trida obsahuje rozhrani pro cursory users, a metody pro komunikaci s databazi
 */

public class ContactImportAdapter {


    /**
     * Column names as in the contacts provider. On phone data rows, "data1" holds the number and
     * "data2" its type.
     */
    public static final String NAME = "display_name";
    public static final String NUMBER = "data1";
    public static final String TYPE = "data2";
    public static final String PHOTO_ID = "photo_id";
    public static final String CONTACT_ID = "contact_id";
    private static final String TAG = "ContactImportAdapter";
    /**
     * Static, so shared by all adapters. The constructor resets it, so each new adapter fetches
     * the sent requests again, at most once while they stay cached.
     */
    private static List<? extends FriendRequest> sendRequeste = null;
    protected WpServices wpServices;
    protected Context context;
    protected PhonelixContactsManager contacsManager;

    private ArrayList<FriendFromContactListUser> foundPhonelixUsers;


    public ContactImportAdapter(Context context) {
        this.context = context;
        contacsManager = new PhonelixContactsManager(context);
        foundPhonelixUsers = new ArrayList<>();
        sendRequeste = null;
    }

    public void initWpService() {
        wpServices = new WpServices(context);
    }

    public ArrayList<FriendFromContactListUser> getFoundPhonelixUsers() {
        return foundPhonelixUsers;
    }

    /**
     * Vyhleda vsechny kontakty
     *
     * @return cursor obsahujici kontakty
     */
    public Cursor databaseOperation() {
        // One row per phone number, not per contact, with all columns and no sort order. A contact
        // with two numbers gives two rows. May be null.
        Cursor contacts = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        return contacts;
    }

    /**
     * Metoda vrací všechny emaily
     */
    public Cursor getEmail() {
        Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                null,
                null,
                null);
        return emailCur;
    }
    /**
     * Meotda pro comunikaci s Phonelix serverem
     * Podle cisla kontaktu na aktualni pozici cursoru zjisti, jestli je kontakt uzivatelem Phonelix.
     *
     * @param mCur cursor s kontakty, nastaveny na zpracovavany kontakt
     */
    public void databaseOperation(Cursor mCur) {
        // Passing false makes the number go through getNumberWithPrefixx. The result is null if
        // the cursor has no such column.
        String number = getColumnIndexOrThrow(mCur, NUMBER, false);
        checkIfExistInPhonelixContact(number);
    }

    /**
     * True if any row of the given contact matches the mobile or the email. The loop stops at the
     * first match.
     */
    private boolean containsDatabaseSameData(String mobile, String email, Integer contactID) {
        boolean containsPhoneNumber = false;
        boolean containstEmail = false;

        Cursor cursorGetNumbers = contacsManager.getContactByContactID(contactID.toString());

        while (cursorGetNumbers.moveToNext()) {
            //Telefon
            String basicVerifyNumber = cursorGetNumbers.getString(cursorGetNumbers.getColumnIndex("data1")).substring(1);

            //Email
            String basicVerifyEmail = cursorGetNumbers.getString(cursorGetNumbers.getColumnIndex("_email"));

            containsPhoneNumber = checkValues(mobile, basicVerifyNumber);

            if (containsPhoneNumber || checkValues(email, basicVerifyEmail)) {
                containstEmail = true;
                break;
            }
        }
        cursorGetNumbers.close();
        return containsPhoneNumber || containstEmail;
    }

    /**
     * Metoda pomocna k porovnavani hodnot
     * Porovna dve hodnoty
     *
     * @param val1    hodnota 1
     * @param val2    hodnota 2
     */
    private boolean checkValues(String val1, String val2) {
        // A null val1 throws inside equals, which is caught and yields false. A null val2 simply
        // gives false.
        boolean contains = false;
        Log.i(TAG, "checkValues va1: " + val1 + ", val2: " + val2);
        try {

            contains = val1.equals(val2);
        } catch (Exception e) {
            Log.i(TAG, "checkValues err", e);
            contains = false;
        }
        return contains;
    }

    /**
     * @param mCur          atrubut, který bere kontakty obsazené v databázi
     * @param column        atribut název tabulky, ze které bere údaje. ("data1" bere telefoní údaje)
     * @param withPrexix    true - podle vlastného prefixu
     */
    private String getColumnIndexOrThrow(Cursor mCur, String column, boolean withPrexix) {
        // An unknown column makes getColumnIndexOrThrow throw IllegalArgumentException, which
        // becomes null.
        String idx = null;
        try {
            idx = mCur.getString(mCur.getColumnIndexOrThrow(column));
            if (!withPrexix) idx = PhonelixNumberConvertor.getNumberWithPrefixx(idx);
        } catch (IllegalArgumentException ex) {
            idx = null;
        }
        return idx;
    }

    /**
     * Metoda pro komunikaci s Phonelix serverem
     * Podle telefonního čísla zjistuje, jestli je účet v zaregistrován u Phonelix
     * A klient ma kontakt u kterého není uložený Phonelix jako nastavení
     * Ulozi takto kontakty.
     *
     * @param mobile telefonní číslo, se kterým porovnává kontakty
     */
    private void checkIfExistInPhonelixContact(String mobile) {
        try {
            // One server lookup per phone row. Any exception is swallowed, so a single failing
            // number does not stop the import.
            User phonelixUser = wpServices.findUser(mobile);
            if (phonelixUser != null) {
                String userEmail = phonelixUser.getEmail();
                // Short-circuit order matters. The sent-request list, which may need a server
                // call, is consulted only after the local checks pass. The user himself is left out.
                if (!PhonelixUser.isUserEmail(context, userEmail) && !contacsManager.containstDBemail(userEmail) && !isInFoundPhonelixUsers(userEmail) && !isInRequest(userEmail)) {
                    foundPhonelixUsers.add(new FriendFromContactListUser(phonelixUser));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isInRequest(String email) {
        boolean contains = false;
        try {
            if (sendRequeste == null) {
                sendRequeste = wpServices.getSentFriendRequests();
            }
        } catch (Exception e) {
            // If fetching fails, the user counts as already requested and is not offered. The
            // cache stays null, so the next call tries again.
            return true;
        }
        for (FriendRequest r : sendRequeste) {
            if (r.getFriend().equals(email)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
    /**
     * Stops the same user being offered twice when reached through several numbers or contacts.
     */
    private boolean isInFoundPhonelixUsers(String email) {
        boolean contains = false;
        for (PhonelixUser u : foundPhonelixUsers) {
            if (u.getEmail().equals(email)) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
