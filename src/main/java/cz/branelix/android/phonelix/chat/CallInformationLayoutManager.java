/*
 * Measures a RecyclerView so it wraps its items. Each item is measured once through the recycler,
 * and the item sizes are summed along the layout orientation. The other axis takes the first
 * item's size. Each item is fetched, measured with its layout params and margins into a shared
 * two-slot array, then handed back to the recycler before the next one. An exact size from the
 * parent replaces the computed size on that axis.
 */
package cz.branelix.android.phonelix.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CallInformationLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output of measureScrapChild, reused for every item: slot 0 is width plus left and
     * right margins, slot 1 is height plus top and bottom margins.
     */
    private int[] mMeasuredDimension = new int[2];


    public CallInformationLayoutManager(Context context) {
        super(context);
    }

    public CallInformationLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // With no items the loop is skipped and the size stays 0 x 0. Every pass measures its own
        // item, so three items 48 px tall stack to 144 px in vertical orientation.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            // Horizontal lists add widths, so items 100 px and 120 px wide with a first item 50 px
            // tall give 220 x 50; the cross size comes from item 0 alone.
            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // Only EXACTLY changes the result; AT_MOST and UNSPECIFIED keep the summed size as
        // computed, without limiting it to widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        try {
            // measures the item at the given position
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The manager's padding is taken out of the spec passed to the child, and the
                // child's own width and height params pick the mode.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returning the view lets the recycler hand it out again for the real layout pass.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // Any failure is printed and skipped, leaving the array holding the previous item's
            // values.
            e.printStackTrace();
        }
    }
}
