/*
 * Shows contacts from a Cursor in a list and turns taps, long presses and swipes into a detail
 * screen, a call, a chat or a selection result. Subclasses run a ContactCursroLoadingTask, whose
 * onPostExecute passes the loaded cursor to setAdapter. setAdapter stores it in contactCursor and
 * builds or refreshes the adapter. Each action moves contactCursor to the touched row and reads
 * that contact's numbers through getNumbers, which picks the emergency, local or cloud source.
 * Status listeners and the roster broadcast are registered in onResume and removed in onPause, and
 * both refresh cloud indicators through the adapter.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactComunicator;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.LocalContactManager;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactCursorAdapter;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.main_fragment.concacts.ConcactSwipeAdapter;
import cz.branelix.android.phonelix.main_fragment.super_classes.SearchableFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Subclasses must implement showOptionDialog and must assign contactsFilter before getNumbers,
 * search or the filter toggle run. Implementing UserStatusChangeListeners lets UserStatusChange
 * deliver status events here.
 */
public abstract class ContactsFragment extends SearchableFragment implements UserStatusChangeListeners {

    private static final String TAG = "ContactsFragment";

    protected ListView concactListView;
    protected TextView txtNoData;
    protected ProgressBar progressBar;
    protected RelativeLayout contactView;
    /**
     * Set from the "isSelectedContact" argument in onAttach. When true, taps return a selection
     * and the list gets a plain adapter with no swipe actions.
     */
    protected boolean selectedContact;
    protected SharedPreferences preferences;
    protected LocalContactManager localContactManager;
    protected ContactFragmentListener contactFragmentListener;
    protected ChoseNumberDialog choseNumberDialog;
    protected String searchText = "";
    /**
     * Picks device contacts over cloud contacts. It changes the id column read, the manager that
     * supplies numbers, and the adapter flags.
     */
    protected boolean asLocalContacts;
    protected ContactsFilter contactsFilter;
    protected SelectContactComunicator selectContactComunicator;
    /**
     * Owned by the fragment: replaced in setAdapter, where the old one is closed, and closed in
     * onDestroy. Every action moves its row position, so reads must follow their own
     * moveToPosition.
     */
    protected Cursor contactCursor;
    private ContactCursorAdapter listAdapter;
    protected PhonelixContactsManager phonelixContactsManager;
    /**
     * Refreshes every cloud indicator when the roster-load broadcast arrives. It is registered in
     * addAsListener and unregistered in removeListeners, so it only fires between onResume and
     * onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD")) {
                invalideAllCloud();
            }
        }
    };

    public ContactCursorAdapter getListAdapter() {
        return listAdapter;
    }

    public void setContactFragmentListener(ContactFragmentListener contactFragmentListener) {
        this.contactFragmentListener = contactFragmentListener;
    }

    public void setSelectContactListener(SelectContactComunicator selectContactComunicator) {
        this.selectContactComunicator = selectContactComunicator;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both managers are created here, before any view exists, because getNumbers,
        // createListElementes and the email lookups depend on them.
        phonelixContactsManager = new PhonelixContactsManager(context);
        localContactManager = new LocalContactManager(context);
        // A missing key reads as false, but getArguments must not be null.
        selectedContact = getArguments().getBoolean("isSelectedContact");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before setView attaches listeners to concactListView.
        getView(view);
        setView();
    }

    /**
     * The layout, including one supplied by a subclass, must contain all four ids, since later
     * code uses these fields without null checks.
     */
    protected void getView(View view) {
        concactListView = (ListView) view.findViewById(R.id.contactList);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        contactView = (RelativeLayout) view.findViewById(R.id.contactView);
    }

