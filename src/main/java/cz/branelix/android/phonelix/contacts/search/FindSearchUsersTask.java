/*
 * Builds contact search results on a background thread as up to three sections, always in this
 * order: cloud contacts, local contacts, then directory users from the web service. Each query
 * picks a number or a name search through isNumber. Empty text yields an empty list, and a section
 * is added only when it has users. Directory users whose email already appears in an earlier
 * section are skipped. Errors in the directory search are logged and swallowed, so the earlier
 * sections are still returned.
 */
package cz.branelix.android.phonelix.contacts.search;

import android.content.Context;
import android.database.Cursor;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.LocalContactManager;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.List;

public class FindSearchUsersTask extends WpServicesTask<String, Void, ArrayList<FindTaskResult>> {

    private String TAG = "FindSearchUsersTask";

    /**
     * Set in doInBackground and read by getLocalContactUser to choose the id column.
     */
    protected String searchingText;

    private final Context context;
    private final PhonelixContactsManager phonelixContactsManager;
    private final LocalContactManager localContactManager;
    private final boolean loadLocalContacts;
    private final boolean loadGlobal;

    public FindSearchUsersTask(Context context, boolean loadLocalContacts, boolean loadGlobal) {
        this.context = context;
        phonelixContactsManager = new PhonelixContactsManager(context);
        localContactManager = new LocalContactManager(context);
        this.loadLocalContacts = loadLocalContacts;
        this.loadGlobal = loadGlobal;
    }

    @Override
    protected ArrayList<FindTaskResult> doInBackground(String... params) {
        // This must run before createGlobalTaskResult uses wpServices.
        initWpService(context);

        searchingText = params[0];

        ArrayList<FindTaskResult> results = new ArrayList<>();

        if (searchingText.length() == 0) {
            return results;
        }

        // Each call runs the cloud query anew, and the section added is the one built by the
        // second call.
        if (!isCancelled() && createPhonelixResult(searchingText) != null) {
            results.add(createPhonelixResult(searchingText));
        }
        // Local contacts need the caller's flag, a check that the task is not cancelled, and the
        // contacts permission.
        if (loadLocalContacts && !isCancelled() && PhonelixPermision.checkContactListPermision(context) && createLocalContact(searchingText) != null) {
            results.add(createLocalContact(searchingText));
        }
        if (loadGlobal && !isCancelled()){
            try{
                // The sections found so far are passed in so that directory users already listed
                // can be skipped.
                FindTaskResult result = createGlobalTaskResult(searchingText, results);
                if (result != null) {
                    results.add(result);
                }

            }catch (Exception e){
                Log.e(TAG, "doInBackground error", e);
            }
        }

        return results;
    }

    private Cursor getPhonelixContactCursor(String text){
        if (isNumber(text)) {
            return phonelixContactsManager.getContactSearchingNumberInCloud(text);
        } else {
            return phonelixContactsManager.getContactSearchingNameInCloud(text);
        }
    }

    private FindTaskResult createPhonelixResult(String text){
        Cursor contactCursor = getPhonelixContactCursor(text);
        ArrayList<PhonelixUser> list = new ArrayList<>();
        // The cursor is walked in full and then closed. A result with no rows gives null, so no
        // empty section is added.
        while (contactCursor.moveToNext()) {
            list.add(getPhonelixUser(contactCursor));
        }
        contactCursor.close();
        if (list.size() > 0) {
            return new FindTaskResult(list, FindTaskResult.FindTaskResultType.CLOUD);
        }else {
            return null;
        }
    }

    private PhonelixUser getPhonelixUser(Cursor contactCursor){
        PhonelixUser phonelixUser = new PhonelixUser();
        phonelixUser.setUserId(contactCursor.getString(contactCursor.getColumnIndex("contact_id")));
        phonelixUser.setName(contactCursor.getString(contactCursor.getColumnIndex("display_name")));
        phonelixUser.setPhotoId(contactCursor.getString(contactCursor.getColumnIndex("photo_id")));
        // The email is looked up for each row because containsEmail later compares directory users
        // against it.
        phonelixUser.setEmail(phonelixContactsManager.getEmailByID(phonelixUser.getUserId()));
        return phonelixUser;
    }

    private FindTaskResult createLocalContact(String text){
        Cursor contactCursor = getLocalContactResult(text);
        // A null cursor from the local manager is treated as no matches.
        if (contactCursor != null){
            ArrayList<PhonelixUser> list = new ArrayList<>();
            while (contactCursor.moveToNext()) {
                list.add(getLocalContactUser(contactCursor));
            }
            contactCursor.close();
            if (list.size() > 0) {
                return new FindTaskResult(list, FindTaskResult.FindTaskResultType.LOCAL);
            }
        }
        return null;
    }

    private Cursor getLocalContactResult(String text){
        if (isNumber(text)) {
            return localContactManager.getNumberCursorSearchingNumberLocal(text);
        } else {
            return localContactManager.getContacts(text);
        }
    }

    private PhonelixUser getLocalContactUser(Cursor contactCursor){

        PhonelixUser phonelixUser = new PhonelixUser();
        // Contact rows of the name search are keyed by "_id", phone rows of the number search by
        // "contact_id". getNumbers later parses this id as an int.
        phonelixUser.setUserId(contactCursor.getString(contactCursor.getColumnIndex(isNumber(searchingText) ? "contact_id" : "_id")));
        phonelixUser.setName(contactCursor.getString(contactCursor.getColumnIndex("display_name")));
        phonelixUser.setPhotoId(contactCursor.getString(contactCursor.getColumnIndex("photo_id")));
        return phonelixUser;
    }

    private FindTaskResult createGlobalTaskResult(String text, ArrayList<FindTaskResult> results) {
        List<? extends User> userList;
        String phone = null;
        String email = null;
        String userName = null;
        if (text.contains("@")) {
            email = text;
        } else if (isNumber(text)) {
            phone = text;
        } else {
            userName = text;
        }

        userList = wpServices.findUsers(email, phone, userName);
        ArrayList<PhonelixUser> phonelixUsers = new ArrayList<>();
        for (User user : userList) {
            PhonelixUser phonelixUser = new PhonelixUser(user);
            // A user whose email is null never matches, so such users are always kept.
            if (!containsEmail(phonelixUser.getEmail(), results)) {
                if (PhonelixUser.isUserEmail(context, phonelixUser.getEmail())){
                    // If PhonelixUser.isUserEmail accepts the email, the displayed name is
                    // replaced by the name from generateUserName.
                    phonelixUser.setName(PhonelixUser.generateUserName(context, phonelixUser.getName()));
                }
                phonelixUsers.add(phonelixUser);
            }
        }

        if (phonelixUsers.size() != 0) {
            return new FindTaskResult(phonelixUsers, FindTaskResult.FindTaskResultType.GLOBAL_CLOUD);
        }
        return null;
    }

    private boolean containsEmail(String email, ArrayList<FindTaskResult> infoList) {
        for (FindTaskResult infoData : infoList){
            for (PhonelixUser phonelixUser : infoData.getData()){
                String userEmail = phonelixUser.getEmail();
                // The null check skips users with no email, whatever value is passed in.
                if (userEmail != null && userEmail.equals(email)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A number means text that Integer.parseInt accepts, including an optional sign: "777123456"
     * and "-5" count, while "12345678901" overflows int and is treated as a name.
     */
    private boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
