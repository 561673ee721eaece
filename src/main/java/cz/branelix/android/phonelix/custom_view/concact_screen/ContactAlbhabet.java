/*
 * Draws a letter index bar along the right edge of a ListView and turns touches on it into jumps
 * through the list. The list's adapter, when it is a SectionIndexer, supplies the letters and maps
 * a letter to a list position and back. onSizeChanged must run before draw, contains or
 * onTouchEvent, since it creates the bar rectangle they all read, and setIndexbarMarginTop only
 * takes effect on the next onSizeChanged. mCurrentSection is shared by touch, scroll and drawing:
 * touches set it while indexing, onScrollChanged sets it otherwise, and draw paints that letter
 * red. During a drag it also sets the static fastScroll flag of ListViewHideScrollingListeners.
 */
package cz.branelix.android.phonelix.custom_view.concact_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.search_layout.ListViewHideScrollingListeners;

public class ContactAlbhabet {

    private static final String TAG = ContactAlbhabet.class.getSimpleName();

    /**
     * When false, each jump lands one position past the first row of the chosen section.
     */
    public boolean isSearchBarVisible;

    private float mDensity;
    private float mScaledDensity;
    private float mIndexbarWidth;
    private float mIndexbarMarginTop;
    private float mPreviewPadding;
    private RectF mIndexbarRect;

    private int mListViewWidth;
    private int mListViewHeight;
    /**
     * Index into mSections of the highlighted letter; -1 means none has been chosen yet, and draw
     * then highlights the first letter.
     */
    private int mCurrentSection = -1;
    /**
     * Corner radius of the preview box, multiplied by mScaledDensity when drawn.
     */
    private int mSelectionRound = 6;
    /**
     * True from an ACTION_DOWN inside the bar until ACTION_UP or ACTION_CANCEL; while set,
     * onScrollChanged leaves mCurrentSection alone.
     */
    private boolean mIsIndexing = false;

    private ListView mListView = null;
    private SectionIndexer mIndexer = null;
    private String[] mSections = null;

    private final int PHONELIX_BLUE;
    private final int PHONELIX_RED;
    private final int PRIMARY_COLOR;

    private ContactAlbhabetListener listener;

    public interface ContactAlbhabetListener {
        boolean isSearchBarVisible();
    }

    public ContactAlbhabet(Context context, ListView listView) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mListView = listView;
        // If the adapter is not yet set or is not a SectionIndexer, mIndexer stays null and
        // touches on the bar are ignored.
        setAdapter(mListView.getAdapter());
        mListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Bar width and preview padding are given in dp and converted to pixels; at density 2 that
        // is 50 px and 10 px.
        mIndexbarWidth = 25 * mDensity;
        mPreviewPadding = 5 * mDensity;

        PHONELIX_BLUE = ContextCompat.getColor(context, R.color.phonelixBlue);
        PHONELIX_RED = ContextCompat.getColor(context, R.color.phonelixRed);
        PRIMARY_COLOR = ContextCompat.getColor(context, R.color.colorPrimary);

