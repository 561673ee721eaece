/*
 * Shows and clears the app's missed-call, new-message, friend-request and ongoing status
 * notifications, and keeps the launcher badge count in step with them. Callers pass intents or
 * friend request lists to the public methods, which update counters in per-user SharedPreferences
 * and then build and post a notification through the system NotificationManager. Every
 * notification posted through showNotification has its ID appended to a comma-separated string, so
 * the clear methods can later cancel each one by ID. The badge is recomputed on a background
 * thread from the missed call counter, the unread message threads in the message database and the
 * saved friend request emails.
 */
package cz.branelix.android.phonelix.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArraySet;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.chat.ChatActivity;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.phonelix.friends.FriendRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Purpose of this class:
 * -handle notification
 * -add bagde to launcher
 */
public class PhonelixNotificationManager {


    /**
     * Preferences key holding the set of friend request originator emails last seen, used both to
     * detect new requests and to count requests for the badge.
     */
    private static final String FRIEND_REQUESTS_EMAIL = "friednRequestsEmails";


    private static final String TAG = "PhonelixNotificationManager";
    public static final String NOTIFICATION_DISSMISS = "com.phonelix.android.DISSMISS_NOTIFICATION";
    public static final String ADD_MISSED_CALL_NOTIFICATION = "com.phonelix.android.ADD_MISSED_CALL_NOTIFICATION";
    public static final String ADD_NEW_MSG_NOTIFICATION = "com.phonelix.android.ADD_NEW_MSG_NOTIFICATION";
    public static final String ADD_NEW_FRIEND_REQUEST_NOTIFICATION = "com.phonelix.android.ADD_NEW_FRIEND_REQUEST_NOTIFICATION";
    public static final String STATUS_NOTIFICATION = "com.phonelix.android.STATUS_NOTIFICATION";
    public static final String STATUS_NOTIFICATION_DISMISS = "com.phonelix.android.STATUS_NOTIFICATION_DISMISS";

    public static final String CLEAR_ALL_NOTIFCATION = "com.phonelix.android.CLEAR_ALL_NOTIFICATION";
    public static final String DISMISS_MSG_NOTIFICATION = "com.phonelix.android.DISMISS_MSG_NOTIFICATION";
    public static final String DISMISS_ALL_FREIND_REQUEST_NOTIFICATION = "com.phonelix.android.DISMISS_ALL_FREIND_REQUEST_NOTIFICATION";

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String STATUS = "status";
    public static final String BODY = "msgBody";
    public static final String PHOTO_ID = "photoID";
    public static final String NOTIFICATION_ID = "notificationID";
    public static final String SERVER_RESULT = "serverRequest";

    /**
     * Preferences key of a string of notification IDs, each followed by a comma, for example
     * "0,12,1,"; it holds no spaces, since saveValues(String, String) rejects them.
     */
    private static final String ALL_IDs_KEY = "allIdsKey";
    private static final String  MISSED_CALLS = "missedCall";
    private static final String  UN_READ_MSGS = "unReadMsgs";
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private final Context context;

    public static final int FOREGROUND_SERVICE = 5555;
    private final SharedPreferences preferences;
    private final MessageDatabase messageDatabase;
    /**
     * Every missed call reuses ID 0, so a new missed call replaces the previous notification
     * instead of adding another.
     */
    private final int MISSED_CALL_NOTIFICATION_ID = 0;
    /**
     * All friend request notifications share ID 1, whether they show one request or a summary
     * count.
     */
    private final int NEW_FRIEND_REQUEST_ID = 1;

    public PhonelixNotificationManager(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.messageDatabase = new MessageDatabase(context);
        // The preferences file is named after the user's email, so counters, IDs and friend
        // request emails are kept apart for each account.
        preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
    }

    /**
     * Add missed call notification
     *
     * @param intent contains intent with data for notification
     */
    public void addMissedCallNotification(Intent intent) {
        // The notification ID extra stands in for the caller's name when the NAME extra is null,
        // empty or "null".
        addCallNotification(getTitle(intent.getExtras().getString(NAME),intent.getExtras().getString(PhonelixNotificationManager.NOTIFICATION_ID)));

    }

