package cz.branelix.android.phonelix.activities.galery.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Picking an album (job 39): the albums grid shows each album's name and count and opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixGaleryAdapterTest {

    @Test
    public void albumShowsNameAndCountAndOpensOnTap() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<PhonelixGaleryAlbum> albums = new ArrayList<>();
        for (String bucket : new String[]{"2", "1", "2", "2"}) {
            int position = PhonelixGaleryAlbum.getAlbumPosition(bucket, albums);
            if (position == -1) {
                PhonelixGaleryAlbum album = new PhonelixGaleryAlbum();
                album.setId(bucket);
                album.setTitle(bucket.equals("1") ? "camera" : "Screenshots");
                albums.add(album);
            } else {
                albums.get(position).increaseItemsIn();
            }
        }
        PhonelixGaleryAlbum.soft(albums);
        final int[] opened = {-1};
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(new PhonelixGaleryAdapter(activity, albums, new PhonelixGaleryAdapterComunicator() {
            @Override
            public void onItemClick(View v, int position) {
                opened[0] = position;
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }) {
            @Override
            public int getColumCount() {
                return 2;
            }
        });
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();

        View second = grid.getChildAt(1);
        assertEquals("Screenshots", ((TextView) second.findViewById(R.id.txtGaleryAlbumTitle)).getText().toString());
        assertEquals("3", ((TextView) second.findViewById(R.id.txtNumOfAlbumItems)).getText().toString());
        second.performClick();
        assertEquals(1, opened[0]);
    }
}
