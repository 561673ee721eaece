/*
 * Builds one SlideShowFragment per gallery item and acts as the comunicator of every fragment it
 * creates. Positions reported unavailable are kept in errorLoadFragments. Each report is followed
 * by a call to the listener so it can re-check the current page. Destroying a page clears that
 * page's entries.
 */
package cz.branelix.android.phonelix.custom_view.slideshow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class SlideShowPagerAdapter extends PhonelixPagerAdapter<SlideShowFragment> implements SlideShowFragmentComunicator {

    protected ArrayList<? extends PhonelixGaleryItem> data = new ArrayList<>();
    private SlideShowApdaterListener listener;
    /**
     * May hold the same position more than once, since a failed load reports unavailable both when
     * it starts and when it ends.
     */
    private ArrayList<Integer> errorLoadFragments = new ArrayList<>();

    public SlideShowPagerAdapter(FragmentManager fm, ArrayList<? extends PhonelixGaleryItem> data) {
        super(fm);
        this.data = data;
    }

    public void setListener(SlideShowApdaterListener listener) {
        this.listener = listener;
    }

    public SlideShowApdaterListener getListener() {
        return listener;
    }

    /**
     * @return positions of fragments that are not available for action
     */
    public ArrayList<Integer> getErrorLoadFragments() {
        return errorLoadFragments;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clears the destroyed position so that a recreated fragment starts out available.
        removeErroLoad(position);
    }

    @Override
    public SlideShowFragment getItem(int position) {
        SlideShowFragment slideShowFragment = new SlideShowFragment();
        slideShowFragment.setArguments(createArgs(data.get(position)));
        // Each fragment reports back here, which is how load failures reach errorLoadFragments.
        slideShowFragment.setComunicator(this);
        return slideShowFragment;
    }

    protected Bundle createArgs(PhonelixGaleryItem galeryItem){
        Bundle args = new Bundle();
        args.putParcelable(SlideShowFragment.GALERY_ITEM, galeryItem);
        return args;
    }

    private void removeErroLoad(int position){
       // Removing through the iterator drops every duplicate of the position in one pass without a
       // concurrent modification error.
       for (Iterator<Integer> it = errorLoadFragments.iterator(); it.hasNext();){
           int fragPos = it.next();
           if (fragPos == position){
               it.remove();
           }
       }
    }

    @Override
    public void unableForAction(SlideShowFragment slideShowFragment) {
        try {
            // When getPosition throws IllegalStateException, the report is dropped and the
            // listener is not called.
            int position = getPosition(slideShowFragment);
            errorLoadFragments.add(position);
            onForActionChange();
        }catch (IllegalStateException e){
            //position of the fragment is not known, ignored
        }


    }

    @Override
    public void avaibleForAction(SlideShowFragment slideShowFragment) {
        try {
            int position = getPosition(slideShowFragment);
            removeErroLoad(position);
            onForActionChange();
        }catch (IllegalStateException e){
            //position of the fragment is not known, ignored
        }

    }

    private void onForActionChange() {
        if (listener != null) {
            listener.onForActionChange();
        }
    }

    public interface SlideShowApdaterListener {
        void onForActionChange();
    }
}
