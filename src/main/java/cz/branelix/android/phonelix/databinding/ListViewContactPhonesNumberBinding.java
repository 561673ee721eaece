/*
 * Binds one row layout of a contact phone number, which holds type, price, value and encryption
 * texts plus call, cloud and message icons. One LayoutBackgroundColorSaver variable supplies the
 * row's background. The static factories inflate the layout or check an existing view's layout
 * tag, and then the constructor maps the eight views and marks everything dirty.
 * setBackgroundColor raises a dirty bit and requests a rebind. executeBindings then snapshots and
 * clears the bits and applies the background to the root LinearLayout.
 */
package cz.branelix.android.phonelix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.superclass.LayoutBackgroundColorSaver;

public class ListViewContactPhonesNumberBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each value is the view's index in the array from mapBindings. The constructor relies on
        // these exact numbers when it casts each slot.
        sViewsWithIds.put(R.id.txtAdressType, 1);
        sViewsWithIds.put(R.id.txtPrice, 2);
        sViewsWithIds.put(R.id.txtValue, 3);
        sViewsWithIds.put(R.id.txtEncription, 4);
        sViewsWithIds.put(R.id.imgCall, 5);
        sViewsWithIds.put(R.id.imgCloud, 6);
        sViewsWithIds.put(R.id.imgMsg, 7);
    }

    @NonNull
    public final ImageView imgCall;
    @NonNull
    public final ImageView imgCloud;
    @NonNull
    public final ImageView imgMsg;
    @NonNull
    public final LinearLayout mainContent;
    @NonNull
    public final TextView txtAdressType;
    @NonNull
    public final TextView txtEncription;
    @NonNull
    public final TextView txtPrice;
    @NonNull
    public final TextView txtValue;

    /**
     * Sole bindable variable. It may be null, and on the next bind that removes the row
     * background.
     */
    private LayoutBackgroundColorSaver mBackgroundColor;
    /**
     * Bit 0x1 marks a changed backgroundColor and bit 0x2 marks a full invalidate. The initial -1
     * sets every bit so the first bind applies everything.
     */
    private long mDirtyFlags = -1;

    public ListViewContactPhonesNumberBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 0);
        // Eight slots: index 0 is the root row and 1 to 7 are the ids listed above.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.imgCall = (ImageView) bindings[5];
        this.imgCloud = (ImageView) bindings[6];
        this.imgMsg = (ImageView) bindings[7];
        this.mainContent = (LinearLayout) bindings[0];
        // Drops the layout tag from the root once mapping has consumed it.
        this.mainContent.setTag(null);
        this.txtAdressType = (TextView) bindings[1];
        this.txtEncription = (TextView) bindings[4];
        this.txtPrice = (TextView) bindings[2];
        this.txtValue = (TextView) bindings[3];
        // Registers this binding on the root so it can be retrieved from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Full invalidation uses bit 0x2, which executeBindings treats the same as a variable
            // change.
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
        // Only variable id 1 is handled. Returning false for others tells the caller the variable
        // does not belong to this layout.
        if (1 == variableId) {
            setBackgroundColor((LayoutBackgroundColorSaver) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBackgroundColor(@Nullable LayoutBackgroundColorSaver backgroundColor) {
        // Store first, then mark dirty, so any rebind that the flag triggers reads the new saver.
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
        // No observable fields are registered, so this always reports no change.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags atomically. Updates that arrive mid-bind raise new bits and
        // are applied on a later pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable backgroundColorBackground = null;
        LayoutBackgroundColorSaver backgroundColor = mBackgroundColor;

        // Unlike padding-aware layouts, only the saver's background is read here. A null saver
        // leaves backgroundColorBackground null, so the background is cleared.
        if ((dirtyFlags & 0x3L) != 0) {

                if (backgroundColor != null) {
                    // read backgroundColor.background
                    backgroundColorBackground = backgroundColor.getBackground();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.mainContent, backgroundColorBackground);
        }
    }

    @NonNull
    public static ListViewContactPhonesNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListViewContactPhonesNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil creates the binding instance itself and, as the cast shows, returns it
        // typed for this layout.
        return (ListViewContactPhonesNumberBinding) DataBindingUtil.inflate(inflater, R.layout.list_view_contact_phones_number, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListViewContactPhonesNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListViewContactPhonesNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached and routes through bind so the tag check runs.
        return bind(inflater.inflate(R.layout.list_view_contact_phones_number, null, false), bindingComponent);
    }
    @NonNull
    public static ListViewContactPhonesNumberBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListViewContactPhonesNumberBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects views whose root tag does not name this layout, so a wrong view cannot be bound
        // to these fields.
        if (!"layout/list_view_contact_phones_number_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListViewContactPhonesNumberBinding(bindingComponent, view);
    }
}
