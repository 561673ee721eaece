/*
 * A RecyclerView that ignores child requests to bring a rectangle on screen, for example after
 * focus changes, so those requests never scroll the list.
 */
package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PopUpRecyclerView extends RecyclerView {
    public PopUpRecyclerView(Context context) {
        super(context);
    }

    public PopUpRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false reports that no scroll happened, and no scroll is done.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        return false;
    }
}
