/*
 * Supplies the emoji keyboard pages to a ViewPager, creating one EmojiconGridView per EmojiconPage
 * and wiring it to the shared click listener. When a page is destroyed its grid state is saved by
 * position. When the page is created again, that state is restored. saveState and restoreState
 * carry the whole per-position array through the pager's own state save.
 */
package cz.branelix.android.phonelix.emotikons;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.emotikons.util.Utils;

import java.util.List;

/**
 * ViewPager adapter
 *
 * */
public class EmojiPagerAdapter extends PagerAdapter {

    private final List<EmojiconPage> pages;
    /**
     * Holds one slot per page, indexed by pager position. A slot is null until that page has been
     * destroyed once.
     */
    private EmojiconGridView.SavedState[] savedStates;
    private OnEmojiconClickedListener onEmojiconClickedListener;

    private Activity ac;

    public EmojiPagerAdapter(Activity ac, @NonNull List<EmojiconPage> pages, OnEmojiconClickedListener onEmojiconClickedListener) {
        this.ac = ac;
        this.pages = pages;
        this.onEmojiconClickedListener = onEmojiconClickedListener;
        this.savedStates = new EmojiconGridView.SavedState[pages.size()];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiconPage page = pages.get(position);
        EmojiconGridView emojis = new EmojiconGridView(ac);
        emojis.setOnEmojiconClickedListener(onEmojiconClickedListener);
        // On newer platform versions the framework generates the view id; otherwise Utils does. A
        // unique id is needed because restoreHierarchyState matches saved state by view id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
            emojis.setId(View.generateViewId());
        else
            emojis.setId(Utils.generateViewId());
        container.addView(emojis);
        // Data is set before restoring, so the restored state applies on top of the loaded page.
        emojis.setEmojiData(page);
        if(savedStates[position] != null) {
            SparseArray<Parcelable> array = new SparseArray<Parcelable>(1);
            // The saved state is keyed by the new view's id, so it is found even though the id
            // differs from the one the old view had.
            array.put(emojis.getId(), savedStates[position]);
            emojis.restoreHierarchyState(array);
        }
        return emojis;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        EmojiconGridView gridView = (EmojiconGridView) object;
        // State is captured before the view leaves the container, so re-entering this position can
        // restore it.
        savedStates[position] = (EmojiconGridView.SavedState) gridView.onSaveInstanceState();
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("states", savedStates);
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if(state != null) {
            Bundle bundle = (Bundle) state;
            // Sets the class loader so the SavedState entries can be unparceled from the bundle.
            bundle.setClassLoader(EmojiconGridView.SavedState.class.getClassLoader());
            Parcelable[] states = bundle.getParcelableArray("states");
            savedStates = new EmojiconGridView.SavedState[states.length];
            for(int i = 0; i < states.length; i++) {
                savedStates[i] = (EmojiconGridView.SavedState) states[i];
            }
        }
        super.restoreState(state, loader);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
