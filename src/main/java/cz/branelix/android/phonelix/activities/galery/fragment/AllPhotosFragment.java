/*
 * Lists external MediaStore files matching getSelection, by default images only, as grid items
 * newest first, and keeps a selection of at most ten of them. getAllShownImagesPath queries the
 * files table, turns each row into an item through parseCursor and createPhonelixGaleryItem, then
 * reverses the ascending DATE_ADDED order. A row whose media type column equals 3 becomes a
 * PhonelixGaleryVideo with a duration; any other row becomes a plain item. A tap opens the
 * slideshow unless some item is already checked, in which case it toggles selection like a long
 * press; the selection list and counter are refreshed only while the limit holds.
 */
package cz.branelix.android.phonelix.activities.galery.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryFragment;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryVideo;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.Collections;

public class AllPhotosFragment extends PhonelixGaleryFragment<PhonelixGaleryItem> {

    /**
     * Upper bound on checked items; with ten checked, checking an eleventh makes the list size 11,
     * which exceeds it and is reverted.
     */
    private final int MAX_SELECTED_COUNT = 10;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the fragment's data list and layout manager to the communicator for the slideshow
        // pager, after super.onViewCreated has run.
        comunicator.setSlideShowPagerView(data, layoutManager);
    }

    @Override
    protected int getColumCountIndex() {
        return 3;
    }

    @Override
    protected ArrayList<PhonelixGaleryItem> getAllShownImagesPath() {
        ArrayList<PhonelixGaleryItem> result = new ArrayList<>();
        // The external files table holds every media type, so only the selection narrows the rows
        // returned.
        Uri uri = MediaStore.Files.getContentUri("external");


        final String selection = getSelection();


        // Sorted ascending by DATE_ADDED and reversed after reading.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, MediaStore.Video.Media.DATE_ADDED);

        if (cursor != null) {
            // The returned index is discarded; the call throws IllegalArgumentException if the
            // column is absent, before any row is parsed.
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {

                parseCursor(result, cursor);
            }
            cursor.close();
        }
        // Example: rows added at times 1, 2 and 3 are read in that order and end up as 3, 2, 1,
        // newest first.
        Collections.reverse(result);


        return result;
    }

    /**
     * Protected so a subclass can widen or change the media filter; the base filter matches only
     * the image media type.
     */
    protected String getSelection() {
       return  MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    /**
     * Each new item starts unchecked, and its path is also stored as the bitmap id that
     * LoadGaleryPhotoTask uses as its cache key.
     */
    protected void parseCursor(ArrayList<PhonelixGaleryItem> result, Cursor cursor) {
        final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        PhonelixGaleryItem item = createPhonelixGaleryItem(cursor);
        item.setChecked(false);
        item.setPath(path);
        item.setBitmapId(path);
        result.add(item);
    }

    private boolean isVideo(Cursor cursor) {
        // Reads the MEDIA_TYPE column of the current row and logs it at verbose level before
        // comparing it with 3.
        final int type = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        Log.v(TAG, "type is: " + type);
        return type == 3;
    }

    private PhonelixGaleryItem createPhonelixGaleryItem(Cursor cursor) {
        PhonelixGaleryItem result;
        if (isVideo(cursor)) {
            PhonelixGaleryVideo video = new PhonelixGaleryVideo();
            result = video;
            // MediaStore durations are in milliseconds; setDuration turns them into whole seconds.
            video.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
        } else {
            result = new PhonelixGaleryItem();
        }
        return result;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Once any item is checked, taps no longer open the slideshow but toggle selection.
        if (PhonelixGaleryItem.isSomeChecked(data)) {
            setOnItemCheckedChange(view, position);
        } else {
            comunicator.showSlideShow(view, position, data.get(position));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        setOnItemCheckedChange(view, position);
    }

    /**
     * Toggles first and then counts the checked items, so the new state is included. Over the
     * limit the toggle is undone and a toast shown; otherwise the checked list replaces
     * selectedData, the adapter redraws the check mark and the counter is refreshed.
     */
    private void setOnItemCheckedChange(View view, int position) {
        PhonelixGaleryItem item = data.get(position);
        item.setChecked(!item.isChecked());
        ArrayList<PhonelixGaleryItem> list = PhonelixGaleryItem.getChecked(data);
        if (list.size() > MAX_SELECTED_COUNT) {
            // Flips the check back to its state before this call.
            item.setChecked(item.isChecked() ? false : true);
            Toast.makeText(context, R.string.cant_select_more_pictures, Toast.LENGTH_SHORT).show();
        } else {
            selectedData = list;
            View checkedView = view.findViewById(R.id.galeryCheckedView);
            adapter.setChecked(checkedView, item);
            setCounterFab();
        }
    }

}
