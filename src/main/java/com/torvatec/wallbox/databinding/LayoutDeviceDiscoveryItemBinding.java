/*
 * Binds one device-discovery list item, a FrameLayout holding a TextView, to a
 * DeviceDiscoveryViewModel whose device serial the TextView shows. setItemViewModel stores the
 * view model, marks dirty bit 1 and requests a rebind; executeBindings then clears the flags and
 * copies the serial into the text. The view model is not observed, so a changed serial appears
 * only after the view model is set again or all bindings are invalidated.
 */
package com.torvatec.wallbox.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.viewmodel.DeviceDiscoveryViewModel;

public class LayoutDeviceDiscoveryItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because both views are reached through binding tags rather than through ids.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 records a newly set view model and bit 2 a full refresh; executeBindings treats the
     * two alike.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private DeviceDiscoveryViewModel mItemViewModel;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public LayoutDeviceDiscoveryItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Finds the root at slot 0 and the TextView at slot 1, then clears their binding tags.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 2, so the next pass writes the serial even when no view
            // model has been set.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any other variable id so the caller can tell this layout does not use
        // it; a matching id is cast, so a value of another type throws ClassCastException.
        if (BR.itemViewModel != variableId) {
            variableSet = false;
        } else {
            setItemViewModel((DeviceDiscoveryViewModel) variable);
        }
        return variableSet;
    }

    /**
     * Stores the new view model before taking the lock, then marks bit 1 and asks for a rebind;
     * the serial is written when that scheduled pass runs.
     */
    public void setItemViewModel(@Nullable DeviceDiscoveryViewModel ItemViewModel) {
        this.mItemViewModel = ItemViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.itemViewModel);
        super.requestRebind();
    }

    @Nullable
    public DeviceDiscoveryViewModel getItemViewModel() {
        return this.mItemViewModel;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String itemViewModelDeviceSerial = null;
        synchronized (this) {
            // The lock-guarded copy-and-clear means a setter running during this pass leaves its
            // bit set for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DeviceDiscoveryViewModel itemViewModel = this.mItemViewModel;
        // With flags 1 or 2 and a view model, the serial is read; with a null view model the text
        // is still written, as null.
        if ((dirtyFlags & 3) != 0 && itemViewModel != null) {
            itemViewModelDeviceSerial = itemViewModel.getDeviceSerial();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, itemViewModelDeviceSerial);
        }
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutDeviceDiscoveryItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_device_discovery_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_device_discovery_item, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutDeviceDiscoveryItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag check requires a view inflated from this item layout; otherwise bind throws a
        // RuntimeException that quotes the tag it found.
        if ("layout/layout_device_discovery_item_0".equals(view.getTag())) {
            return new LayoutDeviceDiscoveryItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
