/*
 * Fetches one chat presence status, either the account's own status or that of another address,
 * and shows it as a cloud icon and a subtitle text. start() first answers on the calling thread,
 * either with OFFLINE or with a status from UserStatusChange's cache, and starts the thread only
 * when no cached status exists. run() then queries the status off the main thread and posts the
 * result back to the main looper. The static helpers work on a list of running tasks that the
 * caller owns, keyed by the ImageView each task draws into, so a caller can interrupt and drop the
 * task bound to a given view.
 */
package cz.branelix.android.phonelix.chat.background.user_status;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRosterNotLoadException;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public abstract class UserStatusTask extends Thread {

    private static final String TAG = "UserStatusTask";
    /**
     * Null means the task is for the account's own status; otherwise this is the other party's
     * address.
     */
    protected final String email;
    private final Context context;
    private final TextView txtSubTitle;
    private final UserStatusChange userStatusChange;
    protected final ImageView cloud;

    public ImageView getCloud() {
        return cloud;
    }

    /**
     * Called on the main thread with the cloud view, which may be null, after run() has posted the
     * status; the cached and offline paths in start() do not call it.
     */
    public abstract void onComplete(ImageView email);

    public UserStatusTask(Context context, String url, @Nullable ImageView cloud, @Nullable TextView txtSubTitle) {
        this.context = context;

        // An address recognised as the user's own is stored as null, which switches doInBackground
        // to the current-status query and setImageCloud to the status-list drawables.
        this.email = (PhonelixUser.isUserEmail(context, url))?(null):(url);

        this.userStatusChange = UserStatusChange.getInstance(context);

        this.cloud = cloud;
        this.txtSubTitle = txtSubTitle;
    }

    @Override
    public void run() {
        super.run();

        final long wholeStartTime = System.currentTimeMillis();

        Log.v(TAG, "run");

        // This blocking query runs on the worker thread; an interrupt does not cut it short and is
        // only honoured by the check below.
        final PhonelixChatStatus phonelixChatStatus = doInBackground();

        Log.v(TAG, "status for email: " + email);
        Log.v(TAG, "status is: " + phonelixChatStatus.getTypes().toString());


        // An interrupted task, for example one stopped through stopBackgroundStatusLoading, still
        // fetches the status but never updates its views or calls onComplete.
        if (!isInterrupted()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    long startTime = System.currentTimeMillis();

                    Log.v(TAG, "overriding view");
                    onPostExecute(phonelixChatStatus);
                    onComplete(cloud);
                    Log.v(TAG, "onComplete forEmail: " + email);
                    Log.v(TAG, "onComplete time in all:" + (System.currentTimeMillis() - wholeStartTime));
                    Log.v(TAG, "onComplete time in lopp:" + (System.currentTimeMillis() - startTime));

                }
            };
            mainHandler.post(myRunnable);


        }
    }


    /**
     * If either lookup fails because chat is offline or the roster is not loaded, the result falls
     * back to the OFFLINE status, so run() gets a status instead of an exception.
     */
    protected synchronized PhonelixChatStatus doInBackground() {
        PhonelixChatStatus phonelixChatStatus;
        try {
            if(email == null){
                phonelixChatStatus = userStatusChange.getCurrentStatusType();
            }else {
                phonelixChatStatus = userStatusChange.getOnlineStatus(email);
            }
        } catch (PhonelixChatOfflineException | PhonelixRosterNotLoadException e) {
            phonelixChatStatus = getOfflineChatStatus();
        }
        return phonelixChatStatus;
    }

    private PhonelixChatStatus getOfflineChatStatus() {
        return getOfflineChatStatus(context);
    }


    /**
     * Static so callers without a task can build the same OFFLINE status with its localised label.
     */
    public static PhonelixChatStatus getOfflineChatStatus(Context context) {
        return new PhonelixChatStatus(PhonelixChatStatusTypes.OFFLINE, context.getString(R.string.offline));
    }

    /**
     * Can be called from any thread: off the main looper it re-posts itself there, so the view
     * updates run on the main thread.
     */
    public void onPostExecute(final PhonelixChatStatus phonelixChatStatus) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    onPostExecute(phonelixChatStatus);
                }
            };
            mainHandler.post(myRunnable);
        }else {
            setImageCloud(phonelixChatStatus);
            setSubTitle(phonelixChatStatus);
        }
    }

    private String getString(@StringRes int id) {
        return context.getString(id);
    }

    public void setImageCloud(PhonelixChatStatus phonelixChatStatus) {
        if (cloud != null) {
            final Drawable cloudDrawable;

            // Own status picks from the status-list drawable array by the list position of the
            // status type; another user's status uses the chat record's online-status drawable.
            if(email == null) {
                cloudDrawable = PhonelixChatStatus.getChatCloudsDrawable(context)[PhonelixChatStatus.getListStatusListPosition(phonelixChatStatus.getTypes())];
            }else{
                cloudDrawable = ChatRecord.getOnlineStatusDrawable(context, phonelixChatStatus.getTypes());
            }

            // The drawable is resolved on the calling thread, and only setting it is posted to the
            // view's queue.
            cloud.post(new Runnable() {
                           @Override
                           public void run() {
                               cloud.setImageDrawable(cloudDrawable);
                           }
                       }

            );
        }
    }

    public void setSubTitle(final PhonelixChatStatus phonelixChatStatus) {
        if (txtSubTitle != null) {
            txtSubTitle.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     txtSubTitle.setText(phonelixChatStatus.getOnlineDescription());
                                 }
                              }

            );
        }
    }

    /**
     * Matches by reference identity of the ImageView and returns the index of the first match, or
     * -1 when the list is empty or no task uses that view.
     */
    public static synchronized int getUserTaskPostion(ImageView cloud, ArrayList<UserStatusTask> arrayUserStatusLoading){
        for (int i = 0; i < arrayUserStatusLoading.size(); i++) {
            UserStatusTask userStatusTask = arrayUserStatusLoading.get(i);

            if(userStatusTask.getCloud() == cloud)
                return i;
        }
        return -1;
    }

    /**
     * Removes the matching task from the list without interrupting its thread.
     */
    public static synchronized void removeStatusLoading(ImageView cloud, ArrayList<UserStatusTask> arrayUserStatusLoading) {
        int i = getUserTaskPostion(cloud, arrayUserStatusLoading);
        if (i != -1) arrayUserStatusLoading.remove(i);
    }


    /**
     * Interrupts the matching task, which then skips its view update in run(), and removes it from
     * the list; a view with no task is ignored.
     */
    public static synchronized void stopBackgroundStatusLoading(ImageView cloud, ArrayList<UserStatusTask> arrayUserStatusLoading) {
        int i= getUserTaskPostion(cloud, arrayUserStatusLoading);
        if (i != -1) stopBackgroundStatusLoadingProces(i,arrayUserStatusLoading);
    }

    /**
     * The lock is on the class, not on the list, so it only orders calls made through these static
     * helpers.
     */
    private synchronized static void stopBackgroundStatusLoadingProces(int i, ArrayList<UserStatusTask> arrayUserStatusLoading) {

        UserStatusTask statusLoading = arrayUserStatusLoading.get(i);
        statusLoading.interrupt();
        arrayUserStatusLoading.remove(i);
    }


    /**
     * Overrides Thread.start so the thread runs only when needed: offline chat shows OFFLINE at
     * once, a cached status is shown directly, and only UserStatusNotCachedException starts the
     * background lookup.
     */
    @Override
    public synchronized void start() {
        Log.v(TAG, "start email is: " + email);
        try {
            PhonelixChatManager.checkIfIsOnline();

            try {

                // The cache is keyed by address, so the own-status case (email null) looks up the
                // account's address instead.
                String emailToCache = (email == null)?(PhonelixAcountService.getUserEmail(context)):(email);
                PhonelixChatStatus cachedStatus = userStatusChange.getCachedStatus(emailToCache);

                // This runs on the caller's thread; onPostExecute moves to the main looper if
                // needed.
                onPostExecute(cachedStatus);

                Log.v(TAG, "getted cached status: " + cachedStatus.getOnlineDescription());

            } catch (UserStatusNotCachedException e) {
                Log.v(TAG, "starting Thread");
                super.start();
            }

        } catch (PhonelixChatOfflineException e) {

            // chat is offline
            Log.v(TAG, "chat is ofline, gettingOfflineChatStatus");
            onPostExecute(getOfflineChatStatus());
        }
    }


}
