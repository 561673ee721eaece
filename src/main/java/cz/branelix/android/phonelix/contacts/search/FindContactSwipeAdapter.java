/*
 * Wraps FindContactAdapter in a swipe-action adapter. The wrapped adapter builds each row, and
 * then the chat and call buttons are shown or hidden depending on whether the row maps to a user
 * (item index other than -1). The call button's layout params are cast to PercentRelativeLayout
 * params, so its parent must be that layout.
 */
package cz.branelix.android.phonelix.contacts.search;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import cz.branelix.android.phonelix.R;

public class FindContactSwipeAdapter extends SwipeActionAdapter {

    /**
     * Kept alongside the wrapped adapter so that getRealPosition can be called on it.
     */
    private final FindContactAdapter findContactAdapter;

    public FindContactSwipeAdapter(FindContactAdapter adapter) {
        super(adapter);
        this.findContactAdapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = super.getView(position, convertView, parent);
        int[] posiArray = findContactAdapter.getRealPosition(position);
        View chatButton = contentView.findViewById(R.id.imageChat);
        View callButton = contentView.findViewById(R.id.imageCall);
        if (posiArray[1] == -1){
            chatButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);

        }else {
            chatButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            PercentRelativeLayout.LayoutParams layoutParams =(PercentRelativeLayout.LayoutParams) callButton.getLayoutParams();
            // A user row has its call button's right margin set to zero each time it is built.
            layoutParams.rightMargin = 0;
            callButton.setLayoutParams(layoutParams);
        }
        return contentView;
    }
}
