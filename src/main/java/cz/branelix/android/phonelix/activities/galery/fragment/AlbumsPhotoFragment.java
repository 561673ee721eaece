/*
 * Groups the device's external images into albums keyed by bucket id and opens an album when its
 * entry is tapped or long-pressed. getAllShownImagesPath collects albums from the MediaStore image
 * table, passes them through getAllVideos and copies them into the result, which
 * PhonelixGaleryAlbum.soft then receives before it is returned. Rows are read newest first, so
 * each album's cover path comes from its most recently added image, and later rows of the same
 * bucket only raise that album's item count. A click looks up the album at that position in the
 * inherited data list and hands it to the communicator.
 */
package cz.branelix.android.phonelix.activities.galery.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryFragment;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryAlbum;

import java.util.ArrayList;

public class AlbumsPhotoFragment extends PhonelixGaleryFragment<PhonelixGaleryAlbum> {

    @Override
    protected ArrayList<PhonelixGaleryAlbum> getAllShownImagesPath() {
        ArrayList<PhonelixGaleryAlbum> albumsList = new ArrayList<>();
        ArrayList<PhonelixGaleryAlbum> result = new ArrayList<>();
        albumsList.addAll(getAllImages());

        albumsList = getAllVideos(albumsList);


        result.addAll(albumsList);

        PhonelixGaleryAlbum.soft(result);
        return result;
    }

    private ArrayList<PhonelixGaleryAlbum> getAllImages() {
        ArrayList<PhonelixGaleryAlbum> albumsList = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The sort order names only DATE_ADDED, so SQL sorts it ascending; walking from moveToLast
        // backwards therefore visits the newest image first.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media.DATE_ADDED);
        try {
            // A null cursor or an empty table skips the loop and yields an empty list.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The path column is required, so a missing DATA column throws
                    // IllegalArgumentException, while the bucket columns use getColumnIndex.
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    addToAlbumsList(albumsList, albumId, albumName, imagePath);
                } while (cursor.moveToPrevious());
            }
        } finally {
            // Runs from finally so the cursor is closed even if reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumsList;
    }

    // Videos are not collected; returns a copy of the given albums
    private ArrayList<PhonelixGaleryAlbum> getAllVideos(ArrayList<PhonelixGaleryAlbum> albumsList) {
        return new ArrayList<>(albumsList);
    }

    private void addToAlbumsList(ArrayList<PhonelixGaleryAlbum> albumsList, String albumId, String albumName, String imagePath) {
        // A position of -1 means no album with this bucket id exists yet. Example: images added at
        // times 1, 2 and 3 in one bucket arrive as 3, 2, 1, so the album is created from image 3
        // and raised twice for the other two.
        int position = PhonelixGaleryAlbum.getAlbumPosition(albumId, albumsList);
        if (position == -1) {
            PhonelixGaleryAlbum album = new PhonelixGaleryAlbum();
            album.setId(albumId);
            album.setTitle(albumName);
            album.setPath(imagePath);
            // The path doubles as the bitmap id, which LoadGaleryPhotoTask uses as the cache key
            // for the loaded picture.
            album.setBitmapId(imagePath);
            albumsList.add(album);
        } else {
            albumsList.get(position).increaseItemsIn();
        }

    }

    @Override
    protected void setCounterFab() {

    }

    @Override
    public void onItemClick(View view, int position) {
        startAlbumDetail(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        startAlbumDetail(position);
    }

    /**
     * The position must be a valid index into data, or get throws IndexOutOfBoundsException.
     */
    private void startAlbumDetail(int position) {
        PhonelixGaleryAlbum album = data.get(position);
        comunicator.startAlbum(album);
    }

}
