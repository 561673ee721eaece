/*
 * Chat message listener whose callbacks are all empty, so attaching it to a LinphoneChatMessage
 * has no effect on message state changes or file transfers. Each construction stores itself as the
 * static instance returned by getInstance. getPhonelixListeners returns the listener list held by
 * PhonelixLinphoneManager.
 */
package cz.branelix.android.phonelix.sip;

import cz.branelix.android.phonelix.call.PhonelixLinphoneListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

@Deprecated
public class PhonelixLinphoneVideoConnectionByMessages implements LinphoneChatMessage.LinphoneChatMessageListener {
    private static final String TAG = "PhonelixLinphoneVideoConnectionByMessages";
    private static PhonelixLinphoneVideoConnectionByMessages instance;

    private static final String START_VIDEO_REQEST = "phonelixStartVideoRequest";
    private static final String ACCEPT_VIDEO = "phonelixVideoAccepted";
    private static final String DECIDE_VIDEO = "phonelixVideoDecided";
    private static final String END_VIDEO = "phonelixEndVideo";

    private HashMap<Long, LinphoneChatMessage> badMsg;

    public static PhonelixLinphoneVideoConnectionByMessages getInstance() {
        return instance;
    }

    /**
     * Construction replaces any earlier static instance, and getInstance returns null until the
     * first one is created.
     */
    public PhonelixLinphoneVideoConnectionByMessages() {
        instance = this;
        badMsg = new HashMap<>();
    }

    /* ------------------------------------------------------------------------------------------ */

    public ArrayList<PhonelixLinphoneListener> getPhonelixListeners(){
        // Asks the manager on every call instead of keeping a reference of its own.
        return PhonelixLinphoneManager.getInstance().getPhonelixLinphoneListeners();
    }

    /* ------------------------------------------------------------------------------------------ */

    @Override
    public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
    }

    @Override
    public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer) {
    }

    @Override
    public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer buffer) {
    }

    @Override
    public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total) {
    }

}
