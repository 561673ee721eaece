package cz.branelix.android.phonelix.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.csi.ClientStateIndicationManager;

import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.other.Log;

/**
 * Screen off/on: tells the chat server the client is inactive/active (XEP-0352), so it can hold
 * back presence traffic while nobody looks.
 */
public class ScreenBroadcastListener extends BroadcastReceiver {
    private static final String TAG = "ScreenBroadcastListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PhonelixChatSuperClass.checkIfIsOnline();
            XMPPTCPConnection connection = PhonelixChatSuperClass.getConnection();
            if (ClientStateIndicationManager.isSupported(connection)) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                    ClientStateIndicationManager.inactive(connection);
                else
                    ClientStateIndicationManager.active(connection);
            }
        } catch (Exception e) {
            Log.w(TAG, "onReceive error", e);
        }
    }
}
