/*
 * Sends room invitations, one per selected user, off the UI thread, and reports a single overall
 * success flag.
 */
package cz.branelix.android.phonelix.activities.group.add;

import android.content.Context;
import android.os.AsyncTask;

import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

import org.jivesoftware.smackx.muc.MultiUserChat;

import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class InviteToGroupTask extends AsyncTask<ArrayList<PhonelixUser>, Void, Boolean> {


    private final String TAG = "InviteToGroupTask";
    private final Context context;
    private final PhonelixMultiUserChatManager phonelixMultiUserChatManager;
    private MultiUserChat multiUserChat;

    /**
     * Resolves the room from its bare address string on the calling thread. If the address cannot
     * be parsed, the error is logged and multiUserChat stays null.
     */
    public InviteToGroupTask(Context context, String roomAddress) {
        this.context = context;
        phonelixMultiUserChatManager = new PhonelixMultiUserChatManager(context);
        try {
            multiUserChat = phonelixMultiUserChatManager.getRoom(JidCreate.entityBareFrom(roomAddress));
        } catch (XmppStringprepException e) {
            Log.e(TAG, "init error", e);
        }
    }

    @SafeVarargs
    @Override
    final protected Boolean doInBackground(ArrayList<PhonelixUser>... params) {
        for (PhonelixUser phonelixUser : params[0]) {
            try {
                phonelixMultiUserChatManager.invite(phonelixUser.getEmail(), multiUserChat);
            } catch (Exception e) {
                Log.e(TAG, "doInBackground error", e);
                // Stops at the first failure; any invitations already sent before it are not
                // undone.
                return false;
            }
        }
        return true;
    }
}
