/*
 * Shows a list of photo options as a dialog fragment and reports the tapped option to a listener
 * supplied through setData. The options come from a string-array resource read in onAttach, and
 * each row's position picks the listener method: 0 delete, 1 camera, 2 gallery. When
 * showDeletePhoto is false the adapter disables row 0 so the delete callback cannot fire. setData
 * must be called before the fragment is created, or onCreate finds no listener and dismisses the
 * dialog.
 */
package cz.branelix.android.phonelix.activities.contact.change;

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

public class ContactChangePhotoDialog extends DialogFragment{

    /**
     * Set in onAttach and used to build the list view, its divider colour and every row.
     */
    private Context context;
    private String[] data;
    private OnContactChangePhotoDialogSelected listener;
    private boolean showDeletePhoto;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The order of this array must match the position mapping in onSendResultToListener.
        data = this.getResources().getStringArray(R.array.change_picture_option);
    }

    /**
     * Neither value is saved with the fragment state, so both are lost when the system recreates
     * the fragment.
     */
    public void setData(OnContactChangePhotoDialogSelected listener,boolean showDeletePhoto){
        this.listener = listener;
        this.showDeletePhoto = showDeletePhoto;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(context,R.color.phonelixBlue)));
        listView.setDividerHeight(1);
        listView.setAdapter(new MsgOptionArrayAdapter(R.layout.list_view_option_dialog,data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                onSendResultToListener(position);
                ContactChangePhotoDialog.this.dismiss();
            }
        });
        return listView;
    }

    private void onSendResultToListener(int position){
        // Any position above 2 calls no listener method, though the item click still dismisses the
        // dialog.
        switch (position){
            case 0:
                listener.onDeletePhotoClickDialog();
                break;
            case 1:
                listener.onTakePhotoByCameraClickDialog();
                break;
            case 2:
                listener.onTakePhotoFromGaleryClickDialog();
                break;
        }
    }

    class MsgOptionArrayAdapter extends ArrayAdapter<String> {

        public MsgOptionArrayAdapter(int resource, String objects[]) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container){

            LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(R.layout.list_view_option_dialog, container, false);
            TextView txtOptions = (TextView) rowView.findViewById(R.id.txtOptions);
            txtOptions.setText(data[position]);

            // a disabled row consumes its own clicks so the list does not react to it
            boolean disable = (!showDeletePhoto&&position==0);
            // Only row 0 is ever made clickable, and only when showDeletePhoto is false; every
            // other row leaves the TextView unclickable so the ListView item click handles it.
            txtOptions.setClickable(disable);
            txtOptions.setFocusable(disable);
            txtOptions.setFocusableInTouchMode(disable);
            txtOptions.setEnabled(!disable);
            return rowView;
        }
    }


    public interface OnContactChangePhotoDialogSelected {
        void onDeletePhotoClickDialog();
        void onTakePhotoByCameraClickDialog();
        void onTakePhotoFromGaleryClickDialog();
    }
}
