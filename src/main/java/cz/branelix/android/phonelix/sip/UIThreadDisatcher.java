/*
 * Posts tasks to a Handler on the main looper, so they run later on the UI thread.
 */
package cz.branelix.android.phonelix.sip;

import android.os.Handler;
import android.os.Looper;

@Deprecated
public class UIThreadDisatcher {

    private static Handler handler;

    static{
        handler = new Handler(Looper.getMainLooper());
    }

    public static void dispatch(Runnable task){
        handler.post(task);
    }
}
