// Stands in for wdullaer's SwipeActionAdapter (library not served): wraps a ListAdapter, lets list rows be dragged sideways over a background and reports the swipe to its listener.
package com.wdullaer.swipeactionadapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] position, SwipeDirection[] direction);
    }

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private SwipeActionListener listener;
    private ListView listView;
    private boolean fixedBackgrounds;
    private float farSwipeFraction = 0.5f;
    private float normalSwipeFraction = 0.25f;

    private int touchSlop;
    private float downX, downY;
    private int downPosition = ListView.INVALID_POSITION;
    private FrameLayout row;
    private boolean swiping;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public SwipeActionAdapter setFixedBackgrounds(boolean fixedBackgrounds) {
        this.fixedBackgrounds = fixedBackgrounds;
        return this;
    }

    public SwipeActionAdapter setFarSwipeFraction(float fraction) {
        farSwipeFraction = fraction;
        return this;
    }

    public SwipeActionAdapter setNormalSwipeFraction(float fraction) {
        normalSwipeFraction = fraction;
        return this;
    }

    public SwipeActionAdapter setListView(ListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this);
        return this;
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutRes) {
        backgrounds.put(direction, layoutRes);
        return this;
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    /** A row is a FrameLayout: one hidden child per background, the wrapped adapter's view on top. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frame;
        View content = null;
        if (convertView instanceof SwipeRow) {
            frame = (FrameLayout) convertView;
            content = frame.getChildAt(frame.getChildCount() - 1);
        } else {
            frame = new SwipeRow(parent);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            for (SwipeDirection direction : SwipeDirection.values()) {
                Integer layout = backgrounds.get(direction);
                View background = layout == null ? new View(parent.getContext()) : inflater.inflate(layout, frame, false);
                background.setVisibility(View.GONE);
                frame.addView(background);
            }
        }
        View view = adapter.getView(position, content, frame);
        if (view != content) {
            if (content != null) frame.removeView(content);
            frame.addView(view);
        }
        view.setTranslationX(0);
        showBackground(frame, null, 0);
        return frame;
    }

    private static class SwipeRow extends FrameLayout {
        SwipeRow(ViewGroup parent) {
            super(parent.getContext());
        }
    }

    private void showBackground(FrameLayout frame, SwipeDirection direction, float dx) {
        for (SwipeDirection d : SwipeDirection.values()) {
            View background = frame.getChildAt(d.ordinal());
            background.setVisibility(d == direction ? View.VISIBLE : View.GONE);
            background.setTranslationX(fixedBackgrounds || d != direction ? 0 : dx + (dx > 0 ? -frame.getWidth() : frame.getWidth()));
        }
    }

    /** The shown background: that of the direction, else the normal one of the same side. */
    private SwipeDirection backgroundFor(SwipeDirection direction) {
        if (backgrounds.containsKey(direction)) return direction;
        return direction.isLeft() ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
    }

    private SwipeDirection directionOf(float dx, int width) {
        float fraction = Math.abs(dx) / width;
        if (fraction >= farSwipeFraction) {
            return dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
        }
        if (fraction >= normalSwipeFraction) {
            return dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                View child = downPosition == ListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                row = child instanceof SwipeRow ? (FrameLayout) child : null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null || listener == null) return false;
                float dx = event.getX() - downX;
                if (!swiping) {
                    SwipeDirection side = dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
                    if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(event.getY() - downY)
                            || !listener.hasActions(downPosition, side)) {
                        return false;
                    }
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                row.getChildAt(row.getChildCount() - 1).setTranslationX(dx);
                SwipeDirection direction = directionOf(dx, row.getWidth());
                if (direction == null) direction = dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
                showBackground(row, backgroundFor(direction), dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) return false;
                swiping = false;
                float distance = event.getX() - downX;
                SwipeDirection result = event.getActionMasked() == MotionEvent.ACTION_UP ? directionOf(distance, row.getWidth()) : null;
                View content = row.getChildAt(row.getChildCount() - 1);
                boolean dismiss = result != null && listener.shouldDismiss(downPosition, result);
                content.animate().translationX(dismiss ? Math.signum(distance) * row.getWidth() : 0);
                if (!dismiss) showBackground(row, null, 0);
                if (result != null) {
                    listener.onSwipe(new int[]{downPosition}, new SwipeDirection[]{result});
                }
                row = null;
                return true;
        }
        return false;
    }
}
