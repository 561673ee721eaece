/*
 * Binds call and chat history records into a RecyclerView of swipeable rows, followed by an
 * optional loading row that asks the hosting fragment for more data each time it is bound. The
 * fragment supplies the record list through notifyPhonelixDataChange and receives row clicks, long
 * clicks, action-button taps and read marks through its HistoryAdapterCallback. While a row is
 * bound, its name is refreshed from contacts and, for records with an email, its title view is
 * kept in a list; asynchronous name results arriving at onGetNameResult are written into those
 * views, and recycling a row removes its entries. A progress flag adds one extra position at the
 * end of the list and is switched by showPrograssBar and hideProgressBar.
 */
package cz.branelix.android.phonelix.main_fragment.history.recycler_adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.custom_view.adapters.PhonelixSwipeRecyclerViewAdapter;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.history.HistoryContactManager;
import cz.branelix.android.phonelix.main_fragment.history.LoadData;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public class HistoryRecycleAdapter extends PhonelixSwipeRecyclerViewAdapter<RecyclerView.ViewHolder> implements Record.GetAsynchNameTaskListener {
    private static final String TAG = "HistoryRecycleAdapter";
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; any other value
     * makes onCreateViewHolder throw.
     */
    private final int ITEM = 1, LOADING = 2;
    /**
     * The hosting fragment, cast in the constructor; it receives every click, read mark and
     * loading request from the rows.
     */
    public HistoryAdapterCallback listener;
    protected final Activity activity;
    protected final HistoryContactManager historyContactManager;
    /**
     * Backing list shared with the fragment through getData; getItemCount dereferences it, so it
     * must be set through notifyPhonelixDataChange before the RecyclerView asks for items.
     */
    protected ArrayList<Record> data;
    /**
     * When true, one loading row is appended after the last record, so the item count is the data
     * size plus one.
     */
    private boolean showPrograssBar;

    //cached textviews for fill text callback
    private final ArrayList<CachedViewHolder> cachedNamesTextViews = new ArrayList<>();

    /**
     * The fragment must implement HistoryAdapterCallback, otherwise the cast below throws
     * ClassCastException; the loading row starts shown.
     */
    public HistoryRecycleAdapter(final Fragment fragment, final Activity activity) {
        super(activity);
        historyContactManager = new HistoryContactManager(context);
        listener = (HistoryAdapterCallback) fragment;
        this.activity = activity;
        showPrograssBar = true;
    }

    public ArrayList<Record> getData() {
        return data;
    }

    /**
     * Force to notifyDataChange refresh listview but also refresh data
     *
     * @param data data to refresh.
     */
    public final void notifyPhonelixDataChange(ArrayList<Record> data) {
        // The list is replaced before the refresh so that the refreshed rows read the new data.
        this.data = data;
        notifyPhonelixDataChange();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final RecyclerView.ViewHolder holder;
        View view;
        if (viewType == ITEM) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_view_history, viewGroup, false);
            holder = new HistoryViewHolder(view);
        } else if (viewType == LOADING) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_view_progress, viewGroup, false);
            holder = new LoadingViewHolder(view);
        } else {
            // Reached only for a view type other than ITEM or LOADING, which getItemViewType never
            // returns.
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types    correctly");
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row, and only while the flag is set; for
        // example, with 5 records and the bar shown the count is 6, so position 5 is LOADING and
        // positions 0 to 4 are ITEM.
        return isProgressBarShowed(position) ? LOADING : ITEM;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder phonelixViewHolder = (HistoryViewHolder) holder;
            TextView txtTitle = phonelixViewHolder.txtTitle;

            // Every cached entry pointing at this row's title view is removed, so a late name
            // result for the old record is not written into the row after it is reused for another
            // record.
            Iterator<CachedViewHolder> iterator = cachedNamesTextViews.iterator();
            while (iterator.hasNext()) {
                final CachedViewHolder next = iterator.next();
                if (txtTitle == next.cachedTextView) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            // Rows are reused, so the online cloud is hidden first and shown again below only for
            // records that have an email.
            holder.imgCloud.setVisibility(View.GONE);
            setBackground(holder);

            final Record record = getData().get(position);

            getActualData(record, holder);

            holder.mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than taken from the bind, because
                    // the row may have moved since; a negative value means the holder is no longer
                    // bound, and the click is ignored.
                    final int adapterPosition = getAdapterPosition(holder);
                    if (adapterPosition >= 0) {
                        setRead(view);

                        // The read mark is drawn on the row before the fragment is told, so the
                        // change shows at once.
                        listener.setItemAsRead(getData(), adapterPosition);
                        listener.onItemClick(getData(), adapterPosition);
                    }
                }
            });

            holder.mainContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int adapterPosition = getAdapterPosition(holder);
                    if (adapterPosition < 0) {
                        // The long click is consumed even when ignored, so no regular click
                        // follows it.
                        return true;
                    }
                    final Record clickedRecord = getData().get(adapterPosition);
                    // Rows with a hidden number offer no long-click action.
                    if (!isNumberHidden(Record.getNumber(clickedRecord))) {
                        listener.onLongItemClick(getData(), adapterPosition);
                    }
                    return true;
                }
            });

            holder.imgChatOrCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = getAdapterPosition(holder);
                    if (adapterPosition >= 0) {
                        listener.startChatOrCall(getData(), adapterPosition);
                    }
                }
            });

            setImage(holder, record);

            String name = Record.getName(record);

            // A hidden number replaces the name with the hidden-number text, which also selects
            // the unknown-contact subtitle below.
            if (isNumberHidden(Record.getNumber(record))) {
                name = activity.getString(R.string.hidden_number);
            }

            // The subtitle shows the number only when a real name is present; if the name is just
            // the number or the hidden text, it shows the unknown-contact label instead.
            if (name.equals(Record.getNumber(record)) || name.equals(activity.getString(R.string.hidden_number))) {
                holder.txtSubTitle.setText(R.string.unknown_contact);
            } else {
                holder.txtSubTitle.setText(Record.getNumber(record));
            }

            holder.txtTitle.setText(name);
            // Only rows with an email are cached, because the key must match the value given to
            // onGetNameResult.
            cacheTitleTextView(record.getEmail(), holder.txtTitle);

            try {
                holder.txtTime.setText(PhonelixTime.getTime(activity, record.getTime()));
            } catch (ParseException e) {
                // An unparsable time leaves the time field empty instead of failing the bind.
                holder.txtTime.setText("");
            }

            // Only incoming records that are still unread are drawn bold with the unread marker;
            // every other record is reset to the read look, because the holder may still carry the
            // previous row's state.
            if (!record.isRead() && ChatRecord.isIncoming(record)) {
                setUnread(holder);
            } else {
                setRead(holder);
            }

            String number = Record.getNumber(record);
            if (record.getEmail() != null || Record.isEmail(number)) {
                // For chat records the subtitle view is passed too, so the online state can also
                // affect it; for call records null is passed.
                setOnlineCloud(holder, record, record instanceof ChatRecord);
            }

            if (record instanceof CallRecord) {
                CallRecord callRecord = (CallRecord) record;

                // Call rows offer a chat action, and chat rows below offer a phone action.
                holder.imgChatOrCall.setImageDrawable(ActivityCompat.getDrawable(activity, R.drawable.chat__buble_icon_view));
                holder.imgCallIcon.setVisibility(View.VISIBLE);

                holder.imgCallIcon.setImageDrawable(CallRecord.convertCallTypeToDrawable(activity, callRecord.getType()));

                // Grouped calls show a count and the call type text, with the last argument true
                // only above four calls; for example, 3 grouped calls pass false and 6 pass true.
                // A single call shows its duration instead.
                if (callRecord.getCallInStuck() > 1) {
                    holder.txtAction.setText(callRecord.getCallInStuck() + " " + CallRecord.convertCallTypeToString(activity, callRecord.getType(), callRecord.getCallInStuck() > 4));
                } else {
                    holder.txtAction.setText(PhonelixTime.convertToDuration(callRecord.getDuration()));
                }
            } else if (record instanceof ChatRecord) {
                holder.imgChatOrCall.setImageDrawable(ActivityCompat.getDrawable(activity, R.drawable.tab_icon_phone));
                holder.imgCallIcon.setVisibility(View.GONE);

                ChatRecord chatRecord = (ChatRecord) record;

                String body = chatRecord.getBody();
                if (body == null) {
                    // Chat records without a body show a text chosen by the record's type.
                    body = ChatRecord.getBody(activity, chatRecord.getType());
                }
                holder.txtAction.setText(body);
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(ActivityCompat.getColor(activity, R.color.phonelixBlue), PorterDuff.Mode.MULTIPLY);

            // Binding the loading row is what asks the fragment for the next page, so the request
            // is made each time that row comes on screen.
            listener.onLoadingRequest();
        }
    }

    /**
     * Cache text view, to be filled with data
     *
     * @param key            email the name is looked up for
     * @param cachedTextView text view to fill
     */
    private void cacheTitleTextView(String key, TextView cachedTextView) {
        // Records without an email are not cached, since no name result can be matched to them.
        if (key != null) {
            CachedViewHolder cachedTextViewClass = new CachedViewHolder(key, cachedTextView);
            cachedNamesTextViews.add(cachedTextViewClass);
        }
    }

    private void setOnlineCloud(HistoryViewHolder holder, Record record, boolean isChat) {
        setOnlineCloud(holder.imgCloud, isChat ? holder.txtSubTitle : null, record.getEmail());
    }

    /**
     * The avatar is set at once from the email and photo id; the contact query then runs on a new
     * thread started for each bind, so it does not block the UI thread.
     */
    private void setImage(RecyclerView.ViewHolder holder, final Record record) {
        setAvatar(holder, record.getEmail(), record.getPhotoID());

        //gets data for contact from phone, in new thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                String number = Record.getNumber(record);
                Cursor cursor = LoadData.getOtherContactInformationCursor(historyContactManager, record, number);
                LoadData.getOtherContactInformation(cursor, record);
            }
        }).start();
    }

    protected int getAdapterPosition(RecyclerView.ViewHolder holder) {
        // Kept as an overridable hook so subclasses can change how a click is mapped to a data
        // index.
        return holder.getAdapterPosition();
    }

    /**
     * Method that change graphical appearance and set bold
     *
     * @param phonelixViewHolder
     */
    private void setUnread(HistoryViewHolder phonelixViewHolder) {
        //change drawable
        phonelixViewHolder.imgShowed.setVisibility(View.VISIBLE);
        phonelixViewHolder.txtTitle.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Method that change graphical appearance and set normal font
     *
     * @param view view to found children
     */
    public void setRead(View view) {
        // A new holder is built only to look up the title and marker views inside the given view;
        // the given view must contain them.
        HistoryViewHolder historyViewHolder = new HistoryViewHolder(view);
        setRead(historyViewHolder);
    }

    private void setRead(HistoryViewHolder historyViewHolder) {
        //change drawable
        historyViewHolder.imgShowed.setVisibility(View.GONE);
        historyViewHolder.txtTitle.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public ImageView getImageViewFromHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof HistoryViewHolder ? ((HistoryViewHolder) holder).imgAvatar : null;
    }

    @Override
    public ImageView getCloudImageViewFromHolder(RecyclerView.ViewHolder holder) {
        return holder instanceof HistoryViewHolder ? ((HistoryViewHolder) holder).imgCloud : null;
    }

    @Override
    public int getImgAvatarSize() {
        // The dimension is returned in pixels as a float and truncated to an int by the cast.
        return (int) (context.getResources().getDimension(R.dimen.history_avatar));
    }

    /**
     * Set Background for item in list
     *
     * @param holder   {@link HistoryViewHolder} -> pass a holder to set background in items in viewHolder
     *                 because we have one background for each item
     */
    private void setBackground(HistoryViewHolder holder) {
        // View.setBackground exists only from Jelly Bean, so older devices keep the background
        // from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Drawable backgroundMainContent = ActivityCompat.getDrawable(activity, R.drawable.list_primary_dark_background_with_divider);
            holder.mainContent.setBackground(backgroundMainContent);

            final Drawable backgroundIcon = ActivityCompat.getDrawable(activity, R.drawable.list_history_option_background);
            holder.imgChatOrCall.setBackground(backgroundIcon);
        }
    }

    /**
     * Set Background for item in list, the last item without divider
     *
     * @param holder   {@link HistoryViewHolder} -> pass a holder to set background in items in viewHolder
     *                 because we have one background for each item
     * @param position position to modify
     * @deprecated
     */
    @Deprecated
    private void setBackground(HistoryViewHolder holder, int position) {
        // The last position counts the loading row when it is shown, so the divider-less style
        // then goes to the loading position and not to the last record.
        if (position != getItemCount() - 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Drawable backgroundMainContent = ActivityCompat.getDrawable(activity, R.drawable.list_primary_dark_background_with_divider);
                holder.mainContent.setBackground(backgroundMainContent);

                final Drawable backgroundIcon = ActivityCompat.getDrawable(activity, R.drawable.list_history_option_background);
                holder.imgChatOrCall.setBackground(backgroundIcon);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Drawable backgroundMainContent = ActivityCompat.getDrawable(activity, R.drawable.list_primary_dark_background);
                holder.mainContent.setBackground(backgroundMainContent);

                final Drawable backgroundIcon = ActivityCompat.getDrawable(activity, R.drawable.list_history_option_background_last_item);
                holder.imgChatOrCall.setBackground(backgroundIcon);
            }
        }
    }

    /**
     * Gets Actual data,
     * if user changed contact's
     * name or number, or other changed
     * data, call this method
     *
     * @param record {@link Record}
     */
    private void getActualData(Record record, HistoryViewHolder holder) {
        // The name lookup gets this adapter as its listener, so a result that arrives later
        // reaches onGetNameResult.
        try {
            String number = Record.getNumber(record);
            String name = Record.getName(context, number, this);

            String email = record.getEmail();

            // With an email the displayed name is derived from the email together with the contact
            // name.
            if (email != null) {
                name = PhonelixUser.generateUserName(context, email, name);
            }

            record.setName(name);
            holder.txtTitle.setText(name);
        } catch (IllegalStateException e) {
            // On IllegalStateException the record and title keep their previous name;
            // onBindViewHolder sets the title again afterwards.
            Log.i(TAG, "getActualData error", e);
        }
    }

    private boolean isYou(Record record) {
        return record.getEmail() != null && record.getEmail().equals(PhonelixAcountService.getUserEmail(context));
    }

    private boolean isNumberHidden(String number) {
        return Record.isNumberHidden(number);
    }

    public void hideProgressBar() {
        // The flag is cleared first, so getItemCount already excludes the bar and equals its old
        // index; for example, with 5 records the bar at position 5 is removed as position 5.
        if (showPrograssBar) {
            showPrograssBar = false;
            notifyItemRemoved(getItemCount());
        }
    }

    public void showPrograssBar() {
        if (!showPrograssBar) {
            // The flag is set first, so getItemCount minus one is the new bar's position, equal to
            // the data size.
            showPrograssBar = true;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public boolean isProgresBarVisible() {
        return showPrograssBar;
    }

    private boolean isProgressBarShowed(int position) {
        return position == getItemCount() - 1 && showPrograssBar;
    }

    @Override
    public int getItemCount() {
        return getData().size() + (showPrograssBar ? 1 : 0);
    }

    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.swipeLayout;
    }

    /**
     * Set name of the record at the given index in data
     *
     * @param name
     * @param flagIndex
     */
    private void setName(String name, int flagIndex) {
        Record record = getData().get(flagIndex);
        record.setName(name);
        // Writes the renamed record back at the same index.
        getData().set(flagIndex, record);
    }

    @Override
    public void onGetNameResult(String phoneOrEmail, String name) {
        for (CachedViewHolder cachedTextViewClass : cachedNamesTextViews) {
            // Every cached view whose key equals the looked-up email gets the name, so several
            // rows for the same email are all updated.
            if (cachedTextViewClass.key.equals(phoneOrEmail)) {
                cachedTextViewClass.cachedTextView.setText(name);
            }
        }
    }

    /**
     * ViewHolder for purpose of ProgressBar
     */
    public static class LoadingViewHolder extends ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * ViewHolder purpose is keep references on elements in list item
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        LinearLayout mainContent;
        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtTime;
        TextView txtAction;
        ImageView imgCallIcon;
        ImageView imgAvatar;
        ImageView imgCloud;
        ImageView imgChatOrCall;
        ImageView imgShowed;

        public HistoryViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            mainContent = (LinearLayout) view.findViewById(com.phonelix.android.R.id.main_content);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
            txtTime = (TextView) view.findViewById(R.id.txtInfo);
            txtAction = (TextView) view.findViewById(R.id.txtAction);
            imgCallIcon = (ImageView) view.findViewById(R.id.imgCallIcon);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            imgCloud = (ImageView) view.findViewById(R.id.imgOnlineStatus);
            imgChatOrCall = (ImageView) view.findViewById(R.id.imgChatOrCall);
            imgShowed = (ImageView) view.findViewById(R.id.imgShowed);
        }
    }

    /**
     * Links an email key to the title view that shows the name for it, used to match asynchronous
     * name results.
     */
    public static class CachedViewHolder {
        public TextView cachedTextView;
        public String key;

        public CachedViewHolder(String key, TextView holder) {
            cachedTextView = holder;
            this.key = key;
        }
    }

    /**
     * Plain holder with no fields of its own, used as the base of LoadingViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