    protected void setView() {
        concactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap returns the contact to selectContactComunicator;
                // otherwise it opens the detail screen.
                if (selectedContact) {
                    onItemSelected(position);
                } else {
                    onStartDetailActivity(view, position);
                }
            }
        });
        concactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionDialog(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    //select contact as activity
    protected void onItemSelected(int position) {
        // Only IllegalStateException from these cursor reads is caught and logged; in that case no
        // result is sent.
        try {
            contactCursor.moveToPosition(position);
            String id = contactCursor.getString(contactCursor.getColumnIndex("contact_id"));
            String name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
            String phtoId = contactCursor.getString(contactCursor.getColumnIndex("photo_id"));
            sendResultToContactComunicator(id, name, phtoId, position);

        } catch (IllegalStateException e) {
            Log.e(TAG, "onItemSelected error position: " + position, e);
        }
    }

    protected void onStartDetailActivity(View view, int position) {
        fragmentComunicator.hideKeyboard();

        View viewStart = view.findViewById(R.id.imgAvatar);
        final Pair<View, String> pair = new Pair<>(viewStart, this.getString(R.string.contactAnimIcon));

        // The shared-element pair is passed only from Lollipop on; older versions start the detail
        // screen without the avatar animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragmentComunicator.startActivity(ActivityType.CONTACT_DETAIL_ACTIVITY, getDataTransfare(position, false), pair);
        } else {
            fragmentComunicator.startActivity(ActivityType.CONTACT_DETAIL_ACTIVITY, getDataTransfare(position, false));
        }
    }

    //sending result after select contact as activity
    protected void sendResultToContactComunicator(String id, String name, String photoId, int position) {
        // getNumbers throws when the contact has no entries. The selection is still delivered
        // then, with the name and an empty list.
        try {
            selectContactComunicator.onContactSelected(name, getNumbers(position, false));
        } catch (Exception e) {
            selectContactComunicator.onContactSelected(name, new ArrayList<ContactInformation>());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addAsListener();
    }

    /**
     * Registers both the status listener and the broadcast receiver. Each call must be matched by
     * removeListeners, or the receiver is registered again on the next resume.
     */
    protected void addAsListener() {
        UserStatusChange.getInstance(context).addListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Listeners are removed before the superclass pause, so no status event reaches a paused
        // fragment.
        removeListeners();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the cursor that setAdapter left open; the fragment is its last owner.
        if (contactCursor != null && !contactCursor.isClosed()) {
            contactCursor.close();
        }
        super.onDestroy();
    }

    protected void removeListeners() {
        UserStatusChange.getInstance(context).removeStatusChangeListeneres(this);
        context.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStatusChange(final String emailFrom) {
        // The work is posted to the UI thread because invalideCloud changes list views, whichever
        // thread reports the change.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalideCloud(emailFrom);
            }
        });
    }

    @Override
    public void onStatusOffline() {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalideAllCloud();
            }
        });
    }

    protected void showProgressBar(boolean isShow) {
        // The progress bar and the contact area are always set to opposite visibility.
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        contactView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    }

    //search

    @Override
    public void onSearchText(String searchText) {
        // Stores the query where list building can read it, then has the filter's listener rebuild
        // the list.
        this.searchText = searchText;
        ((ContactsFilter)contactsFilter).listener.initListView();
    }

    //TRANSFARE
    protected PhonelixDataTransfer getDataTransfare(int position, boolean forCall) {
        // Builds the extras for the detail screen. If no numbers are found, the failure is logged
        // and the list stays empty. The other fields are still filled from the row, because
        // getNumbers moves the cursor before it can throw.
        PhonelixDataTransfer dataTransfer = new PhonelixDataTransfer();
        ArrayList<ContactInformation> contactInformations = new ArrayList<>();
        try {
            contactInformations = getNumbers(position, forCall);
        } catch (Exception e) {
            Log.i("PhoneContacs", "ZeroNumber ", e);
        }
        // Device-contact cursors key rows by "_id"; cloud cursors use "contact_id".
        String contactID = asLocalContacts?"_id":"contact_id";
        dataTransfer.setContactId(contactCursor.getString(contactCursor.getColumnIndex(contactID)));
        dataTransfer.setName(contactCursor.getString(contactCursor.getColumnIndex("display_name")));
        dataTransfer.setContactInformations(contactInformations);
        dataTransfer.setPhotoID(contactCursor.getString(contactCursor.getColumnIndex("photo_id")));
        dataTransfer.setAsContact(true);
        dataTransfer.setLocalContact(asLocalContacts);
        return dataTransfer;
    }

    @Override
    public void showContactFilter() {
        // Toggles the filter panel, showing it when hidden and hiding it when shown.
        boolean isShow = !contactsFilter.isFilteretLayoutShowed;
        contactsFilter.showContactFilter(isShow);
    }

    protected abstract void showOptionDialog(int position);

    /**
     * There are three cases. A null cursor is ignored and no view changes. An empty cursor is
     * closed and the no-data text is shown, while the old cursor and adapter stay in place. A
     * non-empty cursor replaces contactCursor. For example, a first load of 10 rows creates the
     * adapter, and a later search with 3 rows only swaps the cursor into it.
     */
    protected void setAdapter(Cursor cursor) {
        if (cursor != null) {
            // All views are hidden first, so only the ones chosen below become visible.
            txtNoData.setVisibility(View.INVISIBLE);
            contactView.setVisibility(View.INVISIBLE);
            concactListView.setVisibility(View.INVISIBLE);
            if (cursor.getCount() == 0) {
                cursor.close();
                txtNoData.setVisibility(View.VISIBLE);
                contactView.setVisibility(View.VISIBLE);
            } else {
                contactView.setVisibility(View.VISIBLE);
                concactListView.setVisibility(View.VISIBLE);
                // The previous cursor is closed here, and the fragment takes ownership of the new
                // one.
                if (contactCursor != null && !contactCursor.isClosed()) {
                    contactCursor.close();
                }
                contactCursor = cursor;
                // The first non-empty load creates the adapter. In selection mode it is set
                // directly; otherwise it is wrapped in the swipe adapter with per-row names and a
                // scroll listener.
                if (listAdapter == null) {
                    listAdapter = createContactCursorAdapter();
                    if (selectedContact) {
                        concactListView.setAdapter(listAdapter);
                    } else {
                        inicSwipeView(concactListView, listAdapter, createListElementes());
                        setOnScrollListenere();
                    }
                } else {
                    // Later loads swap the cursor into the existing adapter and rebuild the
                    // fast-scroll index. This path requires concactListView to be a
                    // ContactListView and throws IllegalStateException otherwise.
                    listAdapter.changeCursor(cursor);
                    if (concactListView instanceof ContactListView) {
                        ((ContactListView) concactListView).invalideFastScroll(listAdapter);
                    } else {
                        throw new IllegalStateException("ContactListView is bad instance: " + concactListView.toString());
                    }
                }
            }
        }
    }

    /**
     * Builds one label per adapter row for the swipe adapter. A row with a null display_name takes
     * the data of its first cloud contact entry, so that lookup must return at least one entry. It
     * leaves the cursor on the last row.
     */
    private ArrayList<String> createListElementes() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            contactCursor.moveToPosition(i);
            list.add(contactCursor.getString(contactCursor.getColumnIndex("display_name")));
            if(list.get(i) == null) {
                list.set(i, phonelixContactsManager.getContactInformation(contactCursor, true).get(0).getData());
            } }
        return list;
    }

    //swipe
    protected ContactCursorAdapter createContactCursorAdapter() {
        // Built over the current contactCursor, so setAdapter assigns the cursor before calling
        // this.
        return new ContactCursorAdapter(context, contactCursor, true,selectedContact, asLocalContacts);
    }

    protected void setOnScrollListenere() {
        // Idle reports onScrollEnd, and finger scrolling reports onScrollStart. Fling state is
        // ignored, and the listener may be absent.
        concactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // is not scrolling
                        if (contactFragmentListener != null) {
                            contactFragmentListener.onScrollEnd();
                        }
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL: // touch and scrolling
                        if (contactFragmentListener != null) {
                            contactFragmentListener.onScrollStart();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    protected void inicSwipeView(ListView listView, BaseAdapter adapter, List<String> names) {
        ConcactSwipeAdapter mAdapter = new ConcactSwipeAdapter(context, adapter, names);
        setSwipeLayout(mAdapter, listView);
    }

    protected void setSwipeLayout(final SwipeActionAdapter mAdapter, ListView listView) {
        // Rows keep fixed backgrounds. Far swipes begin at 0.3 and normal swipes at 0.1 of the row
        // width.
        mAdapter.setFixedBackgrounds(true).setFarSwipeFraction(0.3f).setNormalSwipeFraction(0.1f).setListView(listView);
        listView.setAdapter(mAdapter);
        // A left swipe reveals the call background, and a right swipe reveals the chat background.
        mAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.swipe_layout_call_only)
                .addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.swipe_layout_chat);
        mAdapter.setSwipeActionListener(new SwipeActionAdapter.SwipeActionListener() {
            @Override
            public boolean hasActions(int position, SwipeDirection direction) {
                // Delegates to the overridable hasActions, so subclasses can disable swipes row by
                // row.
                return ContactsFragment.this.hasActions(position);
            }

            @Override
            public boolean shouldDismiss(int position, SwipeDirection direction) {
                // Swiped rows are never removed from the list.
                return false;
            }

            @Override
            public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
                // positionList and directionList are parallel arrays, one entry per swiped row.
                for (int i = 0; i < positionList.length; i++) {
                    SwipeDirection direction = directionList[i];
                    int position = positionList[i];
                    if (contactCursor != null) {
                        contactCursor.moveToPosition(position);
                    }
                    try {
                        // The far cases have no break and fall through. Far or normal right both
                        // start a chat, and far or normal left both start a voice call, never a
                        // video call.
                        switch (direction) {
                            case DIRECTION_FAR_RIGHT:
                                Log.d("Swipe", "LeftFar");
                            case DIRECTION_NORMAL_RIGHT:
                                Log.d("Swipe", "LeftNormal");
                                onStartChat(position);
                                break;
                            case DIRECTION_FAR_LEFT:
                                Log.d("Swipe", "RightFar");
                            case DIRECTION_NORMAL_LEFT:
                                Log.d("Swipe", "RightNormal");
                                onStartCall(position, false);
                                break;
                        }
                    } catch (UnsupportedOperationException e) {
                        Log.i("ContactsMainView", "zero number ", e);
                        Toast.makeText(context, R.string.unavailable_at_the_moment, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.i("ContactsMainView", "zero number ", e);
                        Toast.makeText(context, R.string.contact_does_not_have_any_numbers, Toast.LENGTH_LONG).show();
                    }
                    // Redraws the list so the swiped row returns to its resting state.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected boolean hasActions(int position) {
        // By default every row has swipe actions.
        return true;
    }

    /**
     * Entries are passed through ContactInformation.soft, then SIP numbers that are not emails are
     * dropped. A single email or a single non-SIP number opens the chat directly. Any other count,
     * including zero after the removal, opens the chooser. For example, one mobile plus one email
     * gives two entries, so the dialog opens.
     */
    protected void onStartChat(int position) {
        ArrayList<ContactInformation> emailAndMobil = getNumbers(position, false);
        ContactInformation.soft(emailAndMobil);
        deleteSipNumbers(emailAndMobil);
        if (emailAndMobil.size() == 1 && emailAndMobil.get(0).isEmail()) {
            PhonelixEvents.startChat(parentActivity, contactCursor, emailAndMobil.get(0).getData(), null);
        } else if (emailAndMobil.size() == 1) {
            if (Record.isNumberSip(emailAndMobil.get(0).getData())) {
                Toast.makeText(context, R.string.cant_send_messeges_on_inter_numbers, Toast.LENGTH_LONG).show();
            } else {
                PhonelixEvents.startChat(parentActivity, contactCursor, null, emailAndMobil.get(0).getData());
            }
        } else {
            choseNumberDialog(emailAndMobil, false, position, false);
        }
    }

    /**
     * Requests all entries (getAll true), so a contact without any throws before the status check.
     * Calls need ONLINE status. Exactly one entry dials directly; more entries open the chooser.
     */
    protected void onStartCall(int position, final boolean startAsVideoCall) {
        final ArrayList<ContactInformation> numbers;
        numbers = getNumbers(position, true);
        ContactInformation.soft(numbers);
        if(fragmentComunicator.getCurrentStatus() != OnlineStatus.ONLINE) {
            Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
        } else if (numbers.size() == 1) {
            fragmentComunicator.startCall(contactCursor, numbers.get(0).getData(), startAsVideoCall);
        } else {
            choseNumberDialog(numbers, true, position, startAsVideoCall);
        }
    }

    /**
     * Replaces any open chooser. The "as_msg" argument tells the dialog whether it is for
     * messaging.
     */
    public void choseNumberDialog(final ArrayList<ContactInformation> numbers, final boolean startAsCall, final int cursorPostion, final boolean startAsVideoCall) {
        contactCursor.moveToPosition(cursorPostion);

        String contactPhone = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("as_msg", !startAsCall);

        if(choseNumberDialog != null) {
            choseNumberDialog.dismiss();
        }
        choseNumberDialog = new ChoseNumberDialog();
        choseNumberDialog.setArguments(savedInstanceState);

        choseNumberDialog.show(getFragmentManager(), "ChoseNumberDialogContacts", numbers, contactPhone, new ChoseNumberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The cursor is repositioned because other actions may have moved it while the
                // dialog was open, and startCall and startChat read the current row.
                contactCursor.moveToPosition(cursorPostion);
                if (startAsCall) {
                    fragmentComunicator.startCall(contactCursor, numbers.get(position).getData(), startAsVideoCall);
                } else {
                    // For chats, entries flagged as email are passed in the email slot and all
                    // others in the number slot.
                    if (!numbers.get(position).isEmail()) {
                        PhonelixEvents.startChat(parentActivity, contactCursor, null, numbers.get(position).getData());
                    } else {
                        PhonelixEvents.startChat(parentActivity, contactCursor, numbers.get(position).getData(), null);
                    }
                }
                choseNumberDialog.dismiss();
            }
        });
    }

    protected void invalideAllCloud() {
        // Status events can arrive before the first load creates the adapter, so a null adapter is
        // skipped.
        if (listAdapter != null) {
            listAdapter.invalideAllCloud();
        }
    }

    protected void invalideCloud(String email) {
        if (listAdapter != null) {
            listAdapter.invalideCloud(email);
        }
    }

    /**
     * Subclasses supply doInBackground, which returns the cursor. The progress bar appears only on
     * the first load, when contactCursor is still null, so reloads keep the current list visible.
     * The result goes through setAdapter. isRunning is true from onPreExecute until the result is
     * applied.
     */
    public abstract class ContactCursroLoadingTask extends AsyncTask<Void, Void, Cursor> {
        private boolean isRunning;

        protected ContactCursroLoadingTask() {
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            super.onPreExecute();
            if (contactCursor == null) {
                showProgressBar(true);
            }
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            showProgressBar(false);
            setAdapter(cursor);
            isRunning = false;
        }
    }

    /**
     * Edits the list in place through its iterator. Entries that Record.isNumberSip accepts are
     * removed unless they are flagged as email.
     */
    protected void deleteSipNumbers(ArrayList<ContactInformation> numbers) {
        Iterator<ContactInformation> iterator = numbers.iterator();
        while (iterator.hasNext()) {
            ContactInformation contactInformation = iterator.next();
            if (Record.isNumberSip(contactInformation.getData()) && !contactInformation.isEmail()) {
                iterator.remove();
            }
        }
    }

    @SneakyThrows
    protected ArrayList<ContactInformation> getNumbers(int position, boolean getAll) {
        ArrayList<ContactInformation> contactInformations = new ArrayList<>();
        contactCursor.moveToPosition(position);
        if (contactsFilter.isEmergencyChecked()) {
            ContactInformation contactInformation = new ContactInformation();
            contactInformation.setType(2);
            contactInformation.setData(contactCursor.getString(contactCursor.getColumnIndex("data1")));
            contactInformation.isEmail(true);
            contactInformations.add(contactInformation);
        } else if (asLocalContacts) {
            contactInformations = localContactManager.getContactInformation(contactCursor);
        } else {
            contactInformations = phonelixContactsManager.getContactInformation(contactCursor, getAll);
        }
        if (contactInformations.size() == 0) {
            throw new Exception("Zero numbers");
        }
        return contactInformations;
    }

    protected String getEmail(int position) {
        // Always reads the "contact_id" column, so it expects a cloud-style cursor.
        contactCursor.moveToPosition(position);
        String contactID = contactCursor.getString(contactCursor.getColumnIndex("contact_id"));
        return phonelixContactsManager.getEmailByID(contactID);
    }

    protected Cursor getEmerengcyContactList() {
        return phonelixContactsManager.getEmeregiContacts();
    }

}
