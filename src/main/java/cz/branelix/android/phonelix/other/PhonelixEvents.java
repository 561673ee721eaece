/*
 * Static entry points that start calls and chats from an activity. A call first strips spaces from
 * the destination and asks the SIP manager singleton whether another call is allowed and whether
 * the number can be called. It then starts CallService with the number, display name and video
 * flag as extras. Chat starters open ChatActivity or ChatGroupActivity for a result. Each path
 * that launches something first sets MainActivity.onResultAcitivtyFinished to true.
 */
package cz.branelix.android.phonelix.other;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.chat.ChatActivity;
import cz.branelix.android.phonelix.chat.ChatGroupActivity;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.phonelix.sip.SecurityProtocol;

public final class PhonelixEvents {
    private static final String TAG = "PhonelixEvents";
    public static final String START_CALL_ACTION = "startCall";
    public static final String START_AS_VIDEO_CALL = "startAsVideoCall";
    public static final String START_INCOMING_CALL_ACTION = "incomingCall";

    /**
     * Starts a new call; if the call cannot be made the error is only logged.
     */
    public static void startCall(Activity activity, @Nullable String displayName, String destination, boolean isVideoCall) {

        // Only the two exceptions thrown by startCallOrThrow are caught; their user-facing message
        // is written to the log, not shown.
        try {
            startCallOrThrow(activity, displayName, destination, isVideoCall);
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "startCall error", e);
        }
    }

    /**
     * Starts a new call. Throws IllegalStateException when no further call is possible
     * and IllegalArgumentException when the destination cannot be called.
     */
    public static void startCallOrThrow(Activity activity, @Nullable String displayName, String destination, boolean isVideoCall) {
        // Spaces are removed before the checks, so "123 456 789" is validated and dialed as
        // "123456789".
        destination = PhonelixNumberConvertor.getNumberWithoutSpace(destination);

        // Capacity is checked before the number, so when no call is possible the state error wins
        // even for an uncallable destination.
        if (!PhonelixLinphoneManager.getInstance().isAbleToNextCall()) {
            String errorMess = activity.getString(R.string.no_more_call_is_avaible_at_the_moment);
            throw new IllegalStateException(errorMess);
        } else if (!PhonelixLinphoneManager.getInstance().isAbleToCallOnNumber(destination)) {
            String errorMess = activity.getString(R.string.cant_call_on_this_number);
            throw new IllegalArgumentException(errorMess);
        } else {
            MainActivity.onResultAcitivtyFinished = true;
            Intent service = new Intent(activity, CallService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // An empty or null display name falls back to the space-free destination.
            displayName = (displayName == null || displayName.length() == 0) ? destination : displayName;

            service.setAction(START_CALL_ACTION);

            // Extras reuse the contacts provider column names as keys for the number and display
            // name.
            service.putExtra(ContactsContract.CommonDataKinds.Phone.DATA1, destination);
            service.putExtra(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, displayName);
            service.putExtra(START_AS_VIDEO_CALL, isVideoCall);

            activity.startService(service);
        }

    }

    /**
     * Currently does nothing.
     */
    public static void startCall(Activity activity, @Nullable String displayName, String destination, String SIPAddress, @Nullable SecurityProtocol securityProtocol, boolean isVideoCall) {
    }

    /**
     * Method run chat on specific number with cursor view.
     */
    public static void startChat(Activity activity, Cursor c, String contactCallId, String sipNumber) {
        // Reads the display name from the cursor's current row, so the cursor must already be
        // positioned on a valid row.
        String displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        startChat(activity, displayName, contactCallId, sipNumber);
    }

    /**
     * Method run chat on specific number.
     */
    public static void startChat(Activity activity, String displayName, String contactCallId, String sipNumber) {
        startChat(activity, displayName, contactCallId, sipNumber, -54000);
    }

    /**
     * Method run chat on specific number.
     */
    public static void startChat(Activity activity, String displayName, String contactCallId, String sipNumber, Integer threadId) {
        MainActivity.onResultAcitivtyFinished = true;
        String contactName;

        // Same fallback as for calls: without a display name, the SIP number is shown as the chat
        // name.
        if (displayName == null || displayName.length() == 0) {
            contactName = sipNumber;
        } else {
            contactName = displayName;
        }

        Intent chatActivity = new Intent(activity.getApplicationContext(), ChatActivity.class);
        chatActivity.putExtra("number", sipNumber);
        chatActivity.putExtra("email", contactCallId);
        chatActivity.putExtra("name", contactName);
        chatActivity.putExtra("threadid", threadId);

        // Request code 2 is also used by startGroupChat, so the host cannot tell the two chat
        // screens apart by request code alone.
        activity.startActivityForResult(chatActivity, 2);

    }


    public static void startGroupChat(Activity activity, String chatWithName) {
        MainActivity.onResultAcitivtyFinished = true;
        Intent intent = new Intent(activity.getApplicationContext(), ChatGroupActivity.class);
        // The group name travels under the "email" key, the same key ChatActivity receives the
        // contact id under.
        intent.putExtra("email", chatWithName);
        activity.startActivityForResult(intent, 2);
    }
}
