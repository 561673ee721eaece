/*
 * Hosts three history pages in a pager, with one icon above each page. Tapping an icon switches to
 * its page, or scrolls that page to the top when it is already shown, and page changes move the
 * icon highlight. When the pager settles, and the host reports position 0 as selected, the shown
 * page is told it was selected and message and call notifications are cleared. Each resume starts
 * a background server sync that ends the same way, and registers a broadcast receiver that is
 * unregistered on pause. New-message and contact-import broadcasts refresh the shown page.
 * Chat-sync completion reloads every page.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.custom_view.MainViewPager;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.main_fragment.FragmentLoadTask;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;

public class HistoryMainView extends PhonelixFragment implements HistoryMainViewComunicator {

    private static final String TAG = "HistoryMainView";
    private final String RESTORE_PAGER_VIEW_KEY = "restorePagerViewKey";
    /**
     * Static, so one value is shared by every instance; it starts false and is set only through
     * setHistoryFragmnetSelected.
     */
    private static boolean isHistoryFragmnetSelected; //false
    /**
     * Index of the page last reported by onPageSelected. It starts at 0, matching the first icon
     * highlighted in setPagerView, and is used to find the current page and to decide
     * scroll-to-top.
     */
    private int selectedFragment;
    private CallDatabase callDatabase;
    private ImageView imgLastActivityHistory;
    private ImageView imgCallHistory;
    private ImageView imgChatHistory;
    private MainViewPager historyPagerView;
    private HistoryPagerViewAdapter pagerViewAdapter;
    /**
     * New-message and contact-import actions post the refresh to the main looper. Chat-sync
     * completion calls loadingData on every page directly from onReceive.
     */
    private BroadcastReceiver newMsgListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.phonelix.android.ADD_NEW_MSG_NOTIFICATION")) {

               new Handler(Looper.getMainLooper()).post(new Runnable() { // only main thread
                    public void run() {
                        onRefreshCurrentFragmentSelected();
                    }
                });
            }else if(action.equals("cz.branelix.android.phonelix.chat.background.history.SYNCH_CHAT_HISTORY_COMPLETE")){
                synchChatHistoryComplete();
            }
            else if(action.equals("com.phonelix.android.PHONELIX_CONTACT_IMPORT_COMPLETE") || action.equals("cz.branelix.android.phonelix.LOCAL_CONTACT_IMPORT_COMPLETE"))
            {
                new Handler(Looper.getMainLooper()).post(new Runnable() { // only main thread
                    public void run() {
                        onRefreshCurrentFragmentSelected();
                    }
                });
            }
        }
    };
    /**
     * Called from each onResume and paired with the unregister in onPause, so the receiver is
     * registered only while the fragment is resumed.
     */
    private void setBroadCastListener()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.phonelix.android.ADD_NEW_MSG_NOTIFICATION");
        filter.addAction("cz.branelix.android.phonelix.chat.background.history.SYNCH_CHAT_HISTORY_COMPLETE");
        filter.addAction("com.phonelix.android.PHONELIX_CONTACT_IMPORT_COMPLETE");
        filter.addAction("cz.branelix.android.phonelix.LOCAL_CONTACT_IMPORT_COMPLETE");
        context.registerReceiver(newMsgListener, filter);
    }
    public static void setHistoryFragmnetSelected(boolean isHistoryFragmnetSelected) {
        HistoryMainView.isHistoryFragmnetSelected = isHistoryFragmnetSelected;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by the server-sync task to read the last sync time and run the sync.
        callDatabase = new CallDatabase(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        imgLastActivityHistory = (ImageView) v.findViewById(R.id.imgLastActivityHistory);
        imgCallHistory = (ImageView) v.findViewById(R.id.imgCallHistory);
        imgChatHistory = (ImageView) v.findViewById(R.id.imgChatHistory);
        historyPagerView = (MainViewPager) v.findViewById(R.id.historyPagerView);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPagerView();
        setClickListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager's own state under its key; onViewStateRestored hands it back to the
        // pager.
        outState.putParcelable(RESTORE_PAGER_VIEW_KEY, historyPagerView.onSaveInstanceState());
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is non-null only when the fragment is recreated, so a fresh start restores
        // nothing.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(RESTORE_PAGER_VIEW_KEY);
            historyPagerView.onRestoreInstanceState(parcelable);
            Log.i(TAG, "onViewStateRestored");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync starts before the receiver is registered, and a sync starts again on every
        // resume.
        startServerSynch();
        setBroadCastListener();

    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(newMsgListener);
    }

    /**
     * Each icon first checks whether its page is already shown. Example: with page 1 showing,
     * tapping the call icon scrolls page 1 to the top, and setCurrentItem(1) leaves the page
     * unchanged.
     */
    private void setClickListeners() {

        imgLastActivityHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkScrollToTop(0);
                setHistoryPagerViewPostion(0);
            }
        });

        imgCallHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkScrollToTop(1);
                setHistoryPagerViewPostion(1);
            }
        });

        imgChatHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkScrollToTop(2);
                setHistoryPagerViewPostion(2);
            }
        });
    }

    private void setHistoryPagerViewPostion(int pagerViewPostion) {
        historyPagerView.setCurrentItem(pagerViewPostion);
    }

    private void setPagerView() {
        // The pager starts on page 0, so the first icon is highlighted before any page change is
        // reported.
        imgLastActivityHistory.setSelected(true);
        pagerViewAdapter = new HistoryPagerViewAdapter(getChildFragmentManager(), this);
        historyPagerView.setAdapter(pagerViewAdapter);
        // With three pages, a limit of two keeps the other two pages' fragments alive whichever
        // page is shown.
        historyPagerView.setOffscreenPageLimit(2);
        historyPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before the icons change. All icons are cleared, then only the one for
                // the new position is highlighted; positions outside 0 to 2 leave none
                // highlighted.
                selectedFragment = position;

                resetAllSelection();

                switch (position) {

                    case 0:
                        onLastActivitySelected();
                        break;
                    case 1:
                        onCallHistorySelected();
                        break;
                    case 2:
                        onChatHistroySelected();
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the return to idle, when a swipe or jump has settled, triggers the
                // selected-page handling.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        onHistoryFragmentSelected();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                }
            }


            private void onLastActivitySelected() {
                imgLastActivityHistory.setSelected(true);
            }

            private void onCallHistorySelected() {
                imgCallHistory.setSelected(true);
            }

            private void onChatHistroySelected() {
                imgChatHistory.setSelected(true);
            }

            private void resetAllSelection() {
                imgLastActivityHistory.setSelected(false);
                imgCallHistory.setSelected(false);
                imgChatHistory.setSelected(false);
            }
        });
    }

    /**
     * Sign-out is forwarded to every page.
     */
    public void onSingOUt() {
        for (HistoryFragment historyFragment : pagerViewAdapter.getAllFragments()) {
            historyFragment.onSingOUt();
        }
    }

    public void onContactSynched() {
        for (HistoryFragment historyFragment : pagerViewAdapter.getAllFragments()) {
            historyFragment.onContactSynched();
        }
    }


    public void onHistoryFragmentSelected() {
        // Does nothing unless the host reports position 0 as its selected fragment. The current
        // page is told it was selected, with false, and notifications are cleared.
        if (fragmentComunicator.getSelectedFragmentPosition() == 0) {
            getCurrentFragment().onHistoryFragmentSelected(false);
            clearAllMsgAndCallNotification();
        }
    }

    private void clearAllMsgAndCallNotification() {
        new PhonelixNotificationManager(context).clearAllMsgAndCallNotification();
    }

    /**
     * Same guard as onHistoryFragmentSelected, but the current page refreshes its list instead.
     */
    private void onRefreshCurrentFragmentSelected() {
        if (fragmentComunicator.getSelectedFragmentPosition() == 0) {
            getCurrentFragment().onRefreshRecyclerView();
            clearAllMsgAndCallNotification();
        }
    }

    /**
     * Every page reloads as a first run, which shows each page's loading state.
     */
    private void synchChatHistoryComplete() {
        for(HistoryFragment historyFragment : pagerViewAdapter.getAllFragments()) {
            historyFragment.loadingData(true);
        }
    }

    private void scrollSelectedToTop() {
        getCurrentFragment().scrollToZero();
    }

    /**
     * Scrolls only when the tapped icon's index equals the page last selected.
     */
    private void checkScrollToTop(int indexToCheck) {
        if (indexToCheck == selectedFragment) {
            scrollSelectedToTop();
        }
    }

    private HistoryFragment getCurrentFragment() {
        return (HistoryFragment) pagerViewAdapter.getFragment(selectedFragment);
    }

    /**
     * execute() runs the sync on AsyncTask's default serial executor.
     */
    private void startServerSynch() {
            SynchWithServerTask task = new SynchWithServerTask();
            task.execute();
    }
    /**
     * The value is passed to setItemAsReadByID on every page, not only the shown one.
     */
    @Override
    public void onItemShow(int position) {

        for (HistoryFragment historyFragment : pagerViewAdapter.getAllFragments()) {
            historyFragment.setItemAsReadByID(position);
        }
    }

    class SynchWithServerTask extends FragmentLoadTask<Void, Void, Void> {

        @Override
        public boolean isAdded() {
            return HistoryMainView.this.isAdded();
        }

        @Override
        protected Void doFragmentInBackground(Void... params) {
            synchWithServer();
            return null;
        }

        private void synchWithServer() {

            // The sync window runs from the stored last-sync time up to now, both in milliseconds.
            long startSynch = callDatabase.getLastSynchWithIntenertRecord();
            long endSynch = System.currentTimeMillis();
            // Any failure is logged and swallowed, so post-execute still runs and the
            // selected-page handling follows.
            try {
                callDatabase.synchOnlineDatabWithDatabase(startSynch, endSynch);
            } catch (Exception e) {
                Log.i(TAG, "LoadLastHistoryData error", e);
            }

        }

        @Override
        protected void onFragmentPostExecute(Void result) {
            super.onFragmentPostExecute(result);
            // After the sync, the shown page is told it was selected, as when the pager settles.
            onHistoryFragmentSelected();
        }
    }
}
