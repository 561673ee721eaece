/*
 * Base for a history page that loads its records on background tasks and shows them in a recycler
 * adapter. There are three kinds of task: a data load flagged by firstRun, a request for the next
 * batch, and a check for new records. All three lock on the loader object, so only one uses it at
 * a time, and each works on a copy of the page's data list. At refresh time, a change in the
 * call-sync or SMS-enabled setting forces a first-run reload instead of a new-records check.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.FragmentLoadTask;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;
import cz.branelix.android.phonelix.other.Log;

/**
 * T is the loader type, which keeps the page's load state and the settings seen at the last load;
 * AdapterType is the page's recycler adapter type.
 */
public abstract class HistoryFragmentRecycler<T extends LoadData, AdapterType extends HistoryRecycleAdapter> extends HistoryFragment<AdapterType> {

    private static final String TAG = "HistoryFragmentRecycler";
    /**
     * Loader supplied by subclasses. Every task here synchronizes on it, so it has to be set
     * before any task starts.
     */
    protected T loadHistoryData;
    protected LoadDataTask loadDataTask;
    /**
     * Latest next-batch task. It is null until onLoadingRequest first starts one, and it is
     * replaced on each new request.
     */
    private OnLoadingRequest onLoadingRequest;
    private PhonelixNotificationManager notificationManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        notificationManager = new PhonelixNotificationManager(context);
    }

    @Override
    public void deleteAllLists() {
        // Hands the shown list to the loader, which deletes all records.
        loadHistoryData.deleteAll(data);
    }

    @Override
    public boolean isLoadingRun() {
        // Before the first next-batch request this field is null, so the call throws; the
        // exception is caught and logged, and false is returned, meaning nothing is loading.
        boolean result = false;
        try {
            result = onLoadingRequest.isRunning();
        } catch (NullPointerException e) {
            Log.d(TAG, "isLoadingRun as null", e);
        }

        return result;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The loader's state goes into the bundle before the superclass writes its own; with no
        // loader yet, none of it is saved.
        if (loadHistoryData != null) {
            loadHistoryData.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefreshRecyclerView() {

        if (adapter == null) {
            Log.w(TAG, "onRefreshRecyclerView adapter is null");
        } else {
            Log.d(TAG, "onRefreshRecyclerView");


            // Compares the call-sync and SMS-enabled flags seen at the last load with the current
            // ones. Example: SMS was enabled at the last load and is now disabled, so the flags
            // are stored anew and the list reloads with firstRun true; with both unchanged, only
            // new records are checked for.
            if (loadHistoryData.lastSynStatus == callDatabase.isSycnch() &&
                    loadHistoryData.lastSMSEnable == messageDatabase.isSMSEnable()) {
                Log.d(TAG, "CheckNewData");
                new CheckNewData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadHistoryData.lastSynStatus = callDatabase.isSycnch();
                loadHistoryData.lastSMSEnable = messageDatabase.isSMSEnable();
                loadWithNewSetting();
            }
        }


    }

    protected void loadWithNewSetting() {
        Log.d(TAG, "loadingWithNewSetting");
        // A settings change reloads as a first run, which shows the loading state in the UI.
        loadingData(true);
    }


    @Override
    public void loadingData(boolean firstRun) {
        // After sign-out no load starts.
        if(singOuted == false) {
            Log.i(TAG, "loadingData");
            loadDataTask = new LoadDataTask(firstRun);
            // Every load of the page goes on the thread pool, so one that waits for the page's
            // running load holds up none of AsyncTask's serial executor.
            loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    class LoadDataTask extends FragmentLoadTask<Void, Void, Boolean> {

        /**
         * True for a first load: the loading state is shown before running and the loader is asked
         * with false; otherwise the loader is asked with true.
         */
        private boolean firstRun;

        public LoadDataTask(boolean firstRun) {
            this.firstRun = firstRun;
            Log.d(TAG, "LoadDataTask start");
        }

        @Override
        public boolean isAdded() {
            return HistoryFragmentRecycler.this.isAdded();
        }

        @Override
        protected void onFragmentPreExecute() {
            super.onFragmentPreExecute();
            if (firstRun) {
                setUIloadingData(true);
            }
        }

        @Override
        protected Boolean doFragmentInBackground(Void... params) {
            Log.i(TAG, "doFragmentInBackground: " + firstRun);
            boolean result = false;
            // One load of the page at a time: its loads share the loader's lists. The load fills
            // its own copy of the page's list (the last load's), which the page takes through
            // onGetArrayData, so the shown list that a sign-out clears on the UI thread is not
            // changed on this task's thread.
            synchronized (loadHistoryData) {
                ArrayList<Record> loaded = new ArrayList<>(data);
                if (firstRun) {
                    result = loadHistoryData.getData(false, loaded);
                } else {
                    result = loadHistoryData.getData(true, loaded);
                }
            }
            return result;
        }

        @Override
        protected void onFragmentPostExecute(Boolean result) {
            super.onFragmentPostExecute(result);
            // A cancelled task reports nothing to the page.
            if(isCancelled() == false) {
                loadComplete(firstRun, result);
                Log.d(TAG, "LoadDataTask complete");
            }
        }
    }

    @Override
    public void onLoadingRequest() {
        // canLoadNext decides whether another batch may be requested. If not, no task starts and
        // the previous task stays in the field.
        if(canLoadNext()) {
            onLoadingRequest = new OnLoadingRequest();
            onLoadingRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Log.i(TAG, "onLoadingRequest");
        }
    }


    class OnLoadingRequest extends FragmentLoadTask<Void, Void, Boolean> {

        private boolean isRunning;
        /**
         * Copy of the shown list, taken on the thread that creates the task; the loader extends it
         * in the background.
         */
        private final ArrayList<Record> loaded = new ArrayList<>(data);

        public boolean isRunning() {
            return isRunning;
        }

        public OnLoadingRequest() {
            super();
            // Marked running from creation, so isLoadingRun reports true even before the
            // background part starts; the flag is cleared only at the end of post-execute.
            isRunning = true;
        }

        @Override
        public boolean isAdded() {
            return HistoryFragmentRecycler.this.isAdded();
        }

        @Override
        protected Boolean doFragmentInBackground(Void... params) {
            synchronized (loadHistoryData) {
                return loadHistoryData.onLoadingRequest(loaded);
            }
        }

        @Override
        protected void onFragmentPostExecute(Boolean result) {
            super.onFragmentPostExecute(result);
            // The extended copy replaces the shown list's contents unless the user signed out
            // meanwhile; either way the adapter is refreshed with the loader's result.
            if (data != loaded && !singOuted) {
                data.clear();
                data.addAll(loaded);
            }
            refreshAdapter(result);
            isRunning = false;
        }
    }


    class CheckNewData extends FragmentLoadTask<String, Void, Integer> {

        /**
         * Reference to the list shown when the task was created. After loading, it tells whether
         * the page's data field has since been replaced.
         */
        private final ArrayList<Record> shown = data;
        private final ArrayList<Record> loaded = new ArrayList<>(shown);

        @Override
        public boolean isAdded() {
            return HistoryFragmentRecycler.this.isAdded();
        }

        /**
         * Left empty, so the check runs without showing the loading state.
         */
        @Override
        protected void onFragmentPreExecute() {

        }

        @Override
        protected Integer doFragmentInBackground(String... params) {
            Log.d(TAG, "doFragmentInBackground");
            synchronized (loadHistoryData) {
                // The loader adds new records to the copy and returns an integer that both
                // completion callbacks receive.
                return loadHistoryData.checkNewsRecords(loaded);
            }
        }

        @Override
        protected void onFragmentPostExecute(Integer result) {
            // A load that ran meanwhile replaced the shown list with newer rows; this older copy
            // is then dropped rather than written over them.
            if (data == shown && !singOuted) {
                data.clear();
                data.addAll(loaded);
            }
            // Both callbacks run even when the copy was dropped.
            onCheckDataComplete(result);
            onCheckDataRefresh(result);
        }
    }
}
