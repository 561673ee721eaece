/*
 * Binds a list of contact entries, each a phone number or an email, to rows with icons, type,
 * value and price text. A subclass supplies the parent activity. Email rows show a free chat line
 * and start a user-status check that updates a cloud icon. Number rows show call security and a
 * price that depends on message mode and on whether the number is SIP. The adapter registers
 * itself with UserStatusChange and, when the tracked email's status changes or the user goes
 * offline, refreshes rows on the main thread. Taps report the row position to an optional
 * listener.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.databinding.ListViewContactPhonesNumberBinding;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;

public abstract class ChoseNumberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UserStatusChangeListeners {
    private final String TAG = "ChoseNumberListAdapter";
    private final PhonelixChatManager chatManager;
    private final OnItemClickListener listener;
    protected final Context context;
    protected final ArrayList<ContactInformation> contactInformations;
    protected final String name;
    private final boolean isSendMsgAdapter;
    /**
     * Email and position of the most recently bound non-imported email row; each setCloudImg call
     * overwrites both, so a status change refreshes only that row.
     */
    private String emailToInvalide;
    private int emailInListPosition = -1;

    /**
     * Message-mode constructor with no click listener, so tapping a row does nothing.
     */
    public ChoseNumberListAdapter(Context context, ArrayList<ContactInformation> contactInformations, String name) {
        this.context = context;
        chatManager = new PhonelixChatManager(context);
        this.contactInformations = contactInformations;
        this.name = name;
        isSendMsgAdapter = true;
        listener = null;
        // Called with the adapter's runtime class during construction, before any row registers
        // this adapter as a listener in setCloudImg.
        removeAsUserStatusListener();
    }

    public ChoseNumberListAdapter(Context context, ArrayList<ContactInformation> contactInformations, String name, boolean isSendMsgAdapter, OnItemClickListener listener) {
        this.context = context;
        chatManager = new PhonelixChatManager(context);
        this.contactInformations = contactInformations;
        this.name = name;
        this.isSendMsgAdapter = isSendMsgAdapter;
        this.listener = listener;
        removeAsUserStatusListener();
    }

    private void removeAsUserStatusListener() {
        UserStatusChange.getInstance(context).removeStatusChangeListeneres(getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = bindView(parent, R.drawable.list_primary_background_with_divider);
        return new DialogViewHolder(v);
    }

    protected View bindView(ViewGroup container, @DrawableRes int backgroundPrimaryColor) {
        ListViewContactPhonesNumberBinding binding = DataBindingUtil.inflate(
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.list_view_contact_phones_number, container, false);
        Drawable drawable = ContextCompat.getDrawable(context, backgroundPrimaryColor);
        // Density is looked up for each row so that the border is 1dp in pixels, for example 3 at
        // density 3.0.
        float scale = context.getResources().getDisplayMetrics().density;
        int pixSize = Math.round(1 * scale);
        binding.setBackgroundColor(new LayoutBackgroundColorSaver(drawable, pixSize));
        return binding.mainContent;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final DialogViewHolder holder = (DialogViewHolder) viewHolder;

        // Recycled views keep their earlier visibility, so every icon is hidden first and shown
        // again only by the branch that needs it.
        holder.imgCloud.setVisibility(View.GONE);
        holder.imgCall.setVisibility(View.GONE);
        holder.imgMsg.setVisibility(View.GONE);

        holder.mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time with getAdapterPosition, so it matches the
                // row's current place; the listener is null when the three-argument constructor
                // was used.
                if (listener != null)
                    listener.onItemClick(holder.getAdapterPosition());
            }
        });

        // The encryption label starts hidden and is shown again only by setEncription when a
        // protocol is known.
        holder.txtEncription.setVisibility(View.GONE);
        if (contactInformations.get(position).isEmail()) {
            holder.txtPrice.setText(R.string.free);
            holder.txtType.setText(R.string.chat);
            holder.txtValue.setText(name);
            setCloudImg(holder, position, contactInformations.get(position).getData());
        } else {
            // setEncription writes a price text first; the branch below overwrites it in message
            // mode or for non-SIP numbers, so only SIP numbers outside message mode keep the
            // free-call text.
            setEncription(holder, position);
            holder.imgCall.setVisibility(View.VISIBLE);

            String data = contactInformations.get(position).getData();

            if (isSendMsgAdapter)
                holder.txtPrice.setText(R.string.price_per_sms_shord);
            else if (!Record.isNumberSip(data))
                holder.txtPrice.setText(R.string.price_per_minute_shord);

            holder.txtValue.setText(data);
            holder.txtType.setText(ContactInformation.getTypeForNumber(context, contactInformations.get(position).getType()));

        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions.
        return position;
    }

    /**
     * Sets the call icon, encryption label and price from the entry's protocol, which
     * ChoseNumberDialog's LoadSecurityTask fills in and which may still be null.
     */
    protected void setEncription(DialogViewHolder holder, int position) {
        SecurityProtocol securityProtocol = contactInformations.get(position).getSecurityProtocol();
        Log.d(TAG, "position: " + position);
        Log.d(TAG, "setEncription: " + securityProtocol);
        if (securityProtocol != null) {
            holder.txtEncription.setVisibility(View.VISIBLE);
            Drawable drawable = PhonelixSecurityProtocol.getSecurityDrawable(context, securityProtocol);
            holder.imgCall.setImageDrawable(drawable);
            String protocolName = PhonelixSecurityProtocol.getSecurityName(context, securityProtocol);
            String text = protocolName;
            // An insecure protocol shows only its name; any other gets the security label in
            // front, as label + ": " + name.
            if (securityProtocol != SecurityProtocol.INSECURE)
                text = context.getString(R.string.secturity) + ": " + protocolName;
            holder.txtEncription.setText(text);
            holder.txtPrice.setText(context.getString(R.string.cryptedFreeAudioAndVideo));

        } else {
            // With no protocol known, the encryption label stays hidden and the call icon shows
            // the insecure drawable.
            holder.txtPrice.setText(context.getString(R.string.freeAudioAndVideo));
            Drawable drawable = PhonelixSecurityProtocol.getSecurityDrawable(context, SecurityProtocol.INSECURE);
            holder.imgCall.setImageDrawable(drawable);
        }

    }

    /**
     * Imported email entries keep the cloud icon hidden and start no status check.
     */
    protected void setCloudImg(DialogViewHolder holder, int position, String data) {
        // pokud se jedna importovany kontact, tak nemuszim checkovat zda je pouzivatel Phonelix
        if (!contactInformations.get(position).isImported()) {
            holder.imgCloud.setVisibility(View.VISIBLE);
            emailToInvalide = data;
            emailInListPosition = position;
            // Registers this adapter so that onStatusChange can refresh the tracked row when that
            // email's status changes.
            UserStatusChange.getInstance(context).addListener(this);

            // Uses the subclass's activity and is given the cloud icon to update; nothing further
            // happens on completion.
            new UserStatusTask(getParrentActivity(), data, holder.imgCloud, null) {
                @Override
                public void onComplete(ImageView cloudImg) {

                }
            }.start();
        }

    }

    @Override
    public void onStatusChange(String email) {
        // Ignores changes for any email other than the tracked one, and does nothing if no email
        // row has been bound.
        if (emailToInvalide != null && email.equals(emailToInvalide)) {
            if (emailInListPosition != -1) {
                // Posting to the main looper keeps the adapter notification on the UI thread,
                // whatever thread delivers the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(emailInListPosition);
                    }
                });
            }
        }
    }

    @Override
    public void onStatusOffline() {
        // Any offline notice refreshes every row, again posted to the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactInformations.size();
    }

    /**
     * Activity handed to UserStatusTask; the subclass in ChoseNumberDialog returns its host
     * activity.
     */
    public abstract Activity getParrentActivity();

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class DialogViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgMsg;
        public ImageView imgCloud;
        public ImageView imgCall;
        public TextView txtValue;
        public TextView txtType;
        public TextView txtPrice;
        public TextView txtEncription;
        public View mainContent;

        public DialogViewHolder(View view) {
            super(view);
            imgMsg = (ImageView) view.findViewById(R.id.imgMsg);
            imgCloud = (ImageView) view.findViewById(R.id.imgCloud);
            imgCall = (ImageView) view.findViewById(R.id.imgCall);
            txtValue = (TextView) view.findViewById(R.id.txtValue);
            txtType = (TextView) view.findViewById(R.id.txtAdressType);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtEncription = (TextView) view.findViewById(R.id.txtEncription);
            // The main_content id comes from the com.phonelix.android R class, not from this
            // package's R.
            mainContent = view.findViewById(com.phonelix.android.R.id.main_content);
        }
    }


}
