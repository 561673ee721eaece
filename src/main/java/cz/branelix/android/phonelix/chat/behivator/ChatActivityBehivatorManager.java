/*
 * Coordinates two bottom sheets on a chat screen, an option panel and a writing panel, above a
 * message RecyclerView. The constructor wires all the listeners: a scroll listener that shows or
 * hides the option panel, a callback that shifts content as the option panel slides, and a
 * callback that keeps the writing panel either expanded or hidden while it resizes and translates
 * the message list. Subclasses supply screen state (keyboard, data count, layout manager) and
 * react to panel events through the abstract hooks. Whether the option panel shows depends on the
 * list having no data or fully showing its item at position 0.
 */
package cz.branelix.android.phonelix.chat.behivator;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;

import cz.branelix.android.phonelix.other.Log;

public abstract class ChatActivityBehivatorManager {

    private final String TAG = "ChatActivityBehivatorManager";
    private final View optionLayout;
    private final View writingLayout;
    private final View container;
    private final View tableLayout;
    private final RecyclerView recyclerView;

    private final BottomSheetBehavior optionLayoutSheetBehavior;
    private final BottomSheetBehavior writingLayoutSheetBehavior;
    /**
     * Set on each programmatic state request and cleared on the next option-sheet state change;
     * here it is read only for logging.
     */
    private boolean forceUpdate;
    /**
     * One-shot flag: when it is true, the next collapse of the option sheet calls
     * showKeyboardOnEditText and then clears it.
     */
    private boolean showKeyboardReqeust;

    public abstract boolean isKeyBoardVisible();
    public abstract boolean isRecyclerViewLoad();
    public abstract int getDataCount();
    public abstract void onOptionLayoutHidden();
    public abstract void showKeyboardOnEditText();
    public abstract void setOnSlidePosition(float slideneOffset);
    public abstract LinearLayoutManager getLinearLayout();

    /**
     * BottomSheetBehavior.from requires both sheet views to carry a BottomSheetBehavior in
     * CoordinatorLayout params, and setRecyclerViewHeight requires the RecyclerView to sit in a
     * CoordinatorLayout.
     */
    public ChatActivityBehivatorManager(View optionLayout, View writingLayout, CoordinatorLayout container, TableLayout tableLayout, RecyclerView recyclerView) {
        this.optionLayout = optionLayout;
        this.writingLayout = writingLayout;
        this.container = container;
        this.tableLayout = tableLayout;
        this.recyclerView = recyclerView;

        this.optionLayoutSheetBehavior = BottomSheetBehavior.from(this.optionLayout);
        this.writingLayoutSheetBehavior = BottomSheetBehavior.from(this.writingLayout);

        setOnTouchListener();
        setOptionBehavior();
        setWritingLayoutSheetBehavior();

    }

