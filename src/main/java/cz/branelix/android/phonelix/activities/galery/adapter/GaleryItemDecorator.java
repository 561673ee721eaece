/*
 * Sets the spacing around each gallery grid cell. Every item gets left, right and bottom space,
 * and only the item at adapter layout position 0 also gets top space.
 */
package cz.branelix.android.phonelix.activities.galery.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GaleryItemDecorator extends RecyclerView.ItemDecoration {

    private int space;

    public GaleryItemDecorator(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        outRect.left = space;
        outRect.right = space;
        // With a space of 8, neighbouring columns end up 16 apart and neighbouring rows 8 apart,
        // since only the bottom side adds vertical space.
        outRect.bottom = space;

        // Add top margin only for the first item to avoid double space between items
        if(parent.getChildLayoutPosition(view) == 0)
            outRect.top = space;
        else
            outRect.top = 0;
    }
}
