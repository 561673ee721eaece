/*
 * Shows the call history of one contact in a list that is loaded from the call database on a
 * background task. The query covers all of the contact's non-email entries when the host reports a
 * contact list and at least one number exists. Otherwise it queries by the contact name. The
 * cursor goes to the inner adapter, which reads rows on demand and owns the cursor until
 * onDestroyView closes it. Deleted rows are not requeried: removedPositions and itemsRemoved hide
 * them, so every cursor read goes through toDataPosition.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * {@link ContactHistoryFragment} is fragment which shown contact calling history
 */
public class ContactHistoryFragment extends Fragment {

    private Context context;
    private Activity parentActivty;
    private ContactDetailComunicator comunicator;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private CallDatabase callDatabase;

    /**
     * The host activity must implement ContactDetailComunicator, or the cast throws
     * ClassCastException; the database helper is created here so it exists before onViewCreated
     * starts the load.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivty = activity;
        this.context = activity;
        comunicator = (ContactDetailComunicator) activity;
        this.callDatabase = new CallDatabase(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading_recycler_view, container, false);
        recyclerView = (RecyclerView) v.findViewById(com.phonelix.android.R.id.recyclerView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor the adapter owns; when the load returned nothing no adapter was set,
        // and onPostExecute has already closed an empty cursor.
        if (recyclerView.getAdapter() != null) ((ContactHistoryList) recyclerView.getAdapter()).data.close();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getData();
    }

    /**
     * This method set up recycler view.
     */
    private void setRecyclerView(Cursor data) {
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(new ContactHistoryList(context, data));
    }

    /**
     * Contact name from the communicator, used as the query key when the number list is not used.
     */
    private String name;
    /**
     * Row count of the loaded cursor, set on the background thread; deleteRecord uses it with
     * itemsRemoved to size the rebind range.
     */
    private int dataCount;

    /**
     * This method load data from database
     */
    private void getData() {
        name = this.comunicator.getName();
        // Built on the calling thread before the task starts, so the background query only reads a
        // finished list.
        final ArrayList<String> numbers = creatNnumbersList();

        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner shows and the list hides until the query returns.
                onProgressVisible(true);
            }

