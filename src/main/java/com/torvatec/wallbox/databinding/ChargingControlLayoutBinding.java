/*
 * Keeps a small device-image layout in step with a ChargingViewModel and an ActionHandlers object.
 * The setters store a value, set a bit in mDirtyFlags under the object's lock and request a
 * rebind. executeBindings later takes and clears those bits and uses them to decide which views to
 * touch. The view model reaches the image and its container through static methods on
 * ChargingViewModel. Clicks on the image come back through the shared callback to
 * _internalCallbackOnClick, which reads the handlers at click time.
 */
package com.torvatec.wallbox.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.handler.ActionHandlers;
import com.torvatec.wallbox.viewmodel.ChargingViewModel;

public class ChargingControlLayoutBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final ImageView deviceImage;
    @NonNull
    public final PercentRelativeLayout deviceImageContainer;
    @NonNull
    private final PercentRelativeLayout mboundView0;
    private ChargingViewModel mVm;
    private ActionHandlers mHandlers;
    private final View.OnClickListener mCallback1;
    /**
     * Bit 1 marks the view model, bit 2 the handlers and bit 4 a full refresh; the constructor's
     * invalidateAll replaces the all-ones start value with 4.
     */
    private long mDirtyFlags = -1L;

    public ChargingControlLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // The three-slot array holds the root at 0, the container at 1 and the image at 2; each
        // tag is cleared once its view has been picked up.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.deviceImage = (ImageView)bindings[2];
        this.deviceImage.setTag(null);
        this.deviceImageContainer = (PercentRelativeLayout)bindings[1];
        this.deviceImageContainer.setTag(null);
        this.mboundView0 = (PercentRelativeLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Created before invalidateAll so the first executeBindings pass has a listener to attach;
        // the 1 comes back as sourceId on each click.
        this.mCallback1 = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigning 4 alone is enough for a full pass, since both masks tested in
            // executeBindings (5 and 4) contain bit 4.
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case BR.vm:
                this.setVm((ChargingViewModel)variable);
                break;
            case BR.handlers:
                this.setHandlers((ActionHandlers)variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setVm(@Nullable ChargingViewModel Vm) {
        // Watches the new view model in observer slot 0, so its change notices reach onFieldChange
        // with localFieldId 0.
        this.updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Nullable
    public ChargingViewModel getVm() {
        return this.mVm;
    }

    /**
     * The handlers are not observed, and bit 2 is in neither executeBindings mask, so setting them
     * updates no view; clicks simply read the new value.
     */
    public void setHandlers(@Nullable ActionHandlers Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    @Nullable
    public ActionHandlers getHandlers() {
        return this.mHandlers;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeVm((ChargingViewModel)object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only a whole-object change (BR._all) marks the view model dirty; a notice about any single
     * property returns false and triggers nothing here.
     */
    private boolean onChangeVm(ChargingViewModel Vm, int fieldId) {
        switch(fieldId) {
            case BR._all:
                synchronized(this) {
                    this.mDirtyFlags |= 1L;
                    return true;
                }
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a setter running during the pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ChargingViewModel vm = this.mVm;
        ActionHandlers handlers = this.mHandlers;
        // Mask 5 is bits 1 and 4: after setVm alone the flags are 1, 1 & 5 is nonzero and both
        // views refresh, while the listener step below is skipped.
        if ((dirtyFlags & 5L) != 0L) {
            ChargingViewModel.setDeviceImage(this.deviceImage, vm);
            ChargingViewModel.setDeviceImageContainer(this.deviceImageContainer, vm);
        }

        if ((dirtyFlags & 4L) != 0L) {
            // Attached only on a full refresh; the listener object never changes, because the
            // handler is looked up when a click arrives.
            this.deviceImage.setOnClickListener(this.mCallback1);
        }

    }

    /**
     * A click with no handlers set is ignored; sourceId is not checked, since this layout has a
     * single callback.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        ActionHandlers handlers = this.mHandlers;
        boolean handlersNotNull = false;
        if(handlers != null) {
            handlersNotNull = true;
        }

        if (handlersNotNull) {
            handlers.onDeviceImageClick();
        }
    }

    @NonNull
    public static ChargingControlLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingControlLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ChargingControlLayoutBinding)DataBindingUtil.inflate(inflater, R.layout.charging_control_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChargingControlLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingControlLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.charging_control_layout, null, false), bindingComponent);
    }

    @NonNull
    public static ChargingControlLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingControlLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/charging_control_layout_0"; any other tag, including
        // null, raises a RuntimeException naming the tag found.
        if (!"layout/charging_control_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ChargingControlLayoutBinding(bindingComponent, view);
        }
    }
}
