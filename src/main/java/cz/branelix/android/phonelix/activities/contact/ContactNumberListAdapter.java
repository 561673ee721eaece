/*
 * Binds a contact's numbers and e-mail addresses into rows with call, chat and SMS actions. For an
 * emergency contact, every row is shown as a phone with only a call button. Otherwise an e-mail
 * row offers a free chat and a cloud icon, while a number row shows its security protocol, a call
 * button and, for non-SIP numbers, prices and an SMS button. Click handlers read the holder's
 * adapter position when clicked and return on NO_POSITION. The activity used to open chats comes
 * from getParrentActivity.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.superclass.ChoseNumberListAdapter;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;

/**
 * ContactNumberFragment creates this as an anonymous subclass whose getParrentActivity returns the
 * fragment's host activity.
 */
public abstract class ContactNumberListAdapter extends ChoseNumberListAdapter {

    private final ContactDetailComunicator comunicator;

    public ContactNumberListAdapter(Context context, ArrayList<ContactInformation> contactInformations, String name, ContactDetailComunicator comunicator) {
        super(context, contactInformations, name);
        this.comunicator = comunicator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the background with a divider.
        View v = bindView(parent, R.drawable.list_primary_dark_background_with_divider);
        return new DialogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DialogViewHolder holdr = (DialogViewHolder) holder;
        // Holders are recycled, so every optional view is hidden and the price cleared before the
        // branches below show what this row needs.
        holdr.imgCloud.setVisibility(View.GONE);
        holdr.imgCall.setVisibility(View.GONE);
        holdr.imgMsg.setVisibility(View.GONE);
        holdr.txtEncription.setVisibility(View.GONE);
        holdr.txtPrice.setText("");

        // This branch does not check the entry type; every entry's data is shown as a phone
        // number.
        if (comunicator.isEmergencyContact()) {
            holdr.txtType.setText(R.string.phone);
            holdr.txtValue.setText(getItem(position));
            holdr.imgCall.setVisibility(View.VISIBLE);
            holdr.imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A call starts only while the communicator reports online; otherwise a long
                    // toast is shown.
                    if (comunicator.isOnline()) {
                        //start call
                        String number = getItem(holder.getAdapterPosition());
                        comunicator.startCall(number);
                    } else {
                        //display message
                        Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            if (contactInformations.get(position).isEmail()) {
                final String item = getItem(holder.getAdapterPosition());
                holdr.txtPrice.setText(context.getString(R.string.free));
                holdr.txtType.setText(R.string.chat);
                holdr.txtValue.setText(item);
                holdr.imgMsg.setVisibility(View.VISIBLE);
                final ContactInformation information = contactInformations.get(position);

                holdr.mainContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChat(holder.getAdapterPosition());
                    }
                });
                holdr.imgMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChat(holder.getAdapterPosition());
                    }
                });
                // Entries of type PHONELIX_CONTACT get the fixed cloud icon; for other types
                // setCloudImg decides.
                if (information.getContactType() == PhonelixContactType.PHONELIX_CONTACT) {
                    holdr.imgCloud.setVisibility(View.VISIBLE);
                    holdr.imgCloud.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.cloud_not_friend));
                } else {
                    setCloudImg(holdr, position, information.getData());
                }
            } else {
                final String item = getItem(position);
                // display encryption
                setEncription(holdr, position);
                holdr.txtValue.setText(item);
                holdr.txtType.setText(contactInformations.get(position).getType(context));

                holdr.imgCall.setVisibility(View.VISIBLE);

                holdr.mainContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCall(holder.getAdapterPosition());
                    }
                });
                holdr.imgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCall(holder.getAdapterPosition());
                    }
                });

                // non-SIP numbers show the price and the SMS option
                String number = getItem(position);
                // SIP numbers get no price text and no SMS button.
                if (!Record.isNumberSip(number)) {
                    holdr.txtPrice.setText(context.getString(R.string.price_per_minute_shord) + " a " + context.getString(R.string.price_per_sms_shord));

                    holdr.imgMsg.setVisibility(View.VISIBLE);
                    holdr.imgMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSmsChat(holder.getAdapterPosition());
                        }
                    });
                }

            }
        }
    }

    @Override
    protected void setEncription(DialogViewHolder holder, int position) {
        // The label and its click handler are set only when the entry has a protocol; otherwise
        // what the superclass set stays.
        super.setEncription(holder, position);

        SecurityProtocol protocol = contactInformations.get(position).getSecurityProtocol();
        if (protocol != null) {
            final String sccuritySTR = PhonelixSecurityProtocol.getSecurityName(context, protocol);
            holder.txtEncription.setText(sccuritySTR);
            holder.txtEncription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onEncryptionClick(position);
                    }
                }
            });
        }
    }

    private void onEncryptionClick(int position) {
        // Shows the protocol's display name in a short toast.
        final SecurityProtocol securityProtocol = contactInformations.get(position).getSecurityProtocol();
        String sccuritySTR = PhonelixSecurityProtocol.getSecurityName(context, securityProtocol);
        String message = context.getString(R.string.secturity) + ": " + sccuritySTR;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method starts a chat with the e-mail on the given position.
     */
    private void startChat(int positon) {
        if (positon == RecyclerView.NO_POSITION) {
            return;
        }
        // The e-mail goes first and the phone number stays null; startSmsChat passes the number
        // the other way round.
        startChat(getItem(positon), null);
    }

    private void startSmsChat(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        startChat(null, getItem(position));
    }

    private void startChat(@Nullable String email, @Nullable String phoneNumber) {
        // The activity comes from the subclass, which ContactNumberFragment supplies as its host.
        Activity act = getParrentActivity();
        PhonelixEvents.startChat(act, name, email, phoneNumber);
    }

    /**
     * This method start call to number by given position
     */
    private void startCall(int postion) {
        if (postion == RecyclerView.NO_POSITION) {
            return;
        }
        // Same online check as the emergency call button.
        if (comunicator.isOnline()) {
            //start call
            String number = getItem(postion);
            comunicator.startCall(number);
        } else {
            //display message
            Toast.makeText(context, R.string.you_cant_call_now, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method return String on cuurent position
     */
    private String getItem(int position) {
        // Each row's value is the entry's data string, either a number or an address.
        return contactInformations.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;//ToDo doesnt work
    }

    @Override
    public int getItemCount() {
        // One row per entry.
        return contactInformations.size();
    }
}