        isSearchBarVisible = true;
    }

    private void setListener(ContactAlbhabetListener listener) {
        this.listener = listener;
    }

    public void draw(Canvas canvas) {
        // The same paint first fills the bar, then is switched to a 1 dp stroke for the border on
        // the bar's left edge.
        Paint indexbarPaint = new Paint();

        indexbarPaint.setColor(PRIMARY_COLOR);
        indexbarPaint.setStyle(Paint.Style.FILL);
        indexbarPaint.setAntiAlias(true);
        canvas.drawRect(mIndexbarRect, indexbarPaint);

        //set border line
        indexbarPaint.setColor(PHONELIX_BLUE);
        indexbarPaint.setStyle(Paint.Style.STROKE);
        indexbarPaint.setStrokeWidth(1 * mDensity);
        indexbarPaint.setAntiAlias(true);
        canvas.drawLine(mIndexbarRect.left, mIndexbarRect.top, mIndexbarRect.left, mIndexbarRect.bottom, indexbarPaint);

        if (mSections != null && mSections.length > 0) {

            // Preview is shown while indexing with mCurrentSection set
            if (mCurrentSection >= 0 && mIsIndexing) {
                Paint previewPaint = new Paint();
                previewPaint.setColor(PHONELIX_BLUE);
                previewPaint.setAntiAlias(true);
                previewPaint.setShadowLayer(3 * mScaledDensity, 0, 0, PHONELIX_BLUE);

                Paint previewTextPaint = new Paint();
                previewTextPaint.setColor(PRIMARY_COLOR);
                previewTextPaint.setAntiAlias(true);
                previewTextPaint.setTextSize(50 * mScaledDensity);

                float previewTextWidth = previewTextPaint.measureText(mSections[mCurrentSection]);
                // The preview is a square whose side is the text height plus padding on both
                // sides, e.g. 117 px text with 10 px padding gives 137 px; subtracting that from
                // the list size and halving centres it.
                float previewSize = 2 * mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                RectF previewRect = new RectF((mListViewWidth - previewSize) / 2
                        , (mListViewHeight - previewSize) / 2
                        , (mListViewWidth - previewSize) / 2 + previewSize
                        , (mListViewHeight - previewSize) / 2 + previewSize);

                canvas.drawRoundRect(previewRect, mSelectionRound * mScaledDensity, mSelectionRound * mScaledDensity, previewPaint);
                // Text is centred horizontally, and its baseline sits padding minus ascent below
                // the top; ascent is negative, so the glyph tops meet the padding line, nudged one
                // pixel left and down.
                canvas.drawText(mSections[mCurrentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1
                        , previewRect.top + mPreviewPadding - previewTextPaint.ascent() + 1, previewTextPaint);
            }

            Paint indexPaint = new Paint();
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(12 * mScaledDensity);

            // Bar height less 2 px is split evenly among the letters, e.g. 262 px and 26 letters
            // give 10 px each; getSectionByPoint uses the same formula, so touches match the drawn
            // letters.
            float sectionHeight = (mIndexbarRect.height() - 2) / mSections.length;
            // Offset that centres one line of text vertically in its slot.
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
            for (int i = 0; i < mSections.length; i++) {
                float paddingLeft = (mIndexbarWidth - indexPaint.measureText(mSections[i])) / 2;
                // Red marks the current letter, or the first letter before any has been chosen.
                if (isSelectedItem(i) || isFirstDraw(i)) {
                    indexPaint.setColor(PHONELIX_RED);
                } else {
                    indexPaint.setColor(PHONELIX_BLUE);
                }

                canvas.drawText(mSections[i], paddingLeft + mIndexbarRect.left, mIndexbarRect.top
                        + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
            }
        }
    }

    private boolean isFirstDraw(int i) {
        return mCurrentSection == -1 && i == 0;
    }

    private boolean isSelectedItem(int i) {
        return mCurrentSection >= 0 && i == mCurrentSection;
    }

    /**
     * Returns true only for gestures that start inside the bar, so the list does not scroll under
     * them. The shared fastScroll flag is set for the whole gesture and cleared only on ACTION_UP
     * or ACTION_CANCEL.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture is claimed only if an indexer exists and it starts inside the bar;
                // otherwise the event falls through and false is returned.
                if (mIndexer != null && contains(ev.getX(), ev.getY())) {
                    mIsIndexing = true;
                    ListViewHideScrollingListeners.fastScroll = true;
                    mCurrentSection = getSectionByPoint(ev.getY());
                        // With the search bar hidden, the target position is shifted by one row.
                        int offset = 0;
                        if (!isSearchBarVisible) {
                            offset = 1;
                        }
                    mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection) + offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    // While indexing, moves outside the bar keep the last section but are still
                    // consumed, so the list does not scroll under the drag.
                    if (contains(ev.getX(), ev.getY())) {
                        mCurrentSection = getSectionByPoint(ev.getY());

                        int offset = 0;
                        if (!isSearchBarVisible) {
                            offset = 1;
                        }
                        mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection) + offset);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The shared flag and mIsIndexing are reset only for a gesture this class claimed.
                if (mIsIndexing) {
                    ListViewHideScrollingListeners.fastScroll = false;
                    mIsIndexing = false;
                }
                break;
        }
        return false;
    }

    public void onScrollChanged(boolean isDown) {

        // update section only when scrolling
        if (mIndexer != null && mListView != null && !mIsIndexing) {
            int firstVisiblePosition = 0;
            // Position 0 is used as is; otherwise scrolling up looks one row above the first
            // visible one, e.g. first visible 5 gives position 4 when isDown is false.
            if (mListView.getFirstVisiblePosition() != 0) {
                if (isDown) {
                    firstVisiblePosition = mListView.getFirstVisiblePosition();
                } else {
                    firstVisiblePosition = mListView.getFirstVisiblePosition() - 1;
                }
            }
            mCurrentSection = mIndexer.getSectionForPosition(firstVisiblePosition);
        }
    }

    public void onSizeChanged(int w, int h) {
        mListViewWidth = w;
        mListViewHeight = h;
        // The bar is full height but shifted down by the top margin: with w 480, h 800 and margin
        // 100 it spans y 100 to 900, right-aligned at x 480.
        mIndexbarRect = new RectF(w - mIndexbarWidth, mIndexbarMarginTop, w, h + mIndexbarMarginTop);
    }

    public void setIndexbarMarginTop(int top) {
        this.mIndexbarMarginTop = top;
    }

    public void setAdapter(Adapter adapter) {
        // Any other adapter, including null, leaves the previous indexer and letters in place; the
        // cast requires getSections to return a String array.
        if (adapter instanceof SectionIndexer) {
            mIndexer = (SectionIndexer) adapter;
            mSections = (String[]) (mIndexer.getSections());
        }
    }

    public boolean contains(float x, float y) {
        // Determine if the x, y is within the index bar region
        return (x >= mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.bottom);
    }

    private int getSectionByPoint(float y) {
        if (mSections == null || mSections.length == 0)
            return 0;
        if (y < mIndexbarRect.top)
            return 0;
        if (y >= mIndexbarRect.bottom)
            return mSections.length - 1;
        // With top 0, height 262 and 26 letters each slot is 10 px, so y 55 gives 5; y 261 gives
        // 26, equal to the letter count, and is pulled back to 25, while points above or below the
        // bar clamp to the first or last letter.
        int section = (int) ((y - mIndexbarRect.top) / ((mIndexbarRect.height() - 2) / mSections.length));
        if (section == mSections.length)
            section--;
        return section;
    }

}
