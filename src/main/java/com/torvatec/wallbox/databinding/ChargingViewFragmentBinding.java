/*
 * Binds the charging screen's layout to a ChargingViewModel and an ActionHandlers object, and
 * drives an included device-image layout held as deviceContainer. The view model is observed, and
 * each of its property notices sets its own bit in mDirtyFlags. executeBindings then takes and
 * clears those bits and reads only the changed getters. It writes the matching views, passes the
 * view model and handlers on to deviceContainer and finally runs that binding's pending work.
 * Clicks on the device control button go through the shared callback to the handlers, while the
 * rate and time buttons get small listener classes that call the view model directly.
 */
package com.torvatec.wallbox.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.handler.ActionHandlers;
import com.torvatec.wallbox.viewmodel.ChargingViewModel;
import com.torvatec.wallbox.viewmodel.DataBindingAdapters;
import com.torvatec.wallbox.viewmodel.SetRateViewModel;
import com.torvatec.wallbox.viewmodel.SetTimeViewModel;

public class ChargingViewFragmentBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout bottomControls;
    @NonNull
    public final LinearLayout buttonBar;
    @NonNull
    public final LinearLayout currentSettingsContainer;
    @NonNull
    public final ChargingControlLayoutBinding deviceContainer;
    @NonNull
    public final ImageButton deviceControlButton;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView3;
    @NonNull
    private final RelativeLayout mboundView7;
    @NonNull
    public final TextView powerText;
    @NonNull
    public final RelativeLayout powerTextContainer;
    @NonNull
    public final TextView rateText;
    @NonNull
    public final RelativeLayout rateTextContainer;
    @NonNull
    public final Button setRate;
    @NonNull
    public final Button setTimeButton;
    private OnClickListenerImpl mSetRateClickListener;
    private OnClickListenerImpl1 mSetTimeClickListener;
    private ChargingViewModel mVm;
    private ActionHandlers mHandlers;
    private final View.OnClickListener mCallback2;
    /**
     * Bits: 1 time model, 2 view model, 4 energy model, 8 included layout, 16 handlers, 32 timer
     * label, 64 its colour, 128 button image, 256 button enabled, 512 button visibility, 1024
     * progress visibility, 2048 power text, 4096 rate, 8192 full refresh.
     */
    private long mDirtyFlags = -1L;

    public ChargingViewFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 4);
        // Of the 14 slots, 0 to 7 are tagged views of this layout, 8 is the included layout's
        // binding, and 9 to 13 are views found by id through sViewsWithIds, whose tags are left as
        // they are.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.bottomControls = (FrameLayout)bindings[9];
        this.buttonBar = (LinearLayout)bindings[10];
        this.currentSettingsContainer = (LinearLayout)bindings[11];
        this.deviceContainer = (ChargingControlLayoutBinding)bindings[8];
        this.deviceControlButton = (ImageButton)bindings[2];
        this.deviceControlButton.setTag(null);
        this.mboundView0 = (RelativeLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (ProgressBar)bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView7 = (RelativeLayout)bindings[7];
        this.mboundView7.setTag(null);
        this.powerText = (TextView)bindings[5];
        this.powerText.setTag(null);
        this.powerTextContainer = (RelativeLayout)bindings[12];
        this.rateText = (TextView)bindings[6];
        this.rateText.setTag(null);
        this.rateTextContainer = (RelativeLayout)bindings[13];
        this.setRate = (Button)bindings[4];
        this.setRate.setTag(null);
        this.setTimeButton = (Button)bindings[1];
        this.setTimeButton.setTag(null);
        this.setRootTag(root);
        // This one callback, source id 1, serves only the device control button; the rate and time
        // buttons use the listener classes at the bottom instead.
        this.mCallback2 = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 8192L;
        }

        // The included layout is invalidated too, so a full refresh here also redraws the device
        // image.
        this.deviceContainer.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in the included layout counts as pending here, because executeBindings
        // finishes by running it.
        return this.deviceContainer.hasPendingBindings();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case BR.energyViewModel:
            case BR.timeViewModel:
                break;
            case BR.handlers:
                this.setHandlers((ActionHandlers)variable);
                break;
            case BR.vm:
                this.setVm((ChargingViewModel)variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setTimeViewModel(@Nullable SetTimeViewModel TimeViewModel) {
    }

    @Nullable
    public SetTimeViewModel getTimeViewModel() {
        return null;
    }

    public void setEnergyViewModel(@Nullable SetRateViewModel EnergyViewModel) {
    }

    @Nullable
    public SetRateViewModel getEnergyViewModel() {
        return null;
    }

    public void setVm(@Nullable ChargingViewModel Vm) {
        // Observer slot 1 belongs to the view model, so its notices arrive in onFieldChange with
        // localFieldId 1 and are sorted by onChangeVm.
        this.updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Nullable
    public ChargingViewModel getVm() {
        return this.mVm;
    }

    public void setHandlers(@Nullable ActionHandlers Handlers) {
        // Only bit 16 is set; executeBindings then hands the handlers to deviceContainer, and this
        // layout's own click path reads mHandlers when a click arrives.
        this.mHandlers = Handlers;
        synchronized(this) {
            this.mDirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    @Nullable
    public ActionHandlers getHandlers() {
        return this.mHandlers;
    }

    /**
     * Slots 0 to 3 stand for the time model, view model, energy model and included layout,
     * matching the bits 1, 2, 4 and 8 their handlers set.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeTimeViewMode((SetTimeViewModel)object, fieldId);
            case 1:
                return this.onChangeVm((ChargingViewModel)object, fieldId);
            case 2:
                return this.onChangeEnergyViewMo((SetRateViewModel)object, fieldId);
            case 3:
                return this.onChangeDeviceContai((ChargingControlLayoutBinding)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeTimeViewMode(SetTimeViewModel TimeViewModel, int fieldId) {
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

    /**
     * Each property notice maps to one bit, so only the views tied to that property are rewritten;
     * a property not listed returns false and causes no rebind.
     */
    private boolean onChangeVm(ChargingViewModel Vm, int fieldId) {
        switch(fieldId) {
            case BR._all:
                synchronized(this) {
                    this.mDirtyFlags |= 2L;
                    return true;
                }
            case BR.chargeCommandProgressVisibility:
                synchronized(this) {
                    this.mDirtyFlags |= 1024L;
                    return true;
                }
            case BR.currentRate:
                synchronized(this) {
                    this.mDirtyFlags |= 4096L;
                    return true;
                }
            case BR.deviceControlButtonImage:
                synchronized(this) {
                    this.mDirtyFlags |= 128L;
                    return true;
                }
            case BR.deviceControlButtonVisibility:
                synchronized(this) {
                    this.mDirtyFlags |= 512L;
                    return true;
                }
            case BR.deviceControlEnabled:
                synchronized(this) {
                    this.mDirtyFlags |= 256L;
                    return true;
                }
            case BR.powerUseFormatted:
                synchronized(this) {
                    this.mDirtyFlags |= 2048L;
                    return true;
                }
            case BR.timerLabel:
                synchronized(this) {
                    this.mDirtyFlags |= 32L;
                    return true;
                }
            case BR.timerLabelColor:
                synchronized(this) {
                    this.mDirtyFlags |= 64L;
                    return true;
                }
            default:
                return false;
        }
    }

    private boolean onChangeEnergyViewMo(SetRateViewModel EnergyViewModel, int fieldId) {
        switch(fieldId) {
            case BR._all:
                synchronized(this) {
                    this.mDirtyFlags |= 4L;
                    return true;
                }
            default:
                return false;
        }
    }

    private boolean onChangeDeviceContai(ChargingControlLayoutBinding deviceContainer, int fieldId) {
        switch(fieldId) {
            case BR._all:
                synchronized(this) {
                    this.mDirtyFlags |= 8L;
                    return true;
                }
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a notice arriving mid-pass sets
            // bits for the next pass rather than being dropped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // These defaults stay when vm is null: 0 for the image, colour and both visibilities (0 is
        // View.VISIBLE), false for enabled and null for texts and listeners.
        int deviceControlButtonImage = 0;
        boolean deviceControlEnabled = false;
        int timerLabelColor = 0;
        int chargeCommandProgressVisibility = 0;
        int deviceControlButtonVisibility = 0;
        String currentRate = null;
        OnClickListenerImpl setRateClickListener = null;
        String currentRateText = null;
        ChargingViewModel vm = this.mVm;
        String powerUseFormatted = null;
        String timerLabel = null;
        OnClickListenerImpl1 setTimeClickListener = null;
        ActionHandlers handlers = this.mHandlers;
        // 16354 is every view-model bit (2 and 32 through 4096) plus the full-refresh bit 8192, so
        // no getter runs when only the handlers or other slots changed.
        if ((dirtyFlags & 16354L) != 0L) {
            // Each mask is 8192 plus 2 plus the property's own bit; 8322 is 8192 + 128 + 2, so the
            // image is read on a full refresh, a new view model or a BR.deviceControlButtonImage
            // notice.
            if ((dirtyFlags & 8322L) != 0L && vm != null) {
                deviceControlButtonImage = vm.getDeviceControlButtonImage();
            }

            if ((dirtyFlags & 8450L) != 0L && vm != null) {
                deviceControlEnabled = vm.getDeviceControlEnabled();
            }

            if ((dirtyFlags & 8258L) != 0L && vm != null) {
                timerLabelColor = vm.getTimerLabelColor();
            }

            if ((dirtyFlags & 9218L) != 0L && vm != null) {
                chargeCommandProgressVisibility = vm.getChargeCommandProgressVisibility();
            }

            if ((dirtyFlags & 8706L) != 0L && vm != null) {
                deviceControlButtonVisibility = vm.getDeviceControlButtonVisibility();
            }

            // The listener objects are made once and reused across passes; with a null view model
            // this block is skipped and both listeners stay null, so the two buttons lose their
            // listeners below.
            if ((dirtyFlags & 8194L) != 0L && vm != null) {
                if (this.mSetRateClickListener == null) {
                    this.mSetRateClickListener = new OnClickListenerImpl();
                }

                setRateClickListener = this.mSetRateClickListener.setValue(vm);
                if (this.mSetTimeClickListener == null) {
                    this.mSetTimeClickListener = new OnClickListenerImpl1();
                }

                setTimeClickListener = this.mSetTimeClickListener.setValue(vm);
            }

            if ((dirtyFlags & 12290L) != 0L) {
                if (vm != null) {
                    currentRate = vm.getCurrentRate();
                }

                // String.valueOf turns a null rate, or a null view model, into the text "null"
                // rather than leaving rateText empty.
                currentRateText = String.valueOf(currentRate);
            }

            if ((dirtyFlags & 10242L) != 0L && vm != null) {
                powerUseFormatted = vm.getPowerUseFormatted();
            }

            if ((dirtyFlags & 8226L) != 0L && vm != null) {
                timerLabel = vm.getTimerLabel();
            }
        }

        // 8194 fires for a new view model or a full refresh; the included layout gets the same
        // view model and does its own dirty tracking.
        if ((dirtyFlags & 8194L) != 0L) {
            this.deviceContainer.setVm(vm);
            this.setRate.setOnClickListener(setRateClickListener);
            this.setTimeButton.setOnClickListener(setTimeClickListener);
        }

        // 8208 is the handlers bit 16 plus the full-refresh bit 8192.
        if ((dirtyFlags & 8208L) != 0L) {
            this.deviceContainer.setHandlers(handlers);
        }

        // Set only on a full refresh, since this listener never changes and looks up the handlers
        // on each click.
        if ((dirtyFlags & 8192L) != 0L) {
            this.deviceControlButton.setOnClickListener(this.mCallback2);
        }

        if ((dirtyFlags & 8322L) != 0L) {
            DataBindingAdapters.setImageViewSource(this.deviceControlButton, deviceControlButtonImage);
        }

        if ((dirtyFlags & 8450L) != 0L) {
            DataBindingAdapters.setImageButtonEnabled(this.deviceControlButton, deviceControlEnabled);
        }

        if ((dirtyFlags & 8706L) != 0L) {
            this.deviceControlButton.setVisibility(deviceControlButtonVisibility);
        }

        if ((dirtyFlags & 9218L) != 0L) {
            this.mboundView3.setVisibility(chargeCommandProgressVisibility);
        }

        if ((dirtyFlags & 10242L) != 0L) {
            TextViewBindingAdapter.setText(this.powerText, powerUseFormatted);
        }

        // Worked case: a BR.currentRate notice sets 4096; 4096 & 12290 is nonzero so rateText is
        // rewritten, while 4096 & 8322 is zero so the button image is left alone.
        if ((dirtyFlags & 12290L) != 0L) {
            TextViewBindingAdapter.setText(this.rateText, currentRateText);
        }

        if ((dirtyFlags & 8226L) != 0L) {
            TextViewBindingAdapter.setText(this.setTimeButton, timerLabel);
        }

        if ((dirtyFlags & 8258L) != 0L) {
            this.setTimeButton.setTextColor(timerLabelColor);
        }

        // Runs last so the included layout picks up the view model and handlers set above within
        // this same pass.
        this.deviceContainer.executePendingBindings();
    }

    /**
     * With no handlers set the click is dropped; sourceId is not checked, because only one view
     * uses this callback.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        ActionHandlers handlers = this.mHandlers;
        boolean handlersNotNull = false;
        if(handlers != null) {
            handlersNotNull = true;
        }

        if (handlersNotNull) {
            handlers.onClickDeviceControl();
        }

    }

    @NonNull
    public static ChargingViewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingViewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ChargingViewFragmentBinding)DataBindingUtil.inflate(inflater, R.layout.charging_view_fragment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChargingViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingViewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.charging_view_fragment, null, false), bindingComponent);
    }

    @NonNull
    public static ChargingViewFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChargingViewFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/charging_view_fragment_0"; any other tag, including
        // null, raises a RuntimeException naming the tag found.
        if (!"layout/charging_view_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ChargingViewFragmentBinding(bindingComponent, view);
        }
    }

    static {
        // View 7 includes charging_control_layout, whose binding fills slot 8; this is how
        // bindings[8] becomes the ChargingControlLayoutBinding.
        sIncludes = new IncludedLayouts(14);
        sIncludes.setIncludes(7, new String[]{"charging_control_layout"}, new int[]{8}, new int[]{R.layout.charging_control_layout});
        sViewsWithIds = new SparseIntArray();
        // These ids map views with no bound values of their own to slots 9 to 13.
        sViewsWithIds.put(R.id.bottom_controls, 9);
        sViewsWithIds.put(R.id.button_bar, 10);
        sViewsWithIds.put(R.id.current_settings_container, 11);
        sViewsWithIds.put(R.id.power_text_container, 12);
        sViewsWithIds.put(R.id.rate_text_container, 13);
    }

    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private ChargingViewModel value;

        public OnClickListenerImpl1 setValue(ChargingViewModel value) {
            this.value = value;
            // Returns null instead of itself for a null view model, so the caller installs no
            // listener and onClick never runs with a null value.
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            this.value.onSetTimeClick(arg0);
        }
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private ChargingViewModel value;

        public OnClickListenerImpl setValue(ChargingViewModel value) {
            this.value = value;
            // Same null rule as the time-button listener: a null view model yields no listener, so
            // onSetRateClick is only reached with a value set.
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            this.value.onSetRateClick(arg0);
        }
    }
}
