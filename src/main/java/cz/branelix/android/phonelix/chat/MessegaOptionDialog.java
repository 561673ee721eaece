/*
 * Shows a list of actions for one chat message and reports the chosen action to a callback.
 * setData must run before the dialog is created: it stores the callback and list position, picks
 * not-sent mode from the message status and computes which rows are enabled. onAttach loads both
 * row label arrays and keeps the context that onCreateView and the adapter use. Tapping an enabled
 * row maps the row index to a callback according to the mode and closes the dialog; disabled rows
 * do nothing.
 */
package cz.branelix.android.phonelix.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;

public class MessegaOptionDialog extends DialogFragment {

    private final static String TAG = "MessegaOptionDialog";
    private Context context;
    /**
     * Static, so shared by all instances and reloaded from resources on every attach.
     */
    private static String[] data;
    private OnMsgOptionDialogItemSelected listener;
    private int positionInList;
    private boolean isContactSave;
    /**
     * One flag per row in display order; always three entries, matching the three cases each
     * action switch handles.
     */
    private boolean[] activesItem;
    private static String[] notSendData;
    private boolean setNotSendAnable;
    private boolean isSMSrecord;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        data = context.getResources().getStringArray(R.array.message_option_data);
        notSendData = context.getResources().getStringArray(R.array.message_option_data_not_send);
    }

    public void setData(OnMsgOptionDialogItemSelected listener, int positionInList, ChatRecord chatRecord) {
        this.listener = listener;
        this.positionInList = positionInList;
        // The mode is computed first because the enabled flags depend on it.
        this.setNotSendAnable = setNotSendAnable(chatRecord);
        this.activesItem = getActiveItems(chatRecord, setNotSendAnable);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }

    private boolean[] getActiveItems(ChatRecord chatRecord, boolean notSendAnable) {
        return (notSendAnable) ? getActivesItemNotSend(chatRecord) : getActiveItems(chatRecord);

    }

    /**
     * Not-sent order is repeat send, copy, resend, matching onNotSendResultToListener; only copy
     * can be disabled. For a failed message with a null body the flags are {true, false, true}, so
     * row 1 is greyed out and ignores taps.
     */
    private boolean[] getActivesItemNotSend(ChatRecord chatRecord) {
        return new boolean[]{
                true,
                canBeCopyed(chatRecord.getBody()),
                true
        };
    }

    /**
     * Order is copy, resend, delete, matching cases 0, 1 and 2 of onSendResultToListener.
     */
    private boolean[] getActiveItems(ChatRecord chatRecord) {
        return new boolean[]{
                canBeCopyed(chatRecord.getBody()),
                true,
                true
        };
    }

    private boolean canBeCopyed(String body) {
        return body != null;
    }

    /**
     * True for a ChatRecord whose status is NOT_SENDED and for any Record that is not a
     * ChatRecord; false otherwise.
     */
    private boolean setNotSendAnable(Record record) {
        if (record instanceof ChatRecord) {
            ChatRecord chatRecord = (ChatRecord) record;
            return (chatRecord.getMessageStatus() == PhonelixMessageStatus.NOT_SENDED);
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(context);
        list.setDivider(new ColorDrawable(ContextCompat.getColor(context,R.color.phonelixBlue)));
        list.setDividerHeight(1);

        String[] itemData;
        // Not-sent mode shows the not-send labels, which have no delete entry; position 2 there
        // means resend.
        if (setNotSendAnable) {
            itemData = notSendData;
        } else {
            itemData = data;
        }

        list.setAdapter(new MsgOptionArrayAdapter(R.layout.list_view_option_dialog, itemData));
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItem is active: " + activesItem[position]);
                // Disabled rows still receive clicks because only their TextView is disabled, so
                // the flag is checked again here and the dialog stays open.
                if (activesItem[position]) {
                    Log.e(TAG, "onItem click: " + position);
                    onSendResultToListener(position, setNotSendAnable);
                    dismiss();
                }
            }
        });
        return list;
    }


    private void onSendResultToListener(int which, boolean setNotSendAnable) {
        if (setNotSendAnable) {
            onNotSendResultToListener(which);
        } else {
            onSendResultToListener(which);
        }
    }

    /**
     * Callbacks get positionInList from setData, not the tapped row index; indexes beyond 2 are
     * ignored.
     */
    private void onSendResultToListener(int which) {
        switch (which) {
            case 0: {
                listener.copyBody(positionInList);
                break;
            }
            case 1: {
                listener.resendItem(positionInList);
                break;
            }
            case 2: {
                listener.delete(positionInList);
                break;
            }
        }
    }

    private void onNotSendResultToListener(int which) {
        switch (which) {
            case 0: {
                listener.repeatSend(positionInList);
                break;
            }
            case 1: {
                listener.copyBody(positionInList);
                break;
            }
            case 2: {
                listener.resendItem(positionInList);
                break;
            }
        }
    }

    class MsgOptionArrayAdapter extends ArrayAdapter<String> {

        public MsgOptionArrayAdapter(int layoutRes, String[] data) {
            super(context, layoutRes, data);
        }


        /**
         * Inflates a row and disables its text when the row's flag is false, so rendering and
         * click handling read the same activesItem entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //inflate the layout XML
            View view = LayoutInflater.from(context).inflate(R.layout.list_view_option_dialog, parent, false);
            boolean isEnabled = activesItem[position];
            TextView txt = (TextView) view.findViewById(R.id.txtOptions);
            txt.setText(getItem(position));
            txt.setEnabled(isEnabled);

            return view;
        }
    }

    /**
     * Implemented by the host; each method receives the message's position in the host list.
     */
    public interface OnMsgOptionDialogItemSelected {
        void copyBody(int positionInList);

        void delete(int positionInList);

        void repeatSend(int positionInList);

        void resendItem(int positionInList);
    }

}
