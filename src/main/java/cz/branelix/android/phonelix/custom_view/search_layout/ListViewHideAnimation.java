/*
 * Animates a search layout's Y from its current position to zero when showing, or to minus its
 * height when hiding. On each frame it moves the list's index bar top and fast-scroll height to
 * follow the layout's bottom edge.
 */
package cz.branelix.android.phonelix.custom_view.search_layout;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cz.branelix.android.phonelix.custom_view.concact_screen.ContactListView;

public class ListViewHideAnimation extends Animation {
    private final boolean show;
    private final View listView;
    private final View searchLayout;
    private float needDestination;
    private float starY;
    private float searchLayoutheight;
    private int listHeight;

    public ListViewHideAnimation(boolean show, View searchLayout, View listView, float searchLayoutheight) {
        this.searchLayoutheight = searchLayoutheight;
        this.show = show;
        this.searchLayout = searchLayout;
        this.listView = listView;
        listHeight = listView.getHeight();
        starY = searchLayout.getY();
        // Show example: starY -30 gives needDestination 30, so Y runs from -30 to 0. Hide example:
        // starY -10 with height 60 gives 50, so Y runs from -10 to -60.
        if (show) {
            needDestination = starY * -1;
        } else {
            needDestination = starY + searchLayoutheight;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // A zero height skips every frame and leaves both views untouched.
        if (searchLayoutheight != 0) {
            // The list view passed to the constructor must be a ContactListView, or this cast
            // throws.
            ContactListView listView = (ContactListView) this.listView;
            if (show) {
                searchLayout.setY(starY + (needDestination * interpolatedTime));
            } else {
                searchLayout.setY(starY - (needDestination * interpolatedTime));
            }
            // Y plus height is the layout's bottom edge, and the fast-scroll area gets the list
            // height below that edge.
            listView.setIndexbarMarginTop((int)(searchLayout.getY() + searchLayoutheight));
            listView.setFastScrollSize(listView.getWidth(), (int)(listView.getHeight() - (searchLayout.getY() + searchLayoutheight)));
            this.listView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