    /**
     * Add or dismiss the application status notification, depending on the user setting
     *
     * @param intent intent with data for create notification
     */
    public void addStatusAplicationNotification(Intent intent) {
        // The "app_status_notification" setting defaults to false, so without it the status
        // notification is cancelled instead of shown.
        if (preferences.getBoolean("app_status_notification", false)) {
            createStatusNotification(intent.getExtras().getString(PhonelixNotificationManager.STATUS), intent.getExtras().getString(PhonelixNotificationManager.SERVER_RESULT));
            Log.d(TAG, "addStatusAplicationNotification create");
        } else {
            dismissNotification(FOREGROUND_SERVICE);
            Log.d(TAG, "addStatusAplicationNotification dismiss");

        }
    }

    /**
     * Dismiss the application status notification
     */
    public void dismissStatusNotification() {
        dismissNotification(FOREGROUND_SERVICE);
    }

    /**
     * Posts a message notification with the NOTIFICATION_ID extra parsed as an int and used as the
     * thread ID, notification ID and PendingIntent request code, then broadcasts
     * ADD_NEW_MSG_NOTIFICATION; a missing or non-numeric ID throws NumberFormatException.
     */
    public void addNewMsgNotification(Intent intent) {

        String nme = intent.getExtras().getString(NAME);
        String email = intent.getExtras().getString(EMAIL);
        String notificationID = intent.getExtras().getString(NOTIFICATION_ID);
        String photoId = intent.getExtras().getString(PHOTO_ID);
        String body = intent.getExtras().getString(BODY);

        addMsgNotification(nme, email, convertNumberToInt(notificationID), photoId, body);
        sendBroadCast(ADD_NEW_MSG_NOTIFICATION);
    }

    /**
     * Saves the incoming originators as the new known set and refreshes the badge, but posts a
     * notification and broadcast only when at least one originator was not already saved; the
     * notification is built from the whole list, not only the new entries.
     */
    public void addNewFriendRequestNotificationRequest(List<? extends FriendRequest> friendRequestsList) {
        // Must run before saveValues, because the new entries are found by comparing against the
        // set saved by the previous call; for example saved {a} and incoming [a, b] gives [b],
        // then the saved set becomes {a, b}.
        List<? extends FriendRequest> newFriendRequests = createNewFriendRequest(friendRequestsList);
        saveValues(friendRequestsList);
        refreshBadger();
        if (newFriendRequests.size() > 0) {
            addNewFriendRequestNotification(friendRequestsList);
            sendBroadCast(ADD_NEW_FRIEND_REQUEST_NOTIFICATION);
        }
    }

