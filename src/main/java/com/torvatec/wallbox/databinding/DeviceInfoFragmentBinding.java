/*
 * Binds the device-info layout to a DeviceInfoViewModel. The name and IP address are two-way
 * editable text fields, and the max rate, serial number and firmware version are shown read-only.
 * The view model is observed under local id 0, so its property notifications arrive in
 * onFieldChange and onChangeVm, which set one bit per property in mDirtyFlags and return true so a
 * rebind is scheduled. executeBindings takes and clears those bits under the lock and updates only
 * the views whose masks match. Text the user types flows back to the view model setters through
 * the two inverse listeners.
 */
package com.torvatec.wallbox.databinding;

import android.view.View;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;

public class DeviceInfoFragmentBinding extends android.databinding.ViewDataBinding  {

    /**
     * Always null: this layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have ids but no binding expressions, mapped to slots 7 and 8 of the bindings
     * array so mapBindings can place them.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.info_container, 7);
        sViewsWithIds.put(R.id.info_container_separator, 8);
    }
    // views
    public final android.widget.EditText deviceName;
    public final android.widget.TextView firmwareVersion;
    public final android.widget.TableLayout infoContainer;
    public final android.view.View infoContainerSeparator;
    public final android.widget.EditText ipAddress;
    public final android.widget.TextView maxRate;
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.TextView mboundView6;
    public final android.widget.TextView serialNumber;
    // variables
    private com.torvatec.wallbox.viewmodel.DeviceInfoViewModel mVm;
    // listeners
    private android.databinding.InverseBindingListener deviceNameandroidTex = new android.databinding.InverseBindingListener() {
        // Runs through the text watcher attached on the initial binding each time the name field's
        // text changes. It copies the current text into the view model and does nothing while no
        // view model is set.
        @Override
        public void onChange() {
            // Inverse of vm.deviceName
            //         is vm.setDeviceName((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(deviceName);
            // localize variables for thread safety
            // vm
            com.torvatec.wallbox.viewmodel.DeviceInfoViewModel vm = mVm;
            // vm != null
            boolean vmObjectnull = false;
            // vm.setDeviceName((String) callbackArg_0)
            vmObjectnull = (vm) != (null);
            if (vmObjectnull) {
                vm.setDeviceName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the IP address field: its text is pushed into setIpAddress, and the change
     * is dropped while mVm is null.
     */
    private android.databinding.InverseBindingListener ipAddressandroidText = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.ipAddress
            //         is vm.setIpAddress((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(ipAddress);
            // localize variables for thread safety
            // vm
            com.torvatec.wallbox.viewmodel.DeviceInfoViewModel vm = mVm;
            // vm != null
            boolean vmObjectnull = false;
            // vm.setIpAddress((String) callbackArg_0)
            vmObjectnull = (vm) != (null);
            if (vmObjectnull) {
                vm.setIpAddress(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flags: 0x1 vm, 0x2 vm.deviceName, 0x4 vm.isEditMode, 0x8 vm.ipAddress,
    // 0x10 vm.maxRate, 0x20 vm.serialNumber, 0x40 vm.firmwareVersion, 0x80 initial binding
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed to super is the count of observed locals, here only the view model. mapBindings
     * fills nine slots from root: 0 to 6 hold the bound views and 7 and 8 the id-only views.
     */
    public DeviceInfoFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.deviceName = (android.widget.EditText) bindings[1];
        // Only the bound views have their tag cleared; infoContainer and infoContainerSeparator
        // are located by id and keep their tags.
        this.deviceName.setTag(null);
        this.firmwareVersion = (android.widget.TextView) bindings[5];
        this.firmwareVersion.setTag(null);
        this.infoContainer = (android.widget.TableLayout) bindings[7];
        this.infoContainerSeparator = (android.view.View) bindings[8];
        this.ipAddress = (android.widget.EditText) bindings[2];
        this.ipAddress.setTag(null);
        this.maxRate = (android.widget.TextView) bindings[3];
        this.maxRate.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.serialNumber = (android.widget.TextView) bindings[4];
        this.serialNumber.setTag(null);
        setRootTag(root);
        // Called last, after every view field is assigned, because the scheduled executeBindings
        // dereferences all of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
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
            case BR.vm:
                setVm((com.torvatec.wallbox.viewmodel.DeviceInfoViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * updateRegistration comes first so the listener moves from the old view model to the new one
     * before the field changes. Bit 0x1 is in every read mask, so a new view model, or null,
     * refreshes every bound view. With null, all texts are cleared and both edit fields are
     * disabled.
     */
    public void setVm(com.torvatec.wallbox.viewmodel.DeviceInfoViewModel Vm) {
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    public com.torvatec.wallbox.viewmodel.DeviceInfoViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((com.torvatec.wallbox.viewmodel.DeviceInfoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id to its dirty bit. BR._all sets 0x1, which every mask contains, so an
     * all-properties notification refreshes every view. Returning true asks the base class to
     * schedule a rebind, and an unknown property id returns false and is ignored.
     */
    private boolean onChangeVm(com.torvatec.wallbox.viewmodel.DeviceInfoViewModel Vm, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.deviceName: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case BR.firmwareVersion: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case BR.ipAddress: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case BR.isEditMode: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.maxRate: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case BR.serialNumber: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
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
        // vm.maxRate
        java.lang.String vmMaxRate = null;
        // vm.deviceName
        java.lang.String vmDeviceName = null;
        // vm.serialNumber
        java.lang.String vmSerialNumber = null;
        // vm
        com.torvatec.wallbox.viewmodel.DeviceInfoViewModel vm = mVm;
        // vm.isEditMode
        boolean vmIsEditMode = false;
        // vm.firmwareVersion
        java.lang.String vmFirmwareVersion = null;
        // vm.ipAddress
        java.lang.String vmIpAddress = null;

        // Each mask is the property's bit plus 0x1 (view model replaced) plus 0x80 (initial
        // binding). For example, 0x91 is 0x80|0x10|0x1. A maxRate notification alone gives 0x10,
        // and 0x10 & 0x91 is nonzero while 0x10 & 0x83 is zero, so only maxRate is read and set.
        if ((dirtyFlags & 0xffL) != 0) {
            // read vm.maxRate
            if ((dirtyFlags & 0x91L) != 0 && vm != null) {
                vmMaxRate = vm.getMaxRate();
            }
            // read vm.deviceName
            if ((dirtyFlags & 0x83L) != 0 && vm != null) {
                vmDeviceName = vm.getDeviceName();
            }
            // read vm.serialNumber
            if ((dirtyFlags & 0xa1L) != 0 && vm != null) {
                vmSerialNumber = vm.getSerialNumber();
            }
            // read vm.isEditMode
            if ((dirtyFlags & 0x85L) != 0 && vm != null) {
                vmIsEditMode = vm.getIsEditMode();
            }
            // read vm.firmwareVersion
            if ((dirtyFlags & 0xc1L) != 0 && vm != null) {
                vmFirmwareVersion = vm.getFirmwareVersion();
            }
            // read vm.ipAddress
            if ((dirtyFlags & 0x89L) != 0 && vm != null) {
                vmIpAddress = vm.getIpAddress();
            }
        }
        if ((dirtyFlags & 0x83L) != 0) {
            // The library's setText adapter leaves the field untouched when its text already
            // matches. Echoing the user's own edit back therefore does not reset the field.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.deviceName, vmDeviceName);
        }
        // The one isEditMode value enables or disables both editable fields together. It stays
        // false when no view model is set, leaving them read-only.
        if ((dirtyFlags & 0x85L) != 0) {
            this.deviceName.setEnabled(vmIsEditMode);
            this.ipAddress.setEnabled(vmIsEditMode);
        }
        // One-time setup, done only on the initial binding: attaches the inverse listeners as text
        // watchers and applies usesHtmlAnchors to the untagged-id text view in slot 6.
        if ((dirtyFlags & 0x80L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.deviceName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, deviceNameandroidTex);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ipAddress, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ipAddressandroidText);
            com.torvatec.wallbox.utils.CustomBindingAdapters.usesHtmlAnchors(this.mboundView6, true);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firmwareVersion, vmFirmwareVersion);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.ipAddress, vmIpAddress);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.maxRate, vmMaxRate);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.serialNumber, vmSerialNumber);
        }
    }
    public static DeviceInfoFragmentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates through the data-binding utility with the default component, returning the
        // binding for the inflated root.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DeviceInfoFragmentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (DeviceInfoFragmentBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.device_info_fragment, root, attachToRoot, bindingComponent);
    }
    public static DeviceInfoFragmentBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DeviceInfoFragmentBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the new root, which must pass the
        // tag check in bind.
        return bind(inflater.inflate(R.layout.device_info_fragment, null, false), bindingComponent);
    }
    public static DeviceInfoFragmentBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DeviceInfoFragmentBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag. Any other view throws rather than being
        // mapped into the wrong slots.
        if (!"layout/device_info_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DeviceInfoFragmentBinding(bindingComponent, view);
    }
}
