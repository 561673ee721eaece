/*
 * Callbacks the call-stats fragments use to reach their host: deliver loaded calls, register and
 * clear the running fetch, and check connectivity.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.os.AsyncTask;

import cz.branelix.phonelix.callhistory.Call;

import java.util.List;

public interface CallStatsComunicator
{
    void onDataLoaded(List<? extends Call> calls);
    void getDataStart(AsyncTask<Void,Void, List<? extends Call>> task);
    void getDataEnd();
    boolean isOnline();
}
