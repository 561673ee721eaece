/*
 * Pager adapter for chat slide shows that builds one ChatSlideShowFragment per gallery item and
 * lets the list be replaced at runtime.
 */
package cz.branelix.android.phonelix.chat.slideshow;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowFragment;
import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowPagerAdapter;

import java.util.ArrayList;

public class ChatSlideShowPagerAdapter extends SlideShowPagerAdapter {


    public ChatSlideShowPagerAdapter(FragmentManager fm, ArrayList<? extends PhonelixGaleryItem> data) {
        super(fm, data);
    }

    public void setData(ArrayList<? extends PhonelixGaleryItem> data) {
        this.data = data;
        // Without this notification the pager keeps showing pages for the old list.
        notifyDataSetChanged();
    }

    public ArrayList<? extends PhonelixGaleryItem> getData() {
        return data;
    }

    @Override
    public SlideShowFragment getItem(int position) {
        ChatSlideShowFragment fragment = new ChatSlideShowFragment();
        // The adapter itself becomes each page's communicator, so every page reports back to it.
        fragment.setComunicator(this);
        fragment.setArguments(createArgs(data.get(position)));
        return fragment;
    }
}
