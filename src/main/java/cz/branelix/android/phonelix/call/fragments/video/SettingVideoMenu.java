/*
 * Builds a title-less dialog, anchored top-left, that lists four video resolutions with a checkbox
 * on the selected one. MenuDialog finds the row whose width and height match the given size,
 * stores the listener in a static field and wires a list adapter. Tapping a row records its
 * position, reports the VideoSize at that index to the stored listener and redraws the rows so
 * that only that checkbox is ticked.
 */
package cz.branelix.android.phonelix.call.fragments.video;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

import org.linphone.core.VideoSize;

public class SettingVideoMenu {

    /**
     * Shared by every dialog. Each MenuDialog call overwrites it, and every row click goes to
     * whichever listener was stored last.
     */
    private static OnSettingClickListener onSettingClickListener;

    public interface OnSettingClickListener {
        void onMenuItemClick(@NonNull VideoSize videoSize);
    }


    /**
     * Parallel to videoSizesStrings: index i here is the size shown with label i, so both arrays
     * must keep the same order and length.
     */
    private static VideoSize[] videoSizes = new VideoSize[]{
            VideoSize.VIDEO_SIZE_720P,
            VideoSize.VIDEO_SIZE_VGA,
            VideoSize.VIDEO_SIZE_QVGA,
            VideoSize.VIDEO_SIZE_QCIF
    };

    private static String[] videoSizesStrings = new String[]{
            "720p HD",
            "480p",
            "240p",
            "144p"
    };

    public static AlertDialog MenuDialog(@NonNull final Context context, @NonNull final VideoSize selectedSize, @NonNull final OnSettingClickListener onSettingClickListener) {
        Log.d("SettingVideoMenu", "SelectedSize: " + selectedSize);

        // Worked out before the dialog is built. It is -1 when the size is none of the four, which
        // leaves every checkbox unticked.
        final int selectedPosition = getSelectedPosition(selectedSize);
        SettingVideoMenu.onSettingClickListener = onSettingClickListener;

        // The builder, the list and the adapter each get the DialogTheme wrapper, so the rows are
        // styled like the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));

        final ListView list = new ListView(new ContextThemeWrapper(context, R.style.DialogTheme));
        final MenuListAdapter listAdapter = new MenuListAdapter(new ContextThemeWrapper(context, R.style.DialogTheme), videoSizesStrings, selectedPosition);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(listAdapter);

        builder.setView(list);

        final AlertDialog dialog = builder.create();
        // Requested after create() but before the dialog is shown; the fragment calls show() only
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the window to the top-left corner; the fragment sets the width after show().
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        return dialog;
    }

    /**
     * Compares width and height rather than references, so an equal-sized VideoSize from elsewhere
     * still matches. For example, a size with the QVGA dimensions returns 2.
     */
    private static int getSelectedPosition(@NonNull final VideoSize selectedSize) {
        int selectedPosition = -1;
        for (int i = 0; i < videoSizes.length; i++) {
            VideoSize videoSizeTemp = videoSizes[i];
            if (videoSizeTemp.width == selectedSize.width && videoSizeTemp.height == selectedSize.height) {
                selectedPosition = i;
                break;
            }
        }
        return selectedPosition;
    }

    /**
     * Row adapter for the dialog. selectedPosition is its only mutable state and decides which
     * row's checkbox is checked.
     */
    static class MenuListAdapter extends ArrayAdapter<String> {

        final String[] list;
        private final Context context;
        private int selectedPosition;

        public MenuListAdapter(@NonNull final Context context, @NonNull final String[] list, final int selectedPosition) {
            super(context, R.layout.dialog_video_setting, list);
            this.list = list;
            this.selectedPosition = selectedPosition;
            this.context = context;
        }


        @Override
        public int getCount() {
            // Counts the size array rather than the label list; both hold four entries, so a
            // position indexes either array.
            return videoSizes.length;
        }


        @Override
        public View getView(final int position, @Nullable View convertView, @Nullable ViewGroup parent) {

            // Ignores convertView and inflates a fresh row on each call, so each row gets its own
            // click listener bound to its own position.
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.dialog_video_setting, parent, false);

            // onclick
            rowView.findViewById(R.id.menuLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating selectedPosition before notifyDataSetChanged makes the redraw tick
                    // only the tapped row. The listener receives the size at the same index as the
                    // tapped label.
                    selectedPosition = position;
                    onSettingClickListener.onMenuItemClick(videoSizes[position]);
                    notifyDataSetChanged();

                }
            });

            // text a checkbox

            final TextView textView = (TextView) rowView.findViewById(R.id.menuTextView);
            final CheckBox menuCheckBox = (CheckBox) rowView.findViewById(R.id.menuCheckBOX);
            textView.setText(list[position]);

            // checkbox logic
            menuCheckBox.setChecked(selectedPosition == position);

            return rowView;
        }
    }
}
