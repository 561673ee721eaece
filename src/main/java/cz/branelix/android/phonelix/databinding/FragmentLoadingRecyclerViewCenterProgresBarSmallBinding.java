/*
 * Binds a fragment layout that holds a RecyclerView, a progress bar and a "no data" text, and lets
 * one LayoutBackgroundColorSaver variable set the root's padding and background. Callers create
 * the binding through the inflate or bind factories, which check the root view's layout tag and
 * then run the constructor. The constructor maps the views and marks everything dirty. Setting the
 * variable raises a dirty bit and requests a rebind. executeBindings later reads and clears the
 * dirty bits under the instance lock and pushes the values to the root view.
 */
package cz.branelix.android.phonelix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.contacts.superclass.LayoutBackgroundColorSaver;

public class FragmentLoadingRecyclerViewCenterProgresBarSmallBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The value given to each id is its slot in the array that mapBindings returns, which the
        // constructor reads back by index.
        sViewsWithIds.put(R.id.recyclerView, 1);
        sViewsWithIds.put(cz.branelix.android.phonelix.R.id.progressBar, 2);
        sViewsWithIds.put(cz.branelix.android.phonelix.R.id.txtNoData, 3);
    }

    @NonNull
    public final RelativeLayout mainContent;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView txtNoData;

    /**
     * Only bindable variable; null is allowed and clears padding and background on the next bind.
     */
    private LayoutBackgroundColorSaver mBackgroundColor;
    /**
     * Bit 0x1 means backgroundColor changed and bit 0x2 means invalidate everything. It starts as
     * -1, with all bits set, so the first executeBindings applies every value.
     */
    private long mDirtyFlags = -1;

    public FragmentLoadingRecyclerViewCenterProgresBarSmallBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        // Four is the number of view slots: index 0 is the root and indices 1 to 3 follow
        // sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mainContent = (RelativeLayout) bindings[0];
        // Clears the root's layout tag after mapping, once the tag is no longer needed.
        this.mainContent.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.recyclerView = (RecyclerView) bindings[1];
        this.txtNoData = (TextView) bindings[3];
        // Registers this binding on the root view so the framework can find it from the view
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the "everything" bit, which is still inside the 0x3 mask that
            // executeBindings checks.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable this layout accepts. Any other id returns false so the caller
        // knows nothing was set.
        if (1 == variableId) {
            setBackgroundColor((LayoutBackgroundColorSaver) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBackgroundColor(@Nullable LayoutBackgroundColorSaver backgroundColor) {
        // The field is stored before the dirty bit is raised, so a rebind triggered by the bit
        // always sees the new value.
        this.mBackgroundColor = backgroundColor;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public LayoutBackgroundColorSaver getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout observes no fields, so no change ever makes the binding dirty this way.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset inside one lock, so a change made during binding sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int backgroundColorPadding = 0;
        Drawable backgroundColorBackground = null;
        LayoutBackgroundColorSaver backgroundColor = mBackgroundColor;

        // Example: after setBackgroundColor the flags are 0x1, and 0x1 & 0x3 is nonzero, so both
        // values are read. With a null saver they stay at padding 0 and a null background.
        if ((dirtyFlags & 0x3L) != 0) {

                if (backgroundColor != null) {
                    // read backgroundColor.padding
                    backgroundColorPadding = backgroundColor.getPadding();
                    // read backgroundColor.background
                    backgroundColorBackground = backgroundColor.getBackground();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setPadding(this.mainContent, backgroundColorPadding);
            ViewBindingAdapter.setBackground(this.mainContent, backgroundColorBackground);
        }
    }

    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentLoadingRecyclerViewCenterProgresBarSmallBinding) DataBindingUtil.inflate(inflater, cz.branelix.android.phonelix.R.layout.fragment_loading_recycler_view_center_progres_bar_small, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag check still
        // applies.
        return bind(inflater.inflate(cz.branelix.android.phonelix.R.layout.fragment_loading_recycler_view_center_progres_bar_small, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoadingRecyclerViewCenterProgresBarSmallBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag is set on the root of this specific layout. A view inflated from any other
        // layout fails here with a RuntimeException.
        if (!"layout/fragment_loading_recycler_view_center_progres_bar_small_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoadingRecyclerViewCenterProgresBarSmallBinding(bindingComponent, view);
    }
}
