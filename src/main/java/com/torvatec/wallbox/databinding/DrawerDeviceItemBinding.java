/*
 * Binds one device row of the navigation drawer to a DrawerDeviceItemModel, showing its device
 * name and power use as text. Setting the model or an all-properties notification marks bit 0x1,
 * and construction or invalidateAll marks 0x2. executeBindings clears the flags under the lock
 * and, if either bit was set, re-reads both values and sets both texts. The delete button, image
 * container and image are only exposed as fields for other code to use; no values are bound to
 * them.
 */
package com.torvatec.wallbox.databinding;

import android.view.View;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;

public class DrawerDeviceItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The three id-only views in slots 3 to 5; they have no binding expressions, so their tags
        // are never cleared.
        sViewsWithIds.put(R.id.device_list_item_delete_button, 3);
        sViewsWithIds.put(R.id.nav_device_image_container, 4);
        sViewsWithIds.put(R.id.drawer_device_image, 5);
    }
    // views
    public final android.widget.Button deviceListItemDeleteButton;
    public final android.widget.RelativeLayout deviceListItemRow;
    public final com.makeramen.roundedimageview.RoundedImageView drawerDeviceImage;
    public final android.widget.TextView drawerDeviceName;
    public final android.support.percent.PercentRelativeLayout navDeviceImageContainer;
    public final android.widget.TextView navDevicePowerUse;
    // variables
    private com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel mItemViewModel;
    // dirty flags: 0x1 itemViewModel, 0x2 initial binding
    private long mDirtyFlags = -1L;

    /**
     * Maps six slots from root: 0 is the row itself, 1 and 2 the bound texts, and 3 to 5 the
     * id-only views. The 1 passed to super is the single observed local, the item model.
     */
    public DrawerDeviceItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.deviceListItemDeleteButton = (android.widget.Button) bindings[3];
        this.deviceListItemRow = (android.widget.RelativeLayout) bindings[0];
        this.deviceListItemRow.setTag(null);
        this.drawerDeviceImage = (com.makeramen.roundedimageview.RoundedImageView) bindings[5];
        this.drawerDeviceName = (android.widget.TextView) bindings[1];
        this.drawerDeviceName.setTag(null);
        this.navDeviceImageContainer = (android.support.percent.PercentRelativeLayout) bindings[4];
        this.navDevicePowerUse = (android.widget.TextView) bindings[2];
        this.navDevicePowerUse.setTag(null);
        setRootTag(root);
        // Runs after all fields are assigned, since the scheduled pass reads both text views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.itemViewModel:
                setItemViewModel((com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Registration is updated before storing the field so notifications now come from the new
     * model. Bit 0x1 then forces both texts to refresh, and a null model clears them.
     */
    public void setItemViewModel(com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel ItemViewModel) {
        updateRegistration(0, ItemViewModel);
        this.mItemViewModel = ItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.itemViewModel);
        super.requestRebind();
    }
    public com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel getItemViewModel() {
        return mItemViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemViewModel((com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only the BR._all notification marks the row dirty. A notification for a single property
     * returns false, so the texts stay as they are until a full notification or a new model
     * arrives.
     */
    private boolean onChangeItemViewModel(com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel ItemViewModel, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // itemViewModel.powerUse
        java.lang.String itemViewModelPowerUse = null;
        // itemViewModel
        com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel itemViewModel = mItemViewModel;
        // itemViewModel.deviceName
        java.lang.String itemViewModelDeviceName = null;

        // Both bits share the 0x3 mask, so any pending change rereads both values. For example,
        // flags 0x1 give 0x1 & 0x3 = 1, which is nonzero. A null model yields null for each value,
        // which clears the texts.
        if ((dirtyFlags & 0x3L) != 0) {
            // read itemViewModel.powerUse
            itemViewModelPowerUse = itemViewModel != null ? itemViewModel.getPowerUse() : null;
            // read itemViewModel.deviceName
            itemViewModelDeviceName = itemViewModel != null ? itemViewModel.getDeviceName() : null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.drawerDeviceName, itemViewModelDeviceName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.navDevicePowerUse, itemViewModelPowerUse);
        }
    }
    public static DrawerDeviceItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates through the data-binding utility with the default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerDeviceItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (DrawerDeviceItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.drawer_device_item, root, attachToRoot, bindingComponent);
    }
    public static DrawerDeviceItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerDeviceItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the root through the tag check.
        return bind(inflater.inflate(R.layout.drawer_device_item, null, false), bindingComponent);
    }
    public static DrawerDeviceItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerDeviceItemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag, or a RuntimeException is thrown.
        if (!"layout/drawer_device_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DrawerDeviceItemBinding(bindingComponent, view);
    }
}
