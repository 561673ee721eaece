/*
 * Binds a list of PhonelixCall objects to call rows, each with a name, status text, signal icon,
 * avatar and hang-up button. The status text and signal icon views are kept in two maps next to
 * the call they show, so updateView can refresh just those views when call state changes, with no
 * rebind. onViewRecycled removes a view's entries once it leaves the screen. Row clicks go to
 * OnCallRecyclerListener and hang-up clicks go to the CallServiceCommunicator.
 */
package cz.branelix.android.phonelix.call.fragments.calls;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.background.CallServiceCommunicator;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recycler view for show all calls
 */

public class CallRecyclerAdapter extends RecyclerView.Adapter<CallRecyclerAdapter.Holder> {
    private final String TAG = getClass().getSimpleName();
    private final Context context;
    /**
     * Held by reference, not copied; whoever owns the list changes it and sends the matching
     * notify call.
     */
    private final ArrayList<PhonelixCall> data;
    private final CallServiceCommunicator comunicator;
    /**
     * The only view type: getItemViewType is not overridden and its default of 0 matches, so every
     * row takes the CALL branch.
     */
    private static final int CALL = 0;
    private final OnCallRecyclerListener listener;
    /**
     * Keyed by view: a recycled view rebound to another call replaces its old entry, so each view
     * refreshes at most one call.
     */
    private HashMap<TextView, PhonelixCall> textMaps = new HashMap<>();
    private HashMap<ImageView, PhonelixCall> signalMaps = new HashMap<>();


    public CallRecyclerAdapter(Context context, ArrayList<PhonelixCall> data, CallServiceCommunicator comunicator, OnCallRecyclerListener listener) {
        this.context = context;
        this.data = data;
        this.comunicator = comunicator;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_view_call, parent, false);
        Holder holder;
        // Always a CallHolder, which the cast in onBindViewHolder depends on.
        holder = new CallHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        final PhonelixCall phonelixCall = data.get(position);


        // set background if it is last list view
        if (position == getItemCount() - 1 && Build.VERSION.SDK_INT >= 16) {
            // Example: with three calls, position 2 gets the last-item background and positions 0
            // and 1 get the normal one. Below API 16 no background is set, since
            // View.setBackground needs that level.
            holder.mainContent.setBackground(ContextCompat.getDrawable(context, R.drawable.calls_item_layout_background_last_item));
        } else {
            if (Build.VERSION.SDK_INT >= 16)
                holder.mainContent.setBackground(ContextCompat.getDrawable(context, R.drawable.calls_item_layout_background));
        }

        // set contact image
        ImageView avatar = holder.avatar;
        PhonelixPictureManager.setContactImage(avatar, context, phonelixCall.getPhotoID());

        switch (getItemViewType(position)) {
            case CALL:
                CallHolder callHolder = (CallHolder) holder;
                // Set again on every bind, because a recycled view still carries the selected
                // state of its previous call.
                setSelected(holder, phonelixCall.isSelected());
                setMainConcentOnClickListener(this.data.get(position), holder);

                callHolder.txtName.setText(CallService.getNumber(phonelixCall));
                bindTxtInfo(callHolder.txtInfo, phonelixCall);
                bindSignalInfo(callHolder.imgSignal, phonelixCall);

                callHolder.hangUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at click time rather than captured at bind time, so a row that has
                        // moved still hangs up the call it shows now. NO_POSITION, as during a
                        // pending removal, is ignored.
                        int adapterPosition = holder.getAdapterPosition();

                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            comunicator.hangUp(data.get(adapterPosition));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onViewRecycled(Holder holder) {
        super.onViewRecycled(holder);
        // Removes both views from the maps, so updateView stops writing into a row that no longer
        // shows a call.
        if (holder instanceof CallHolder) {
            CallHolder callHolder = (CallHolder) holder;
            removeTxtInfo(callHolder.txtInfo);
            removeSignalInfo(callHolder.imgSignal);
        }
    }

    protected void setSelected(Holder holder, boolean isSelected) {
        holder.mainContent.setSelected(isSelected);
    }

    protected void setMainConcentOnClickListener(final PhonelixCall call, final Holder holder) {
        holder.mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // Outside select mode the row is marked and its position reported. In select
                    // mode the click flips the view's selected state and copies it onto the call
                    // captured at bind time.
                    if (!listener.isInSelecMode()) {
                        v.setSelected(true);
                        listener.onListItemClickListener(adapterPosition);

                    } else {
                        boolean isSelected = !v.isSelected();
                        v.setSelected(isSelected);
                        call.setSelected(v.isSelected());
                    }
                    // Rebinds every row, so each row's selected state is set again from its call's
                    // own flag.
                    notifyDataSetChanged();
                }

            }
        });
    }

    private void bindTxtInfo(TextView textView, PhonelixCall call) {
        setTxtInfo(textView, call);
        textMaps.put(textView, call);
    }

    private void setTxtInfo(TextView textView, PhonelixCall call) {
        textView.setText(CallService.callInformation(context, call));
    }

    private void removeTxtInfo(TextView textView) {
        textMaps.remove(textView);
    }

    private void bindSignalInfo(ImageView imageView, PhonelixCall call) {
        setImgSignal(imageView, call);
        signalMaps.put(imageView, call);
    }

    private void setImgSignal(ImageView imageView, PhonelixCall call) {
        imageView.setImageDrawable(CallService.getDrawableSignalPicture(context, call.getLinphoneCall()));
    }

    private void removeSignalInfo(ImageView imageView) {
        signalMaps.remove(imageView);
    }

    /**
     * Recomputes text and icon from CallService for each view still in the maps, which holds only
     * bound rows because recycled views were removed.
     */
    public void updateView() {
        for (TextView textView : textMaps.keySet()) {
            setTxtInfo(textView, textMaps.get(textView));
        }

        for (ImageView imageView : signalMaps.keySet()) {
            setImgSignal(imageView, signalMaps.get(imageView));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CallHolder extends Holder {
        public ImageView hangUp;
        public TextView txtInfo;

        public CallHolder(View convertView) {
            super(convertView);
            hangUp = (ImageView) convertView.findViewById(R.id.imgHangUp);
            txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);

        }


    }

    public class Holder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView imgSignal;
        public TextView txtName;
        public LinearLayout mainContent;

        public Holder(View convertView) {
            super(convertView);
            avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            imgSignal = (ImageView) convertView.findViewById(R.id.imgCallSignal);
            txtName = (TextView) convertView.findViewById(R.id.txtTitle);
            mainContent = (LinearLayout) convertView.findViewById(com.phonelix.android.R.id.main_content);
        }
    }
}
