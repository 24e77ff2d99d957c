/*
 * Binds one main navigation-drawer entry to a DrawerMainItemModel, showing its icon and title and
 * forwarding clicks on the whole row to the model. The model is observed under local id 0. Setting
 * it or an all-properties notification marks bit 0x1, and construction or invalidateAll marks 0x2.
 * executeBindings clears the flags, rebinds icon and title when either bit is set, and attaches
 * the click listener only on the initial binding. Clicks arrive through the shared callback
 * listener in _internalCallbackOnClick, which looks up the current model at click time.
 */
package com.torvatec.wallbox.databinding;

import android.view.View;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;

public class DrawerMainItemBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because every view here is reached through a binding tag rather than a bare id.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.ImageView drawerMainItemIcon;
    public final android.widget.TextView drawerMainItemTitle;
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private com.torvatec.wallbox.viewmodel.DrawerMainItemModel mDrawerItemViewModel;
    // listeners
    private final android.view.View.OnClickListener mCallback3;
    // dirty flags: 0x1 drawerItemViewModel, 0x2 initial binding
    private long mDirtyFlags = -1L;

    /**
     * Maps three slots: 0 is the row layout, 1 the icon and 2 the title. The 1 passed to super is
     * the single observed local.
     */
    public DrawerMainItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.drawerMainItemIcon = (android.widget.ImageView) bindings[1];
        this.drawerMainItemIcon.setTag(null);
        this.drawerMainItemTitle = (android.widget.TextView) bindings[2];
        this.drawerMainItemTitle.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The click callback is built after the views and before invalidateAll, because the first
        // executeBindings attaches it to the row. Its source id 1 is what _internalCallbackOnClick
        // receives.
        setRootTag(root);
        // listeners
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 1);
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
            case BR.drawerItemViewModel:
                setDrawerItemViewModel((com.torvatec.wallbox.viewmodel.DrawerMainItemModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The registration moves to the new model first, then bit 0x1 forces icon and title to
     * refresh. The click listener is not re-attached, because each click reads
     * mDrawerItemViewModel afresh.
     */
    public void setDrawerItemViewModel(com.torvatec.wallbox.viewmodel.DrawerMainItemModel DrawerItemViewModel) {
        updateRegistration(0, DrawerItemViewModel);
        this.mDrawerItemViewModel = DrawerItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.drawerItemViewModel);
        super.requestRebind();
    }
    public com.torvatec.wallbox.viewmodel.DrawerMainItemModel getDrawerItemViewModel() {
        return mDrawerItemViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDrawerItemViewModel((com.torvatec.wallbox.viewmodel.DrawerMainItemModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all marks the entry dirty; a single-property notification returns false and leaves
     * the views unchanged.
     */
    private boolean onChangeDrawerItemViewModel(com.torvatec.wallbox.viewmodel.DrawerMainItemModel DrawerItemViewModel, int fieldId) {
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
        // drawerItemViewModel.icon
        int drawerItemViewModelIcon = 0;
        // drawerItemViewModel.title
        int drawerItemViewModelTitle = 0;
        // drawerItemViewModel
        com.torvatec.wallbox.viewmodel.DrawerMainItemModel drawerItemViewModel = mDrawerItemViewModel;

        // Icon and title are ints read from the model; with no model both stay 0. The 0x3 mask
        // means either bit rereads both.
        if ((dirtyFlags & 0x3L) != 0) {
            // read drawerItemViewModel.icon
            drawerItemViewModelIcon = drawerItemViewModel != null ? drawerItemViewModel.getIcon() : 0;
            // read drawerItemViewModel.title
            drawerItemViewModelTitle = drawerItemViewModel != null ? drawerItemViewModel.getTitle() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The title int goes to the TextView setText overload that takes an int.
            com.torvatec.wallbox.viewmodel.DataBindingAdapters.setImageViewSource(this.drawerMainItemIcon, drawerItemViewModelIcon);
            this.drawerMainItemTitle.setText(drawerItemViewModelTitle);
        }
        // Attached only when the initial-binding bit is set, so a new model alone does not
        // re-attach the listener.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView0.setOnClickListener(mCallback3);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // drawerItemViewModel
        com.torvatec.wallbox.viewmodel.DrawerMainItemModel drawerItemViewModel = mDrawerItemViewModel;
        // drawerItemViewModel != null
        boolean drawerItemViewModelJavaLangObjectNull = false;

        drawerItemViewModelJavaLangObjectNull = (drawerItemViewModel) != (null);
        if (drawerItemViewModelJavaLangObjectNull) {
            drawerItemViewModel.onClick(callbackArg_0);
        }
    }
    public static DrawerMainItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates through the data-binding utility with the default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerMainItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (DrawerMainItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.drawer_main_item, root, attachToRoot, bindingComponent);
    }
    public static DrawerMainItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerMainItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the root through the tag check.
        return bind(inflater.inflate(R.layout.drawer_main_item, null, false), bindingComponent);
    }
    public static DrawerMainItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DrawerMainItemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag, or binding stops with a RuntimeException.
        if (!"layout/drawer_main_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DrawerMainItemBinding(bindingComponent, view);
    }
}