    public void setOptionLayoutVisibleOnContainerChange(boolean keyboardVisible){
        // The panel shows only when the passed flag is true, the list qualifies, and
        // isKeyBoardVisible() reports false at this moment.
        setOptionLayoutVisible(keyboardVisible && shouldShowOptionLayout());

    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space in the layout, which setPeekHeight and
     * the slide maths read.
     */
    public void setOptionLayoutVisible(boolean show){
        if(show && !isKeyBoardVisible()){
            optionLayout.setVisibility(View.VISIBLE);
        }else{
            optionLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setOnTouchListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An expanded option sheet is left as it is; in every other state each
                // scroll-state change re-evaluates its visibility.
                if (!isOptionLayoutExpanded()) {
                    setOptionLayoutVisible(shouldShowOptionLayout());
                }
            }
        });
    }

    /**
     * Change the state of the bottom sheet
     */
    public void onOptionLayoutChangeRequest(boolean showKeyboardReqeust ) {
        // Acts as a toggle: an expanded sheet collapses, and any other state is made visible and
        // expanded. The keyboard flag is kept until the collapse callback consumes it.
        forceUpdate = true;
        this.showKeyboardReqeust = showKeyboardReqeust;
        Log.d(TAG, "onOptionLayoutChangeRequest: "+showKeyboardReqeust);

        if (optionLayoutSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideOptionLayout();
        } else {
            optionLayout.setVisibility(View.VISIBLE);
            optionLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void showWritinLayout(boolean show) {

        Log.d(TAG, "showWritinLayout: "+show);
        if(show){
            writingLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }else{
            writingLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // Once the panel is hidden, the list takes the full container height again.
            setRecyclerViewHeight(container.getHeight());
        }
    }


    private void setOptionBehavior() {

        setPeekHeightAfterInit();

        optionLayoutSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    onOptionLayoutHidden();
                }

                Log.d(TAG, "isForceUpdate: " + forceUpdate);
                Log.d(TAG, "newState is: " + newState);

                // The keyboard is shown only after the sheet has finished collapsing, and the
                // request is then cleared.
                if (showKeyboardReqeust && newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    showKeyboardOnEditText();
                    showKeyboardReqeust = false;
                }

                // After a collapse the panel stays visible only if the list still qualifies.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && !shouldShowOptionLayout()) {
                    optionLayout.setVisibility(View.INVISIBLE);
                }

                forceUpdate = false;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // A NaN offset is treated as 0. Between collapsed and expanded the offset is
                // positive; for example, offset 0.5 with a 120 px tab row gives translationY 60
                // and setOnSlidePosition(-60), which moves content up. Negative offsets below
                // collapsed are clamped to 0.
                slideOffset = Float.isNaN(slideOffset) ? 0.0f : slideOffset;
                int tabsAboveOptionSheet = tableLayout.getHeight();
                final int translationY = (int) (slideOffset * tabsAboveOptionSheet);
                if (translationY >= 0) {
                    setOnSlidePosition(-translationY);
                } else {
                    setOnSlidePosition(0.0f);
                }
            }
        });
    }



    private boolean shouldShowOptionLayout() {
        // True when there is no data at all, or once the list is loaded and its item at position 0
        // is fully visible.
        return (isRecyclerViewLoad() && isLastItemVisible()) || getDataCount() == 0;
    }

    private boolean isLastItemVisible() {
        LinearLayoutManager linearLayout = getLinearLayout();
        // A missing layout manager counts as visible; findFirstCompletelyVisibleItemPosition
        // returns -1 when no item is fully visible, which counts as not visible.
        return (linearLayout == null) || linearLayout.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public boolean isWritingLayoutExpanded() {
        return writingLayoutSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isOptionLayoutSelling() {
        return optionLayoutSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING;
    }

    public boolean isOptionLayoutExpanded() {
        return optionLayoutSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void hideOptionLayout() {
        Log.d(TAG, "hideOptionLayout");
        forceUpdate = true;
        optionLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }


    /**
     * Heights are 0 before the first layout pass, so the peek height is set on the first global
     * layout and the listener then removes itself.
     */
    private void setPeekHeightAfterInit() {
        optionLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setPeekHeight();
                        // At this point the layout is complete and the
                        // dimensions of the option layout and its children are known.
                        // Remove the listener, so it will be called only once.

                        if (Build.VERSION.SDK_INT < 16) {
                            // removeGlobalOnLayoutListener is the name of this method below API
                            // 16.
                            optionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            optionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    public void setPeekHeight() {
        final int optionLayoutHeight = optionLayout.getHeight();
        final int tableLayoutHeight = tableLayout.getHeight();
        // The collapsed sheet shows everything except the tab row height; for example, a 400 px
        // panel with a 120 px tab row peeks 280 px.
        optionLayoutSheetBehavior.setPeekHeight(optionLayoutHeight - tableLayoutHeight);
    }

    private void setWritingLayoutSheetBehavior() {
        // The sheet starts hidden, and only showWritinLayout brings it up.
        writingLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        writingLayoutSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // Dragging is turned straight back into EXPANDED, so the user cannot drag the
                    // panel down.
                    writingLayoutSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Shrinks the list to the space above the panel, and lifts it by the tab row
                    // height when the option sheet is also expanded.
                    setRecyclerViewHeight(container.getHeight() - writingLayout.getHeight());

                    if (isOptionLayoutExpanded()) {
                        recyclerView.setTranslationY(-tableLayout.getHeight());
                    } else {
                        recyclerView.setTranslationY(0.0f);
                    }
                }
            }


            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                slideOffset = Float.isNaN(slideOffset) ? 0 : slideOffset;
                // Between hidden (-1) and collapsed (0) the offset is shifted into the range 0 to
                // 1. For example, offset -0.5 with a 200 px panel gives 100 px, plus the tab row
                // height when the option sheet is expanded, and the list moves up by that amount.
                slideOffset += 1f;
                Log.v(TAG, "slideOffset: " + slideOffset);

                int translationY = (int) (slideOffset * writingLayout.getHeight());
                Log.v(TAG, "translationY: " + translationY);


                if (isOptionLayoutExpanded()) {
                    translationY += tableLayout.getHeight();
                }

                recyclerView.setTranslationY(-translationY);

            }
        });
    }

    private void setRecyclerViewHeight(int height) {
        // The cast requires the RecyclerView's parent to be a CoordinatorLayout; otherwise it
        // throws ClassCastException.
        CoordinatorLayout.LayoutParams paramsMassages = (CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams();
        paramsMassages.height = height;
        recyclerView.setLayoutParams(paramsMassages);
    }

}
