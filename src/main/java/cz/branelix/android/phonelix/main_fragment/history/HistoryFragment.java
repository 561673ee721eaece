/*
 * Shows a list of call and chat history records in a RecyclerView, and turns taps and
 * option-dialog choices on a record into calls, chats, contact screens, clipboard copies or
 * shares. Subclasses do the loading: on a fresh view the base class asks them for a full load, and
 * after recreation it rebuilds the list from the saved Bundle instead. Subclasses report back
 * through loadComplete and onCheckDataRefresh, which fade between the progress bar, the list and
 * the no-data text. The shared list `data` is what the adapter is fed each time it is refreshed.
 * Between onResume and onPause the fragment listens for user-status changes and two broadcasts
 * that redraw or reload the list.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.ContactShare;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.superclass.ChoseNumberDialog;
import cz.branelix.android.phonelix.contacts.superclass.ChoseNumberListAdapter;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.main_fragment.history.option_dialog.OptionDialog;
import cz.branelix.android.phonelix.main_fragment.history.option_dialog.OptionDialogTypes;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryAdapterCallback;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteException;

/**
 * Subclasses supply the adapter through initAdapter and the paging logic through loadingData and
 * isLoadingRun; this class decides when those are called.
 */
public abstract class HistoryFragment<AdapterType extends HistoryRecycleAdapter> extends PhonelixFragment implements
        UserStatusChangeListeners,
        OptionDialog.OnOptionDialogItemSelected, HistoryAdapterCallback {
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    private final String TAG = getClass().getSimpleName();

    protected AdapterType adapter;
    protected LinearLayoutManager linearLayoutManager;
    protected CallDatabase callDatabase;
    protected MessageDatabase messageDatabase;
    protected RecyclerView recyclerView;
    protected HistoryContactManager historyContactManager;
    /**
     * Shared record list; the adapter only sees changes after notifyPhonelixDataChange(data), and
     * restoreState replaces this reference, so the adapter must be fed it again afterwards.
     */
    protected ArrayList<Record> data = new ArrayList<>();

    protected TextView txtNoData;
    protected ProgressBar loadingProgress;
    /**
     * Set by onSingOUt to stop canLoadNext from allowing more pages; cleared again in
     * onViewCreated.
     */
    protected boolean singOuted;
    /**
     * Becomes true after the first loadComplete call.
     */
    protected boolean firstDataLoaded;
    protected PhonelixContactsManager phonelixContactsManager;
    /**
     * Must be set before setItemAsRead runs, which calls it without a null check.
     */
    private HistoryMainViewComunicator historyMainComunicator;

    /**
     * CHAT_ROSTER_LOAD only redraws the rows already held, while SYNCH_HISTORY_COMPLETE asks the
     * subclass to reload through onRefreshRecyclerView. Registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD")) {
                refreshAdapter();
            } else if (intent.getAction().equals("cz.branelix.android.phonelix.SYNCH_HISTORY_COMPLETE")) {
                onRefreshRecyclerView();
            }
        }
    };
    /**
     * Last positive last-visible position seen by canLoadNext; scrollToZero reads it to decide
     * whether to jump before smooth scrolling.
     */
    private int lastVisiblePosition = 0;

    public void setHistoryMainComunicator(HistoryMainViewComunicator historyMainComunicator) {
        Log.d(TAG, "setHistoryMainComunicator: " + historyMainComunicator);
        this.historyMainComunicator = historyMainComunicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callDatabase = new CallDatabase(context);
        messageDatabase = new MessageDatabase(context);
        historyContactManager = new HistoryContactManager(context);
        phonelixContactsManager = new PhonelixContactsManager(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the recycler, the no-data text and the progress bar that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_loading_recycler_view_center_progres, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared so that a recreated view can page again after an earlier sign-out.
        singOuted = false;
        recyclerView = view.findViewById(com.phonelix.android.R.id.recyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);
        loadingProgress = view.findViewById(R.id.progressBar);
        // A first start does a full load; a recreated fragment tries to rebuild from the saved
        // state and falls back to a full load.
        if (savedInstanceState == null) {
            firtDataLoading();
        } else {
            restoreState(savedInstanceState);
        }
    }

    public abstract void initLoadData(Bundle savedInstanceState);

    public abstract boolean isLoadingRun();

    public abstract void loadingData(boolean firstFull);

    /**
     * Saves the list, the scroll position and whether the footer progress bar was showing, so
     * restoreState can rebuild the screen without loading again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (data != null) {
            outState.putParcelableArrayList("data", data);
            Log.d(TAG, "onSaveInstanceState putted size: " + data.size());
        }

        if (linearLayoutManager != null) {
            outState.putParcelable("listState", linearLayoutManager.onSaveInstanceState());
        }

        if (adapter != null) {
            outState.putBoolean("loadNext", adapter.isProgresBarVisible());
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Rebuilds only when the list is non-empty and a scroll state exists. For example, a Bundle
     * holding an empty list goes straight to firtDataLoading, as does one with no "listState".
     */
    private void restoreState(@NonNull Bundle savedInstanceState) {
        ArrayList<Record> data = savedInstanceState.getParcelableArrayList("data");
        Parcelable listState = savedInstanceState.getParcelable("listState");
        boolean loadNext = savedInstanceState.getBoolean("loadNext");
        Log.d(TAG, "restoreState data: " + data);
        Log.d(TAG, "restoreState listState: " + listState);
        if (data == null || data.size() == 0 || listState == null) {
            firtDataLoading();
            return;
        }

        this.data = data;
        // The new layout manager gets the saved scroll state before setRecyclerView attaches it,
        // so the first layout lands on the old position.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.onRestoreInstanceState(listState);
        // The subclass restores its own loading state before the adapter is built in
        // setRecyclerView.
        this.initLoadData(savedInstanceState);
        this.setUIloadingData(false);
        setRecyclerView(loadNext);
    }

    /**
     * A fresh layout manager means the first load starts at the top; loadingData(true) marks it as
     * the full first load.
     */
    private void firtDataLoading() {
        linearLayoutManager = new LinearLayoutManager(context);
        loadingData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are removed in onPause, so events missed while paused are covered by one
        // redraw on return.
        refreshAdapter();
        addAsListener();
    }

    private void addAsListener() {
        UserStatusChange.getInstance(context).addListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD");
        intentFilter.addAction("cz.branelix.android.phonelix.SYNCH_HISTORY_COMPLETE");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Mirrors addAsListener; unregisterReceiver throws for a receiver that is not registered,
        // so it relies on onResume having run first.
        UserStatusChange.getInstance(context).removeStatusChangeListeneres(this);
        context.unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * Status callbacks are posted to the UI thread before touching the adapter, which stays null
     * until a load has finished.
     */
    @Override
    @CallSuper
    public void onStatusChange(String invalidateCloud) {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.onInvalideCloud(invalidateCloud);
                }
            }
        });
    }

    @Override
    @CallSuper
    public void onStatusOffline() {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        });
    }

    /**
     * Only redraws the current rows; the boolean overload below also pushes `data` and sets the
     * footer.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public abstract void deleteAllLists();

    /**
     * Empty hook that subclasses may override.
     */
    public void onCheckDataComplete(int position) {

    }

    public abstract void onRefreshRecyclerView();

    /**
     * The position decides the action: -500000 clears every list and shows the no-data text; 0
     * with an empty list starts a non-first load; any positive value pushes `data` to the adapter.
     * A position of 1 scrolls up and animates one insert at the top, while 3, for example, redraws
     * everything. Other negative values, or 0 with records present, do nothing. Positive values
     * require the adapter to exist.
     */
    public void onCheckDataRefresh(int position) {
        if (position == -500000) {
            deleteAllLists();
            noData(true);
        } else if (position == 0 && data.size() == 0) {
            Log.d("HistoryOfLastActivity", "Naplnění nových dat");
            noData(false);
            loadingData(false);
        } else if (position > 0) {
            Log.d("HistoryOfLastActivity", "updateRecyclerView was called: insere");
            noData(false);
            adapter.notifyPhonelixDataChange(data);
            if (position == 1) {
                scrollToZero();
                adapter.notifyItemInserted(0);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by subclasses when a load ends: it hides the progress bar, builds the recycler if
     * asked, then shows the empty state or the list scrolled to the top. isScrolingDown keeps the
     * footer progress bar when more pages are expected.
     */
    public void loadComplete(boolean showRecyclerView, boolean isScrolingDown) {
        this.setUIloadingData(false);
        if (showRecyclerView) {
            setRecyclerView(isScrolingDown);
        }

        if (data.size() == 0) {
            noData(true);
        } else {
            noData(false);
            scrollToZero();
            refreshAdapter(isScrolingDown);
        }
        firstDataLoaded = true;
    }

    /**
     * The footer progress bar stays only while more records may follow; canLoadNext also reads it.
     */
    protected void refreshAdapter(boolean isScrolingDown) {
        adapter.notifyPhonelixDataChange(data);
        if (!isScrolingDown) {
            adapter.hideProgressBar();
        } else {
            adapter.showPrograssBar();
        }
    }

    /**
     * Swaps the list and the progress bar. Visibility is set at once and set again when the fade
     * ends. setListener replaces the listener on a view's animator, so when noData animates the
     * recycler afterwards, that later call decides its final visibility.
     */
    protected void setUIloadingData(final boolean loading) {
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        recyclerView.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(loading ? 0f : 1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
                    }
                });

        loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingProgress.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(loading ? 1f : 0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Same fade pattern as setUIloadingData, but between the list and the no-data text; both
     * methods animate the recycler, so the last caller wins.
     */
    public void noData(final boolean noData) {
        recyclerView.setVisibility(noData ? View.GONE : View.VISIBLE);
        recyclerView.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(noData ? 0f : 1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        recyclerView.setVisibility(noData ? View.GONE : View.VISIBLE);
                    }
                });

        txtNoData.setVisibility(noData ? View.VISIBLE : View.GONE);
        txtNoData.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(noData ? 1f : 0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        txtNoData.setVisibility(noData ? View.VISIBLE : View.GONE);
                    }
                });

    }

    /**
     * Must assign `adapter`; setRecyclerView dereferences it right after this call.
     */
    public abstract void initAdapter();

    protected void setRecyclerView(boolean loadNext) {
        // The list is made visible before the adapter is attached.
        noData(false);
        initAdapter();
        setRecyclerView(recyclerView, adapter, data, linearLayoutManager, loadNext);
    }

    /**
     * Pushes the data, sets 300 ms add and remove animations, and attaches the adapter and layout
     * manager. Each call adds another scroll listener that runs onLoadingRequest on every
     * scroll-state change. The footer progress bar is hidden only when no further page is
     * expected.
     */
    protected void setRecyclerView(RecyclerView recyclerView, HistoryRecycleAdapter adapter, ArrayList<Record> data, LinearLayoutManager linearLayoutManager, boolean loadNext) {
        adapter.notifyPhonelixDataChange(data);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300L);
        itemAnimator.setRemoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                onLoadingRequest();
            }
        });
        if (!loadNext) {
            adapter.hideProgressBar();
        }
    }

    /**
     * Call records start a call; any other record opens a chat.
     */
    @Override
    public void onItemClick(ArrayList<Record> data, int position) {
        Record record = data.get(position);
        if (record instanceof CallRecord) {
            onCallRequest(record);
        } else {
            startChat(data, position);
        }
    }

    @Override
    public void setItemAsRead(ArrayList<Record> data, int position) {
        Record record = data.get(position);
        record.setIsRead(true);
        int id = record.getId();
        setItemShowed(id);
        historyMainComunicator.onItemShow(id);
    }

    /**
     * Runs the database write off the main thread; an SQLiteException from the sqlcipher store is
     * only logged, so the record stays read in memory even if the write fails.
     */
    private void setItemShowed(final int id) {
        AsyncTask<Integer, Void, Void> booleanAsyncTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... integers) {
                int id = integers[0];
                try {
                    callDatabase.setItemShowed(id);
                } catch (SQLiteException e) {
                    Log.e(TAG, "runtime exception warring: " + e);
                }
                return null;
            }
        };
        booleanAsyncTask.execute(id);
    }

    /**
     * Changes only records that are still unread. It redraws just that row's view, and any
     * exception while doing so falls back to a full redraw. findViewByPosition returns null for
     * rows that are off screen.
     */
    public void setItemAsReadByID(int id) {
        int positionInData = getPositionInData(id);
        if (positionInData != -1) {
            Record record = data.get(positionInData);
            if (!record.isRead()) {
                record.setIsRead(true);
                data.set(positionInData, record);
                if (adapter != null && linearLayoutManager != null) {
                    try {
                        View viewByPosition = linearLayoutManager.findViewByPosition(positionInData);
                        adapter.setRead(viewByPosition);
                    } catch (Exception e) {
                        Log.e(TAG, "setItemAsReadByID error", e);
                        refreshAdapter();
                    }
                }
            }
        }
    }


    /**
     * Linear scan returning the first index with a matching id, or -1 when there is none.
     */
    private int getPositionInData(int id) {
        for (int i = 0; i < data.size(); i++) {
            Record record = data.get(i);
            if (record.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fragment itself receives the choice made in the dialog; the dialog is told whether the
     * contact is saved and which set of options to offer.
     */
    @Override
    public void onLongItemClick(ArrayList<Record> data, int position) {
        OptionDialog optionDialog = new OptionDialog();
        optionDialog.setData(data, this, position, Record.isContactSave(data.get(position)), getOptionDialogType(data.get(position)));
        optionDialog.show(getChildFragmentManager(), "OptionDialog");
    }

    /**
     * An email wins over the record class: a call record with an email gets the chat options, a
     * chat record without an email gets the SMS options, and everything else gets the call
     * options.
     */
    private OptionDialogTypes getOptionDialogType(Record record) {
        if (record.getEmail() != null) {
            return OptionDialogTypes.CHAT_TYPE;
        } else if (record instanceof ChatRecord) {
            return OptionDialogTypes.SMS_TYPE;
        } else {
            return OptionDialogTypes.CALL_TYPE;
        }
    }

    /**
     * Checks run in order: not online, then hidden number, then an email address, which needs a
     * phone number picked from the contact found by name with the flag set to true. Any other
     * address is called directly. If the lookup finds no numbers, the exception is only logged and
     * the user sees nothing.
     */
    protected void onCallRequest(Record record) {
        String adress = Record.getNumber(record);
        if (fragmentComunicator.getCurrentStatus() != OnlineStatus.ONLINE) {
            Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
        } else if (Record.isNumberHidden(adress)) {
            Toast.makeText(context, R.string.cant_call_on_this_number, Toast.LENGTH_LONG).show();
        } else if (Record.isEmail(adress)) {
            try {
                ArrayList<ContactInformation> contactInformations = getNumbersOrThrown(record.getName(), true);
                choseNumberDialog(record.getName(), record.getPhotoID(), contactInformations);
            } catch (Exception e) {
                Log.e(TAG, "onCallRequest", e);
            }
        } else {
            fragmentComunicator.startCall(record.getName(), adress, record.getPhotoID(), false);
        }
    }

    /**
     * "as_msg" set to false puts the chooser in call mode; picking an entry calls its data and
     * closes the dialog.
     */
    private void choseNumberDialog(final String name, final String photoID, final ArrayList<ContactInformation> contactInformations) {
        ChoseNumberDialog choseNumberDialog = new ChoseNumberDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("as_msg", false);
        choseNumberDialog.setArguments(bundle);

        choseNumberDialog.show(getFragmentManager(), "ChoseNumberDialogHistory", contactInformations, name, new ChoseNumberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String adress = contactInformations.get(position).getData();
                fragmentComunicator.startCall(name, adress, photoID, false);
                choseNumberDialog.dismiss();
            }
        });
    }

    @Override
    public void startChatOrCall(ArrayList<Record> data, int position) {
        Record record = data.get(position);
        if (record instanceof CallRecord) {
            String number = ((CallRecord) record).getNumber();
            if (Record.isNumberHidden(number)) {
                Toast.makeText(context, R.string.cant_send_msg_on_this_number, Toast.LENGTH_SHORT).show();
            } else {
                startChat(data, position);
            }
        } else {
            onCallRequest(record);
        }
    }

    /**
     * Chat records pass their address as both the address and the number, plus the thread id. Any
     * record that is not a ChatRecord is cast to CallRecord and opens a chat by email when it has
     * one, otherwise by number.
     */
    private void startChat(ArrayList<Record> data, int position) {
        Record record = data.get(position);
        if (record instanceof ChatRecord) {
            ChatRecord chatRecord = (ChatRecord) record;
            PhonelixEvents.startChat(parentActivity, chatRecord.getName(), chatRecord.getAdress(), chatRecord.getAdress(), chatRecord.getThread_id());
        } else {
            CallRecord callRecord = (CallRecord) record;
            if (callRecord.getEmail() != null) {
                PhonelixEvents.startChat(parentActivity, callRecord.getName(), callRecord.getEmail(), null);
            } else {
                PhonelixEvents.startChat(parentActivity, callRecord.getName(), null, callRecord.getNumber());
            }
        }
    }

    @Override
    public void onCallFromDialogOption(ArrayList<Record> data, int position) {
        setItemAsRead(data, position);
        onCallRequest(data.get(position));
    }

    @Override
    public void onShowContact(ArrayList<Record> data, final int position, boolean showHistory) {
        startContactDetaulActivty(data.get(position), showHistory);
    }


    /**
     * Opens the contact detail activity with data built from the record.
     */
    private void startContactDetaulActivty(Record record, boolean showHistory) {
        PhonelixDataTransfer phonelixDataTransfer = createPhonelixDataTransfer(record, showHistory);
        fragmentComunicator.startActivity(ActivityType.CONTACT_DETAIL_ACTIVITY, phonelixDataTransfer);
    }

    /**
     * Looks up the contact's entries by name; a failed lookup leaves an empty list. For a saved
     * contact the name and contact id are used. Otherwise the number becomes the name and a single
     * mobile-type entry is added for it, flagged as an email when it contains "@".
     */
    private PhonelixDataTransfer createPhonelixDataTransfer(Record record, boolean showHistory) {
        PhonelixDataTransfer phonelixDataTransfer = new PhonelixDataTransfer();
        ArrayList<ContactInformation> items = new ArrayList<>();
        try {
            items = getNumbersOrThrown(record.getName());
        } catch (Exception e) {
            Log.e("PhoneContacs", "ZeroNumber ", e);
        }
        boolean contactSave = Record.isContactSave(record);

        if (contactSave) {
            phonelixDataTransfer.setName(record.getName());
            try {
                phonelixDataTransfer.setContactId(getContactID(record));
            } catch (IllegalArgumentException e) {
                // a named record (a server call's name) whose number no contact holds has no contact id
                Log.d(TAG, "no contact holds " + Record.getNumber(record), e);
            }
        } else {
            phonelixDataTransfer.setName(Record.getNumber(record));
            ContactInformation contactInformation = new ContactInformation();
            contactInformation.setData(Record.getNumber(record));
            contactInformation.isEmail(contactInformation.getData().contains("@"));
            contactInformation.setType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            items.add(contactInformation);
        }

        phonelixDataTransfer.setContactInformations(items);
        phonelixDataTransfer.setPhotoID(record.getPhotoID());
        phonelixDataTransfer.setShowHistory(showHistory);
        phonelixDataTransfer.setAsContact(contactSave);
        return phonelixDataTransfer;
    }

    /**
     * A chat address containing "@" is looked up by email; every other record is looked up by its
     * number.
     */
    private String getContactID(Record record) {
        String contactID;
        if (record instanceof ChatRecord) {
            String adress = ((ChatRecord) record).getAdress();
            if (adress.contains("@")) {
                contactID = historyContactManager.getContactIDbyEmail(adress);
            } else {
                contactID = historyContactManager.getContactID(Record.getNumber(record));
            }
        } else {
            contactID = historyContactManager.getContactID(Record.getNumber(record));
        }
        return contactID;
    }

    /**
     * Same lookup with the flag set to false.
     */
    private ArrayList<ContactInformation> getNumbersOrThrown(String name) throws Exception {
        return getNumbersOrThrown(name, false);
    }

    /**
     * Takes the first row of the name lookup, builds its entries and sorts them with
     * ContactInformation.soft. An empty result throws, so every caller has to catch it.
     */
    private ArrayList<ContactInformation> getNumbersOrThrown(String name, boolean noOfline) throws Exception {
        Cursor nameCursor = historyContactManager.getContactByName(name);
        nameCursor.moveToFirst();
        ArrayList<ContactInformation> contactInformations = historyContactManager.getContactInformation(nameCursor, noOfline);
        ContactInformation.soft(contactInformations);
        if (contactInformations.size() == 0) {
            throw new Exception("Zero numbers");
        }

        return contactInformations;
    }

    /**
     * A null or empty number shows a toast instead of copying; otherwise it is copied as plain
     * text with the "PhonelixContact" label.
     */
    @Override
    public void copyNumber(ArrayList<Record> data, int position) {
        String data1 = Record.getNumber(data.get(position));
        if (data1 == null || data1.length() == 0) {
            Toast.makeText(context, R.string.cant_copy_hiden_number, Toast.LENGTH_LONG).show();
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("PhonelixContact", data1);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, R.string.value_was_been_saved, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * For a saved contact the text is the name followed by one number per line; a name N with
     * numbers A and B gives "N\nA\nB\n". If the lookup fails, only "N\n" is shared. An unsaved
     * record shares just its number.
     */
    @Override
    public void shareContact(ArrayList<Record> data, int position) {
        Record record = data.get(position);
        String contact;
        if (Record.isContactSave(record)) {
            contact = record.getName() + "\n";
            try {
                ArrayList<ContactInformation> numbersOrThrown = getNumbersOrThrown(record.getName());
                for (ContactInformation cI : numbersOrThrown) {
                    contact += cI.getData() + "\n";
                }
            } catch (Exception e) {
                Log.e("PhoneContacs", "ZeroNumber ", e);
            }

        } else {
            contact = Record.getNumber(record);
        }
        ContactShare.shaperContact(context, contact);
    }


    /**
     * findLastVisibleItemPosition returns -1 when there is no row and 0 at the top; only positive
     * values are stored, so the previous value is kept. With 20 items in the adapter, another page
     * may start once the last visible position reaches 18. It also needs no load running, the
     * footer progress bar showing and no sign-out.
     */
    protected boolean canLoadNext() {
        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition() > 0 ? linearLayoutManager.findLastVisibleItemPosition() : lastVisiblePosition;
        Log.d(TAG, "lastVisiblePosition: " + lastVisiblePosition);
        Log.d(TAG, "count: " + adapter.getItemCount());
        boolean progresNeeded = (lastVisiblePosition >= adapter.getItemCount() - 2);
        boolean loadingRun = isLoadingRun();
        boolean progresBarVisible = adapter.isProgresBarVisible();
        return progresNeeded && !loadingRun && progresBarVisible && !singOuted;
    }

    /**
     * Empties the shared list and blocks paging; the adapter must already exist.
     */
    public void onSingOUt() {
        data.clear();
        adapter.notifyDataSetChanged();
        singOuted = true;
    }

    public void onContactSynched() {
        refreshAdapter();
    }

    /**
     * Being selected scrolls to the top; being deselected asks the subclass to reload. Nothing
     * happens before the adapter exists.
     */
    public void onHistoryFragmentSelected(boolean selected) {
        Log.d(TAG, "onHistoryFragmentSelected in Fragment");
        if (adapter == null) {
            Log.w(TAG, "adapter is null");
        } else {
            if (selected) {
                scrollToZero();
            } else {
                Log.d(TAG, "pre onRefreshRecyclerView in Fragment");
                onRefreshRecyclerView();
            }
        }
    }

    /**
     * When the last known position is beyond 25, it first jumps to position 10 so the smooth
     * scroll stays short; for example, 40 jumps to 10 and then glides to 0. lastVisiblePosition
     * only changes in canLoadNext, so it can be older than the current scroll.
     */
    public void scrollToZero() {
        if (lastVisiblePosition > 25) {
            recyclerView.scrollToPosition(10);
        }
        recyclerView.smoothScrollToPosition(0);
    }
}
