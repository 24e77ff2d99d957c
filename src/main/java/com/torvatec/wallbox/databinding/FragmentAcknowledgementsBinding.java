/*
 * Binds an acknowledgements screen to an AcknowledgementViewModel. The screen is a ScrollView
 * holding four TextViews, two of which show the view model's Netty project title and notice body.
 * Setting the view model marks a dirty bit and requests a rebind; executeBindings later reads both
 * strings and writes them into those two TextViews. The dirty flags are the only state shared
 * between the setter and the rebind pass, and they are read and written under the object's lock.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.viewmodel.AcknowledgementViewModel;

public class FragmentAcknowledgementsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding-array slots for the two views that have an id but no bound value,
     * so mapBindings places them at slots 3 and 4.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.acknowledgements_title, 3);
        sViewsWithIds.put(R.id.technical_vehicle_charging_text, 4);
    }

    @NonNull
    public final TextView acknowledgementsNettyProjectTitle;
    @NonNull
    public final TextView acknowledgementsTitle;
    /**
     * Bit 1 means a view model was set and bit 2 means a full refresh; the constructor's
     * invalidateAll replaces this initial value with 2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private AcknowledgementViewModel mVm;
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    public final TextView nettyNoticeText;
    @NonNull
    public final TextView technicalVehicleChargingText;

    public FragmentAcknowledgementsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Resolves five views into slots 0 to 4: slots 0, 1 and 2 are found through their binding
        // tags, which are then cleared with setTag(null), while slots 3 and 4 come from
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.acknowledgementsNettyProjectTitle = (TextView) bindings[1];
        this.acknowledgementsNettyProjectTitle.setTag(null);
        this.acknowledgementsTitle = (TextView) bindings[3];
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.nettyNoticeText = (TextView) bindings[2];
        this.nettyNoticeText.setTag(null);
        this.technicalVehicleChargingText = (TextView) bindings[4];
        setRootTag(root);
        // Schedules the first pass so the texts get written even if no view model is ever set; in
        // that case both are set to null.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending bit 1 is replaced; bit 2 alone still passes
            // the mask 3 check in executeBindings.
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

    /**
     * Returns false for ids this layout does not declare; for BR.vm the value is cast, so an
     * object of another type throws ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.vm:
                setVm((AcknowledgementViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * The view model is not registered for observation, so later changes inside it do not refresh
     * the views; only another call to setVm does.
     */
    public void setVm(@Nullable AcknowledgementViewModel Vm) {
        this.mVm = Vm;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Nullable
    public AcknowledgementViewModel getVm() {
        return this.mVm;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String vmNettyNoticeText = null;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a setVm arriving during this pass
            // sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        AcknowledgementViewModel vm = this.mVm;
        String vmNettyProjectTitle = null;
        // Mask 3 covers both bits: the flags are 1 after setVm and 2 after invalidateAll, and
        // either way the strings are read again; with a null view model both stay null.
        if ((dirtyFlags & 3) != 0 && vm != null) {
            vmNettyNoticeText = vm.getNettyProjectNoticeBody();
            vmNettyProjectTitle = vm.getNettyProjectTitle();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.acknowledgementsNettyProjectTitle, vmNettyProjectTitle);
            TextViewBindingAdapter.setText(this.nettyNoticeText, vmNettyNoticeText);
        }
    }

    @NonNull
    public static FragmentAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAcknowledgementsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_acknowledgements, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_acknowledgements, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentAcknowledgementsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAcknowledgementsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag names this layout; any other view, including one with no
        // tag, makes bind throw.
        if ("layout/fragment_acknowledgements_0".equals(view.getTag())) {
            return new FragmentAcknowledgementsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