    /**
     * @param friendRequestsList list of friend requests
     * @return requests whose originator is not among the saved friend request emails
     */
    private List<? extends FriendRequest> createNewFriendRequest(List<? extends FriendRequest> friendRequestsList) {
        // Works on a copy so entries can be removed without changing the caller's list.
        List<FriendRequest> newFriendList = new ArrayList<>(friendRequestsList);
        Set<String> emailsSet = preferences.getStringSet(FRIEND_REQUESTS_EMAIL, null);
        // With no saved set yet, every request in the list counts as new.
        if (emailsSet != null) {
            Iterator<FriendRequest> it = newFriendList.iterator();
            while (it.hasNext()) {
                FriendRequest freindRequest = it.next();
                for (String email : emailsSet) {
                    if (email.equals(freindRequest.getOriginator())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        return newFriendList;
    }

    private void sendBroadCast(String action) {
        Intent intent2 = new Intent(action);
        context.sendBroadcast(intent2);
    }

    public void dismissMsgNotification(Intent intent) {
        String notificationID = intent.getExtras().getString(NOTIFICATION_ID);
        removeMsgNotification();
        dismissNotification(convertNumberToInt(notificationID));
    }

    /**
     * Removes one originator email from the saved set and refreshes the badge so the friend
     * request part of the count drops by one.
     */
    public void removeFriendRequest(String email) {
        // The set returned by getStringSet is copied before removal, since Android does not allow
        // the returned instance to be modified.
        Set<String> savedData = new TreeSet<>(getFriendRequest());
        Iterator<String> iterator = savedData.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(email)) {
                iterator.remove();
            }
        }
        saveValues(FRIEND_REQUESTS_EMAIL, savedData);
        refreshBadger();
    }

    public int getFriendRequestCount() {
        return getFriendRequest().size();
    }

    public void dismissAllFreindRequestNotification() {
        dismissNotification(NEW_FRIEND_REQUEST_ID);
    }

    private void addCallNotificaitonBadger() {
        saveValues(MISSED_CALLS, getCount(MISSED_CALLS) + 1);
        refreshBadger();
    }


    /**
     * Only counts a thread once: if its ID is already among the shown notification IDs, the unread
     * counter is left as it is.
     */
    private void addMsgNotificaitonBadger(Integer threadID) {
        if (!isInIds(threadID)) {
            saveValues(UN_READ_MSGS, getCount(UN_READ_MSGS) + 1);
            refreshBadger();
        }
    }

    /**
     * Runs on a new thread so the database query does not block the caller. The badge equals
     * missed calls plus unread message threads from the database plus saved friend request emails,
     * for example 2 + 3 + 1 gives 6.
     */
    private void refreshBadger() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int call = getCount(MISSED_CALLS);
                Cursor cursor = messageDatabase.getPhonelixMsgsGroupByThreadIdAndUnread(PhonelixAcountService.getUserEmail(context), new ArrayList<>(), System.currentTimeMillis());
                int msgCount = cursor.getCount();
                cursor.close();
                int frienRequest = getFriendRequestCount();
                ShortcutBadger.applyCount(context, call + msgCount + frienRequest);
            }
        }).start();
    }

    private int getCount(String key) {
        return preferences.getInt(key, 0);
    }


    /**
     * IDs are appended even when already present, so one ID can appear more than once;
     * removeFromAllIds drops every copy.
     */
    private void addToAllIds(int notificationId) {
        saveValues(ALL_IDs_KEY, getAllIds() + notificationId + ",");
    }

    /**
     * Lowers the unread counter by one without a lower bound, then refreshes the badge.
     */
    private void removeMsgNotification() {
        saveValues(UN_READ_MSGS, getCount(UN_READ_MSGS) - 1);
        refreshBadger();
    }

    /**
     * Leaves the stored counter one higher than before: the badger helper saves old + 1, and the
     * same value is saved again after the notification is built. With 2 stored, the notification
     * shows 3.
     */
    private void addCallNotification(String nme) {
        int count = getCount(MISSED_CALLS);
        count++;
        addCallNotificaitonBadger();
        createCallMissedNotification(nme, count);
        saveValues(MISSED_CALLS, count);
    }

    private void addMsgNotification(String nme, String email, Integer threadID, String photoId, String body) {
        addMsgNotificaitonBadger(threadID);
        createNewMsgNotification(nme, email, threadID, photoId, body);
    }

    private void addNewFriendRequestNotification(List<? extends FriendRequest> friendRequestsList) {
        // More than one request gives a summary with the count; exactly one shows its originator
        // as title. Callers only reach this with a non-empty list, since get(0) would fail on an
        // empty one.
        if (friendRequestsList.size() > 1) {
            createNewFriendRequest(NEW_FRIEND_REQUEST_ID, friendRequestsList.size());
        } else {
            FriendRequest friendRequest = friendRequestsList.get(0);
            createNewFriendRequest(friendRequest.getOriginator(), friendRequest.getOriginator(), NEW_FRIEND_REQUEST_ID, null, context.getString(R.string.friend_request));

        }
    }

    /**
     * Reset missed call and unread message counts, refresh the badge and dismiss all notifications
     * except the friend request one
     */
    public void clearAllMsgAndCallNotification() {
        saveValues(MISSED_CALLS, 0);
        saveValues(UN_READ_MSGS, 0);
        refreshBadger();
        // An empty ID string splits to one empty element, whose parse fails and is only logged, so
        // the loop is harmless when nothing was shown.
        String[] ids = getAllIdsInField();
        if (ids.length > 0) {
            for (String id : ids) {
                try {
                    // Keeps the friend request notification while cancelling missed call and
                    // message notifications.
                    if (Integer.parseInt(id) != NEW_FRIEND_REQUEST_ID) {
                        dismissNotification(Integer.parseInt(id));
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "clearCallAllNotification bad value for parse value is: " + id, e);
                }
            }

        }


    }

    /**
     * Reset missed call, unread message and friend request data, clear the badge and dismiss all notifications
     */
    public void clearCallAllNotification() {
        saveValues(MISSED_CALLS, 0);
        saveValues(UN_READ_MSGS, 0);
        saveValues(FRIEND_REQUESTS_EMAIL, new ArraySet<String>());
        try {
            ShortcutBadger.removeCountOrThrow(context);
        } catch (Exception ex) {
            Log.d("NotificaitonBroadcast", "Clean notification Error", ex);
        }
        // The array is taken once, so removals made by dismissNotification inside the loop do not
        // disturb the iteration.
        String[] ids = getAllIdsInField();
        if (ids.length > 0) {
            for (String id : ids) {
                try {
                    dismissNotification(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "clearCallAllNotification bad value for parse value is: " + id, e);
                }
            }

        }


    }


    private void createCallMissedNotification(String nme, int count) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens MainActivity; request code 0 with no flags reuses one PendingIntent for
        // every missed call notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        Intent dismissIntent = new Intent();
        dismissIntent.setAction(PhonelixNotificationManager.NOTIFICATION_DISSMISS);
        dismissIntent.putExtra("key", MISSED_CALLS);
        // Swiping the notification away broadcasts NOTIFICATION_DISSMISS with "key" set to the
        // missed calls key, so a receiver can tell which notification was dismissed.
        PendingIntent dismmissMissedCall = PendingIntent.getBroadcast(context, 0, dismissIntent, 0);
        Bitmap largeIconPhonelixStyle = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.phone_down);
        // Fewer than two calls show the single-call title and the caller's name; two or more show
        // the plural title with the count appended and empty text, for example the plural title
        // followed by 3.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).
                setTicker(context.getString(R.string.missed_call_from) + nme).setContentTitle(count < 2 ? context.getString(R.string.mised_call) : context.getString(R.string.missed_calls_notification) + count).
                setContentText(count >= 2 ? "" : nme).setContentIntent(resultPendingIntent).
                setDeleteIntent(dismmissMissedCall).setLargeIcon(largeIconPhonelixStyle).setSmallIcon(R.drawable.hang_up_notification);
        // The "led" setting defaults to true and makes the LED blink green.
        if (preferences.getBoolean("led", true)) {
            notificationBuilder.setLights(Color.GREEN, 1, 1);
        }
        showNotification(notificationBuilder.build(), MISSED_CALL_NOTIFICATION_ID);
    }


    private int convertNumberToInt(String ingeNUmberToConvert) {
        Log.i(TAG, "Convert number: " + ingeNUmberToConvert + " to int");
        return Integer.parseInt(ingeNUmberToConvert);
    }

    private void createNewMsgNotification(String nme, String email, Integer threadID, String photoId, String body) {
        String title = getTitle(nme, email);
        Intent resultIntent = new Intent(context, ChatActivity.class);
        resultIntent.setAction(ADD_NEW_MSG_NOTIFICATION);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chat screen receives the email as its name when the display name is null or empty.
        resultIntent.putExtra("name", nme == null || nme.length() == 0 ? email : nme);
        resultIntent.putExtra("email", email);
        resultIntent.putExtra("threadid", threadID);
        // Using the thread ID as request code gives each thread its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, threadID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(context.getString(R.string.new_mesage) + title, title, body, threadID, photoId, resultPendingIntent);
    }

    private void createNewFriendRequest(Integer id, int size) {
        String title = context.getString(R.string.new_friends_requests);
        // The waiting request count is formatted into the string resource as text, for example
        // "3".
        String text = String.format(context.getString(R.string.count_of_waiting_friend_requests),
                String.valueOf(size));
        Intent resultIntent = createFriendRequestIntent();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(title, title, text, id, null, resultPendingIntent);
    }

    private void createNewFriendRequest(String nme, String email, Integer threadID, String photoId, String body) {
        String title = getTitle(nme, email);
        Intent resultIntent = createFriendRequestIntent();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, threadID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(context.getString(R.string.friend_request_from) + title, title, body,
                threadID, photoId, resultPendingIntent);
    }


    /**
     * Opens the friend manager with "showRequestKey" set, reusing an existing instance on top of
     * the task instead of stacking a new one.
     */
    private Intent createFriendRequestIntent() {
        Intent resultIntent = new Intent(context, FriendManagerActivty.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("showRequestKey", true);
        return resultIntent;
    }

    private void createNotification(String ticker, String title, String message, Integer threadID, String photoId, PendingIntent resultPendingIntent) {
        Bitmap largeIcon;
        try {
            // The photo ID is loaded as a file path when PhonelixContactsManager reports it as
            // one, otherwise as a URI; any failure, including a null ID, falls back to the avatar
            // image.
            if (PhonelixContactsManager.chceckIsIsAsPath(photoId)) {
                largeIcon = PhonelixPictureManager.getCroppedBitmapFromPath(context, photoId, android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height);
            } else {
                largeIcon = PhonelixPictureManager.getBitmapFromURI(context, photoId, android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height);
            }
        } catch (Exception e) {
            Log.d(TAG, "load BigIcon error", e);
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar);
        }
        // Uses the sound chosen in the "notificationTon" setting, or the system default
        // notification sound when none is set.
        String soundUri = preferences.getString("notificationTon", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).
                setTicker(ticker).setContentTitle(title).
                setContentText(message).setContentIntent(resultPendingIntent).setLargeIcon(largeIcon).
                setSound(Uri.parse(soundUri)).setPriority(NotificationCompat.PRIORITY_HIGH).
                                setSmallIcon(R.drawable.phonelix_msg_notification);
        if (preferences.getBoolean("led", true)) {
            notificationBuilder.setLights(Color.GREEN, 1, 1);
        }
        // The notification is recorded in the ID list before the device vibrates.
        showNotification(notificationBuilder.build(), threadID);
        vibrate();
    }

    /**
     * The status notification is posted straight to NotificationManager, so its ID is not recorded
     * in the ID list and the clear methods leave it showing.
     */
    public void createStatusNotification(String status, @Nullable String serverResponse) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(this.context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.context, 0, resultIntent, 0);
        Intent dismissIntent = new Intent(STATUS_NOTIFICATION_DISMISS);
        PendingIntent dimissServiceIntent = PendingIntent.getBroadcast(this.context, 0, dismissIntent, 0);
        Bitmap largeIconPhonelixStyle = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // A non-empty server response is appended, for example status "Online" and response "OK"
        // give "Online: OK".
        if (serverResponse != null && !serverResponse.equals("")) {
            status += ": " + serverResponse;
        }
        Notification statusNotificaction = new NotificationCompat.Builder(this.context).
                setContentTitle(this.context.getString(R.string.app_name)).
                setContentIntent(resultPendingIntent).setWhen(0).
                setContentText(status).setOngoing(true).setLargeIcon(largeIconPhonelixStyle).
                setDeleteIntent(dimissServiceIntent).setSmallIcon(R.drawable.phonelix_status_notification).build();
        // Along with setOngoing, FLAG_NO_CLEAR keeps the notification from being removed by the
        // user's clear-all action.
        statusNotificaction.flags = statusNotificaction.flags | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(FOREGROUND_SERVICE, statusNotificaction);
    }

    private void vibrate() {
        // Ringer modes are silent 0, vibrate 1 and normal 2, so this vibrates for 300 ms in
        // vibrate or normal mode when the "vibrate" setting, true by default, allows it.
        if (audioManager.getRingerMode() >= AudioManager.RINGER_MODE_VIBRATE && preferences.getBoolean("vibrate", true)) {
            vibrator.vibrate(300);
        }
    }

    private void showNotification(Notification notification, int notificationID) {
        // Recording the ID first lets clearAllMsgAndCallNotification and clearCallAllNotification
        // cancel this notification later.
        addToAllIds(notificationID);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);
    }

    private void dismissNotification(int notificationID) {
        // Removes the ID from the list even when no such notification is showing, then cancels it.
        removeFromAllIds(notificationID);
        NotificationManager notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    /**
     * Rebuilds the ID string without any entry equal to the given ID, keeping the trailing comma
     * after each remaining ID; "0,12,1," without 12 becomes "0,1,".
     */
    private void removeFromAllIds(int notificationID) {
        String[] allOldIds = getAllIdsInField();
        String allNewIds = "";
        for (int i = 0; i < allOldIds.length; i++) {
            String id = allOldIds[i];
            if (!id.equals(String.valueOf(notificationID))) {
                allNewIds += id + ",";
            }
        }
        saveValues(ALL_IDs_KEY, allNewIds);
    }

    private Set<String> getFriendRequest() {
        return preferences.getStringSet(FRIEND_REQUESTS_EMAIL, new ArraySet<String>());
    }

    /**
     * Stores the originators as a sorted set, so duplicate emails are kept once and the saved set
     * replaces the previous one entirely.
     */
    private void saveValues(List<? extends FriendRequest> friendRequests) {
        List<String> emailString = new ArrayList<>();
        for (FriendRequest fr : friendRequests) {
            emailString.add(fr.getOriginator());
        }
        Set<String> set = new TreeSet<>(emailString);
        saveValues(FRIEND_REQUESTS_EMAIL, set);

    }

    private void saveValues(String key, Set<String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    private void saveValues(String key, int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, count);
        editor.apply();
    }

    private void saveValues(String key, String allIds) {
        Log.d(TAG, "saveValues: " + allIds);
        // Any space in the value throws an Error, which ends the caller instead of storing the
        // string.
        if (allIds.contains(" "))
            throw new Error("values: " + allIds + " is not allowed");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, allIds);
        editor.apply();
    }

    private String getAllIds() {
        return preferences.getString(ALL_IDs_KEY, "");
    }

    private String[] getAllIdsInField() {
        String cacheString = getAllIds();
        Log.d(TAG, "getAllIdsInField: " + cacheString);
        // The trailing comma leaves no empty last element, but an empty string still splits to one
        // empty element.
        return cacheString.split(",");
    }

    /**
     * Empty entries are skipped, a null thread ID never matches, and an entry that is not a number
     * throws an Error instead of being ignored.
     */
    private boolean isInIds(Integer threadID) {
        String[] ids = getAllIdsInField();
        for (String id : ids) {
            if (!id.equals("")) {
                try {
                    int intValue = Integer.parseInt(id);
                    if (threadID != null && intValue == threadID) {
                        Log.d(TAG, "isInIds found id: " + threadID);
                        return true;
                    }
                } catch (NumberFormatException e) {
                    throw new Error("id: " + id + " cannot be parsed");
                }
            }
        }
        return false;
    }

    /**
     * @param displayName string which shoul be send into notification
     * @param email       if displayName is null of empty, function return email address
     * @return if displayName is null of empty, function return email address
     */
    public static String getTitle(String displayName, String email) {
        String nme;
        // Falls back to the email when the name is null, empty or the text "null" in any letter
        // case.
        if (displayName == null || displayName.equals("") || displayName.toLowerCase().equals("null")) {
            nme = email;
        } else {
            nme = displayName;
        }
        return nme;
    }
}
