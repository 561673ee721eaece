/*
 * Dialog listing actions for one history record, which passes the tapped action to a listener. The
 * caller must call setData before the dialog is created; otherwise onCreate dismisses it. The item
 * texts come from four string arrays loaded on attach. One array is picked by dialog type and by
 * whether the contact is saved. A tap is mapped to a listener method by position, using a separate
 * mapping for unsaved contacts.
 */
package cz.branelix.android.phonelix.main_fragment.history.option_dialog;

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

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.Record;

import java.util.ArrayList;

public class OptionDialog extends DialogFragment {
    /**
     * Static, so these arrays are shared by every instance and reloaded from resources on each
     * attach.
     */
    private static String[] data;
    private static String[] dataForUnsaveContact;

    private static String[] dataSMS;
    private static String[] dataForUnsaveContactSMS;

    private Context context;
    private OnOptionDialogItemSelected listener;
    private ArrayList<Record> currentData;
    private int positionInList;
    private boolean isContactSave;
    private OptionDialogTypes dialogTypes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        data = getResources().getStringArray(R.array.history_data);
        dataForUnsaveContact = getResources().getStringArray(R.array.history_dataForUnsaveContact);
        dataSMS = getResources().getStringArray(R.array.history_dataSMS);
        dataForUnsaveContactSMS = getResources().getStringArray(R.array.history_dataForUnsaveContactSMS);
    }

    /**
     * Keeps the list reference and index; the listener later receives exactly these.
     */
    public void setData(ArrayList<Record> data, OnOptionDialogItemSelected listener, int positionInList, boolean isContactSAve, OptionDialogTypes dialogTypes) {
        this.currentData = data;
        this.listener = listener;
        this.positionInList = positionInList;
        this.isContactSave = isContactSAve;
        this.dialogTypes = dialogTypes;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code with a one-pixel blue divider, using the context stored in
        // onAttach.
        ListView list = new ListView(context);
        list.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.phonelixBlue)));
        list.setDividerHeight(1);
        list.setAdapter(getAdapter(dialogTypes));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Chooses the same saved or unsaved branch that getAdapter used, so positions line
                // up with the shown texts.
                if (!isContactSave) {
                    onSendResultToListenerUnSaveContact(position);

                } else {
                    onSendResultToListener(position);
                }
                // Dismisses after every tap, even for positions that match no case.
                OptionDialog.this.dismiss();

            }
        });
        return list;
    }

    private ArrayAdapter<String> getAdapter( OptionDialogTypes dialogTypes) {
        ArrayAdapter<String> adapter;

        // Only SMS_TYPE gets the SMS arrays; CALL_TYPE, CHAT_TYPE and null all use the general
        // ones.
        if (dialogTypes == OptionDialogTypes.SMS_TYPE) {
            if(isContactSave){
                adapter = new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions, dataSMS);
            } else {
                adapter = new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions, dataForUnsaveContactSMS);
            }
         } else {
            if(isContactSave){
                adapter = new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions, data);
            } else {
                adapter = new ArrayAdapter<>(context, R.layout.list_view_option_dialog, R.id.txtOptions, dataForUnsaveContact);
            }
        }



        return adapter;
    }

    /**
     * Unsaved contact: 0 shows the contact for adding, 1 copies the number, 2 shares. Any other
     * position does nothing, so the resource array order must match.
     */
    private void onSendResultToListenerUnSaveContact(int position) {
        switch (position) {
            case 0:
                listener.onShowContact(currentData, positionInList, true);
                break;
            case 1:
                listener.copyNumber(currentData, positionInList);
                break;
            case 2:
                listener.shareContact(currentData, positionInList);
                break;
        }
    }

    /**
     * Saved contact: 0 calls, 1 shows, 2 shows for adding, 3 copies, 4 shares. For example,
     * tapping row 2 calls onShowContact with isItForAdd true.
     */
    private void onSendResultToListener(int position) {
        switch (position) {
            case 0:
                listener.onCallFromDialogOption(currentData, positionInList);
                break;
            case 1:
                listener.onShowContact(currentData, positionInList, false);
                break;
            case 2:
                listener.onShowContact(currentData, positionInList, true);
                break;
            case 3:
                listener.copyNumber(currentData, positionInList);
                break;

            case 4:
                listener.shareContact(currentData, positionInList);
                break;
        }
    }

    /**
     * Every method receives the list and position passed to setData.
     */
    public interface OnOptionDialogItemSelected {
        void onCallFromDialogOption(ArrayList<Record> originalData, int position);

        void onShowContact(ArrayList<Record> originalData, int position, boolean isItForAdd);

        void copyNumber(ArrayList<Record> originalData, int position);

        void shareContact(ArrayList<Record> originalData, int position);
    }
}
