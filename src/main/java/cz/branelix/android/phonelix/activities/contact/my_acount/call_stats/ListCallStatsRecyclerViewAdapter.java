/*
 * Binds each call of a fixed list to a row showing a direction icon, the number or a matching
 * contact name, a cloud badge for SIP numbers, the start time and the talking duration. Taps are
 * forwarded to the listener with the call at the row's current position. The list is held by
 * reference. The contact manager is created once per adapter and reused for every row.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.phonelix.callhistory.Call;

import java.util.List;

public class ListCallStatsRecyclerViewAdapter
        extends RecyclerView.Adapter<ListCallStatsRecyclerViewAdapter.CallStastListViewHolder>
{

    private final List<? extends Call> data;
    private final Context context;
    private final ListCallStatsOnItemClickListener listener;
    private final PhonelixContactsManager contacsManager;

    public ListCallStatsRecyclerViewAdapter(Context context,
                                            List<? extends Call> data,
                                            ListCallStatsOnItemClickListener listener)
    {
        this.context = context;
        this.data = data;
        this.listener = listener;
        contacsManager = new PhonelixContactsManager(context);
    }

    @Override
    public ListCallStatsRecyclerViewAdapter.CallStastListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.list_view_call_stats,parent,false);


        return new CallStastListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListCallStatsRecyclerViewAdapter.CallStastListViewHolder holder, int position)
    {

        Call call =  data.get(position);

        /*list background */
        if (position != getItemCount() - 1)
        {
            if (Build.VERSION.SDK_INT >= 16)
                holder.main_content.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.list_primary_dark_background_with_divider));
        }
        else if (Build.VERSION.SDK_INT >= 16)
            holder.main_content.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.list_primary_dark_background));

        /* item click Listener*/
        holder.main_content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads the position at click time rather than capturing the bound one, so a row
                // that has moved still reports the right call. NO_POSITION means the row is no
                // longer backed by data.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onItemClick(data.get(position));
            }
        });

        /* Call type icon */
        int convertedCallType = CallRecord.convertOnlineCallTypeToAndroidCallType(call);
        // The online call type is first mapped to an Android call type, which then selects the
        // drawable.
        holder.imgCallType.setImageDrawable(
                CallRecord.convertCallTypeToDrawable(context, convertedCallType));


        /* txtNumber and search in contact */
        String numner = CallRecord.getCallNumber(call);

        // A hidden number is replaced by the placeholder text before the contact lookup and the
        // SIP check, so both of those see the placeholder, not the raw value.
        if (Record.isNumberHidden(numner))
            numner =context.getString(R.string.hidden_number);

        String callerName = contacsManager.getContactNameByNumber(numner);

        boolean isSipNumber = Record.isNumberSip(numner);
        holder.imgCloud.setVisibility(isSipNumber ? View.VISIBLE : View.GONE);

        // An empty contact name means no match, so the number is shown instead.
        holder.txtNumber.setText(callerName.equals("") ? numner: callerName);

        long startTime = call.getCreated().getTime();

        holder.txtTime.setText(PhonelixTime.getStringDate(startTime));

        long duration = call.getTalkingDuration();

        // Only talking time is shown here; ringing time appears on the detail screen.
        holder.txtDuration.setText(PhonelixTime.convertToDuration((int)duration));
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public static class CallStastListViewHolder extends RecyclerView.ViewHolder
    {
        public View main_content;
        public ImageView imgCallType;
        public ImageView imgCloud;
        public TextView txtNumber;
        public TextView txtTime;
        public TextView txtDuration;


        public CallStastListViewHolder(View v)
        {
            super(v);
            main_content = v.findViewById(R.id.main_content);
            imgCallType = (ImageView) v.findViewById(R.id.imgCallType);
            imgCloud = (ImageView) v.findViewById(R.id.imgCloud);
            // The number text lives in the layout's txtSubTitle view.
            txtNumber = (TextView) v.findViewById(R.id.txtSubTitle);
            txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtDuration = (TextView) v.findViewById(R.id.txtDuration);
        }
    }

    /**
     * Implemented by ListCallStatsFragment, which opens the detail screen for the tapped call.
     */
    public interface ListCallStatsOnItemClickListener
    {
        void onItemClick(Call call);
    }
}