            @Override
            protected Cursor doInBackground(Void... params) {
                // Null until one of the queries below runs.
                Cursor data = null;

                //if is name as list get all data for number
                if (comunicator.isAsContactList() && numbers.size() > 0) {
                    data = callDatabase.getDataForNumbers(numbers);
                } else {
                    data = callDatabase.getDataForNumber(name);
                }
                // When the query yields null, dataCount keeps its previous value.
                if (data != null) dataCount = data.getCount();
                return data;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                onProgressVisible(false);
                // A null or empty result leaves the list visible with no adapter; an empty cursor
                // is closed here because no adapter will take ownership of it.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) cursor.close();
                    return;//TODO dispaly error
                }
                setRecyclerView(cursor);
            }

            private void onProgressVisible(boolean show) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }

    /**
     * This method create array list with numbers
     *
     * @return array of numbers registrated for this contact
     */
    private ArrayList<String> creatNnumbersList() {
        ArrayList<String> numbers = new ArrayList<>();
        // Every entry that is not an email counts as a number; two phones and one email give a
        // list of two numbers.
        for (ContactInformation info : comunicator.getContactInformation()) {
            if (!info.isEmail()) {
                numbers.add(info.getData());
            }
        }
        return numbers;
    }

    /**
     * Rows deleted since the load; getItemCount subtracts this from the cursor count.
     */
    private int itemsRemoved;
    /**
     * Cursor rows already deleted, kept sorted so toDataPosition can walk them in ascending order.
     */
    private final TreeSet<Integer> removedPositions = new TreeSet<>();

    /**
     * Maps a visible position to a cursor row by stepping past each deleted row at or before the
     * running result. Example: deleted rows {1,3} and adapter position 2: row 1 is at most 2,
     * giving 3; row 3 is at most 3, giving 4. So cursor row 4 is read, the third of the rows still
     * shown (0, 2, 4).
     */
    private int toDataPosition(int adapterPosition) {
        int dataPosition = adapterPosition;
        for (int removed : removedPositions) {
            if (removed <= dataPosition) dataPosition++;
        }
        return dataPosition;
    }

    /**
     * Deletes the record from the database and hides its row without requerying; the arguments
     * match what the long-click handler passes to the communicator's deleteRecordRequest.
     */
    public void deleteRecord(int recordID, int adapterPosition) {
        callDatabase.deleteItem(recordID);
        // The position is converted before it joins the set, because the mapping depends on the
        // rows deleted so far.
        removedPositions.add(toDataPosition(adapterPosition));

        recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
        recyclerView.getAdapter().notifyItemRangeChanged(adapterPosition, dataCount - itemsRemoved);

        // Incremented after notifying, so the range above uses the count from before this
        // deletion.
        itemsRemoved++;
    }

    /**
     * This Class is custom RecyclerView adapter.
     * Display data which user had communicate with him.
     * A long click on an item requests deletion of that record.
     */
    class ContactHistoryList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final Cursor data;

        public ContactHistoryList(Context context, Cursor data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_view_contact_detail_history, parent, false);
            return new ContactHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Rows are read skipping the cursor rows that were already deleted.
            int dataPosition = toDataPosition(position);

            // position is an adapter position; the cursor moves to the mapped row, never to
            // position directly.
            data.moveToPosition(dataPosition);
            long date = data.getLong(data.getColumnIndex("date"));
            String number = data.getString(data.getColumnIndex("number"));
            // remove +
            if(!callDatabase.isSycnch()) {
                // When callDatabase.isSycnch() is false the first character of the stored number
                // is dropped, so the number must be non-empty here.
                number = number.substring(1);
            }
            final Integer type = data.getInt(data.getColumnIndex("type"));
            final Integer durationTime = data.getInt(data.getColumnIndex("duration"));
            final ContactHistoryViewHolder holdr = (ContactHistoryViewHolder) holder;


            // On API 16 and below no background is set here and the layout's own background stays.
            if (dataPosition != getItemCount() - 1 && Build.VERSION.SDK_INT > 16) {
                // draw divider line for no last item
                holdr.mainContent.setBackground(ContextCompat.getDrawable(context, R.drawable.list_primary_dark_background_with_divider));
            } else if (Build.VERSION.SDK_INT > 16) {
                // draw main background for last item
                holdr.mainContent.setBackground(ContextCompat.getDrawable(context, R.drawable.list_primary_dark_background));
            }
            holdr.mainContent.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    boolean handled = false;
                    // The position is read again at click time because deletions since binding may
                    // have shifted it; NO_POSITION, returned while the holder has no valid
                    // position, leaves the click unhandled.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && data.moveToPosition(toDataPosition(position))) {
                        // The row's _id is what gets passed on as the record id.
                        final int id = data.getInt(data.getColumnIndex("_id"));
                        comunicator.deleteRecordRequest(id, position);
                        handled = true;
                    }
                    return handled;
                }
            });

            // On a ParseException only a debug log is written and the date text is not set.
            try {
                holdr.txtDate.setText(PhonelixTime.getTime(context, date));
            } catch (ParseException e) {
                Log.d("ContacHistoryFragment", "converTime " + date + " to PhonelixTime ", e);
            }
            holdr.txtNumber.setText(number);
            holdr.txtCallType.setText(CallRecord.convertCallTypeToString(context, type));
            holdr.imgCallType.setImageDrawable(CallRecord.convertCallTypeToDrawable(context, type));
            holdr.txtDuration.setText(PhonelixTime.convertToDuration(durationTime));

        }

        @Override
        public long getItemId(int position) {
            return position;//ToDo doesnt work
        }

        @Override
        public int getItemCount() {
            // Visible rows are the cursor rows minus those deleted; 10 loaded and 2 deleted give
            // 8.
            return data.getCount() - itemsRemoved;
        }

        /**
         * Looks up the row's views once per inflated layout so binding does not repeat the
         * lookups.
         */
        class ContactHistoryViewHolder extends RecyclerView.ViewHolder {
            public TextView txtDate;
            public TextView txtNumber;
            public ImageView imgCallType;
            public TextView txtCallType;
            public TextView txtDuration;
            public View mainContent;

            public ContactHistoryViewHolder(View itemView) {
                super(itemView);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtNumber = (TextView) itemView.findViewById(R.id.txtSubTitle);
                imgCallType = (ImageView) itemView.findViewById(R.id.imgCallIcon);
                txtCallType = (TextView) itemView.findViewById(R.id.txtAdressType);
                txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
                mainContent = itemView.findViewById(com.phonelix.android.R.id.main_content);
            }
        }
    }
}
