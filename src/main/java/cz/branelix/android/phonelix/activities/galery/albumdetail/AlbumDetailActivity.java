package cz.branelix.android.phonelix.activities.galery.albumdetail;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.PhonelixGaleryActivity;
import cz.branelix.android.phonelix.activities.galery.fragment.AllPhotosFragment;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;

import java.util.ArrayList;

/**
 * The pictures of one album (media store bucket) to pick from, opened by the gallery's album tab
 * with the album's name and id. It returns its result like the gallery does.
 */
public class AlbumDetailActivity extends PhonelixGaleryActivity {

    public static final String ALBUM_NAME_KEY = "albumNameKey";
    public static final String ALBUM_ID_KEY = "albumIdKey";

    private AlbumPhotosFragment fragment;

    @Override
    public void setContenctView() {
        setContentView(R.layout.activity_album_detail);
    }

    @Override
    public void setToolbar() {
        super.setToolbar();
        setTitle(getIntent().getStringExtra(ALBUM_NAME_KEY));
    }

    @Override
    protected void setGaleryPagerView() {
        fragment = (AlbumPhotosFragment) getSupportFragmentManager().findFragmentById(R.id.albumPhotosLayout);
        if (fragment == null) {
            fragment = new AlbumPhotosFragment();
            Bundle args = new Bundle();
            args.putString(ALBUM_ID_KEY, getIntent().getStringExtra(ALBUM_ID_KEY));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.albumPhotosLayout, fragment).commitNow();
        }
    }

    @Override
    public void setTabsLayout() {
    }

    @Override
    public void onSendItemCounterFabClick() {
        onSendData(fragment.getSelectedData());
    }

    @Override
    public ArrayList<PhonelixGaleryItem> getCurrentData() {
        return fragment.getData();
    }

    /**
     * The all-photos grid less the pictures of other buckets.
     */
    public static class AlbumPhotosFragment extends AllPhotosFragment {

        @Override
        protected void parseCursor(ArrayList<PhonelixGaleryItem> result, Cursor cursor) {
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
            if (bucketId != null && bucketId.equals(getArguments().getString(ALBUM_ID_KEY))) {
                super.parseCursor(result, cursor);
            }
        }
    }
}
