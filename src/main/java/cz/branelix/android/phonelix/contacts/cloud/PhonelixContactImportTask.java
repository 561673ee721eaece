/*
 * Background task that mirrors cloud contacts from WpServices into the local contact database.
 * Company users are stored first and stale company rows are pruned. Each friendship is then
 * resolved through findUsers and stored, and stale friend rows are pruned. Received friend
 * requests become notifications and a contact list refresh is broadcast. After every run the
 * optional listener is told, and PHONELIX_CONTACT_IMPORT_COMPLETE is broadcast whatever the
 * result.
 */
package cz.branelix.android.phonelix.contacts.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.chat.background.profile.PhonelixVcardManager;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhonelixContactImportTask extends WpServicesTask<Void, Void, Boolean> {

    /**
     * Broadcast action sent by onPostExecute after every run, on success or failure.
     */
    public static final String PHONELIX_CONTACT_IMPORT_COMPLETE = "com.phonelix.android.PHONELIX_CONTACT_IMPORT_COMPLETE";

    private static final String TAG = "PhonelixContactImportTask";

    private static final String LAST_UPLOAD_KEY = "last_upload_key";

    private final Context context;

    private final PhonelixVcardManager vcardManager;

    private final PhonelixContactsManager contacsManager;

    private final PhonelixContactImportAdapter phonelixContactImportAdapter;

    private final PhonelixContactImportListener listener;

    /**
     * Runs without a completion listener.
     */
    public PhonelixContactImportTask(final Context context) {
        this(context, null);
    }

    public PhonelixContactImportTask(final Context context, final PhonelixContactImportListener listener) {
        this.context = context;
        this.listener = listener;
        contacsManager = new PhonelixContactsManager(context);
        phonelixContactImportAdapter = new PhonelixContactImportAdapter(context);
        vcardManager = new PhonelixVcardManager(context);
    }

    /**
     * Builds WpServices directly from the credentials; any failure in that constructor propagates
     * to the caller.
     */
    public PhonelixContactImportTask(Context context, String userName, String password) throws Exception {
        this.context = context;
        wpServices = new WpServices(context, userName, password);
        listener = null;
        contacsManager = new PhonelixContactsManager(context);
        phonelixContactImportAdapter = new PhonelixContactImportAdapter(context);
        vcardManager = new PhonelixVcardManager(context);
    }

    /**
     * Prepares the services of the task and of the adapter before startTask uses wpServices.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        initWpService(context);

        phonelixContactImportAdapter.initWpService();

        return startTask(wpServices);
    }

    /**
     * Synchronized on this task, so calls on one instance run one at a time. The first exception
     * from any step skips all later steps and the refresh broadcast and returns false. Rows
     * written before the failure stay in the database.
     */
    public synchronized boolean startTask(final WpServices wpServices) {
        this.wpServices = wpServices;

        boolean success = true;

        try {
            List<? extends User> companyContact = wpServices.getCompanyContact();
            putNumbers(companyContact, PhonelixContactType.COMPANY_CONTACT);
            phonelixContactImportAdapter.deleteOldCompanyContacts(companyContact);

            List<? extends Friendship> friendships = wpServices.getFriends();
            putFrinds(friendships, PhonelixContactType.FRIEND);

            List<? extends FriendRequest> friendRequests = wpServices.getReceivedFriendRequests();
            synchFriendRequests(friendRequests);

            PhonelixRoster.sendRefreshContactListBroadCast(context);

        } catch (final Exception exception) {
            Log.e(TAG, "cloud contact synch error", exception);
            success = false;
        }

        return success;
    }

    private void synchFriendRequests(List<? extends FriendRequest> friendRequests) {
        final PhonelixNotificationManager notification = new PhonelixNotificationManager(context);
        notification.addNewFriendRequestNotificationRequest(friendRequests);
    }

    /**
     * Stores every friend first, then deletes the friend rows whose email matched none of the
     * friendships.
     */
    private void putFrinds(List<? extends Friendship> list, final PhonelixContactType type) throws IOException {
        for (final Friendship friendship : list) {
            putFriend(friendship.getFriend(), type);
        }

        phonelixContactImportAdapter.deleteOldFriendsContacts(list);
    }

    private void putNumbers(final List<? extends User> list, final PhonelixContactType type) throws IOException {
        for (final User user : list) {
            putNumbers(user, type);
        }
    }

    /**
     * findUsers may return several users for one name, and each of them is stored with the given
     * type.
     */
    public void putFriend(final String userName, final PhonelixContactType type) throws IOException {
        putNumbers(wpServices.findUsers(userName, null, null), type);
    }

    /**
     * The current photo id is read by email before the contact's rows are deleted, because
     * afterwards it could no longer be found. For a user with two numbers this leaves three rows:
     * one for the email and one per number. All of them then get the photo id through the update
     * by userID.
     */
    private void putNumbers(User userDetail, final PhonelixContactType type) throws IOException {
        final String userID = userDetail.getUserId();
        final String name = userDetail.getName();
        final String email = userDetail.getEmail();
        final String nickname = PhonelixUser.generateUserName(context, email, name);
        final String photoIDLocal = contacsManager.getContactPhotoIDByEmail(email);
        final String photoID = getPhotoIdAndDownloand(email, userID, photoIDLocal);

        phonelixContactImportAdapter.deleteContactByContactSynch(userID);

        // create add with email address
        phonelixContactImportAdapter.databaseOperation(userID, nickname, null, email, type);

        // import numbers
        List<String> numbers = userDetail.getPhoneNumbers() ;
        // getPhoneNumbers must not return null; a null list throws here and startTask ends the
        // whole sync.
        for (String number : numbers) {
            phonelixContactImportAdapter.databaseOperation(userID, nickname, number, null, type);
        }

        phonelixContactImportAdapter.updatePhotoID(userID, photoID);
    }

    /**
     * Returns the path of a freshly saved avatar, or currentPhotoID when nothing new is saved. A
     * missing, empty or undecodable avatar keeps the current value, and so does a write error. An
     * IOException from createNewFile propagates and aborts the sync.
     */
    private String getPhotoIdAndDownloand(final String email, final String contactId, final String currentPhotoID) throws IOException {
        File fileParrent = PhonelixFileManager.getOnlinePhotoIdPath(context, contactId);
        File newPath = PhonelixFileManager.getAppImagesFolder(context, contactId);

        if (currentPhotoID != null && currentPhotoID.equals(newPath.getAbsolutePath())) {
            return currentPhotoID;
        }

        final byte[] bytes = vcardManager.getAvatar(email);

        if (bytes == null || bytes.length == 0) {
            return currentPhotoID;
        }

        final Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) {
            return currentPhotoID;
        }

        Log.i(TAG, "fileParrent: " + fileParrent.getParentFile());

        // The old file is deleted first; if deletion fails, the file still exists and
        // FileOutputStream overwrites it from the start.
        if (fileParrent.exists()) {
            if (fileParrent.delete()) {
                Log.i(TAG, "Old avatar file has been deleted");
            }
        }
        if (!fileParrent.exists()) {
            // The mkdirs result is only used in the warning below.
            boolean createFolder = fileParrent.getParentFile().mkdirs();

            if (!fileParrent.createNewFile()) {
                Log.w(TAG, "Avatar file cannot beeCreated (createFolder: " + createFolder + ")");
                return currentPhotoID;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileParrent);
            // Re-encodes the decoded image as JPEG at quality 100, whatever format the server
            // sent.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return fileParrent.getAbsolutePath();
        } catch (Exception exception) {
            Log.e(TAG, "getPhotoIdAndDownloand", exception);
            return currentPhotoID;
        } finally {
            // Flush and close errors are only printed; the return value has already been chosen.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        onComplete();

        final OnlineStatus status = BackgroundService.currentStatus;

        if (!result && status == OnlineStatus.ONLINE) {

        }

        sendContactImportCompleteBroadcast();
    }

    /**
     * The intent carries only the action, with no extras and no target package.
     */
    private void sendContactImportCompleteBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PHONELIX_CONTACT_IMPORT_COMPLETE);
        context.sendBroadcast(intent);
    }

    private void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Called from onPostExecute once per finished run.
     */
    public interface PhonelixContactImportListener {

        void onComplete();

    }

}
