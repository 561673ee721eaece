/*
 * Reads the account's block list from the XMPP server through Smack's blocking command support and
 * writes its size and each blocked address to the log. getBlockList is static and uses the
 * connection inherited from the superclass, so that connection must be set before calling.
 * Response, server, connection and interrupt failures are logged, and the method returns without a
 * result.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;

import cz.branelix.android.phonelix.other.Log;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;

import org.jxmpp.jid.Jid;

public class PhonelixBlockingManager extends PhonelixChatSuperClass{

    private static final String TAG = "PhonelixBlockingManager";

    public PhonelixBlockingManager(Context context) {
        super(context);
    }

    public static void getBlockList() {
        Log.e(TAG,"getBlockList");

        BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
        try {
            List<Jid> blockList = blockingCommandManager.getBlockList();
            Log.e(TAG,"blockList size: "+blockList.size());
        for(Jid jid:blockList){
            Log.e(TAG,"Blocked jid is: "+jid.toString());
        }
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG,"getBlockList errror",e);
        }
    }

}
