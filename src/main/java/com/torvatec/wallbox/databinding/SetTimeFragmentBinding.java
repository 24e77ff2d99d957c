/*
 * Connects the set-time screen layout to two view models: the time label text and the wheel-picker
 * handler come from SetTimeViewModel, and the set button's click listener comes from
 * ChargingViewModel. The setters, observable callbacks and invalidateAll only record dirty bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and pushes
 * only the affected values to the views. The bits are 0x1 for the charging model, 0x2 for the
 * set-time model, 0x4 for its timeText property and 0x8 for a full refresh. The static bind and
 * inflate helpers check or inflate the layout and then construct the binding.
 */
package com.torvatec.wallbox.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.horizontalwheelpicker.HorizontalWheelPicker;
import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.viewmodel.ChargingViewModel;
import com.torvatec.wallbox.viewmodel.SetTimeViewModel;

public class SetTimeFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the limit_label view id to slot 4 of the bindings array, so mapBindings finds it by id
     * rather than by binding tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.limit_label, 4);
    }

    public final TextView limitLabel;
    private OnClickListenerImpl mTimeSetButtonListener;
    private RotationChangedHandl mTimeHoursPickerHandler;
    private ChargingViewModel mChargingViewModel;
    private SetTimeViewModel mSetTimeViewModel;
    private final LinearLayout mboundView0;
    public final TextView timeHours;
    public final HorizontalWheelPicker timeHoursPicker;
    public final Button timeSetButton;
    private long mDirtyFlags = -1;

    public SetTimeFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 reserves two observable registration slots: slot 0 for the charging model and slot
        // 1 for the set-time model, matching the updateRegistration calls and onFieldChange.
        super(bindingComponent, root, 2);
        // Collects the five views of the layout into an array indexed 0 to 4, which the casts
        // below read by position.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.limitLabel = (TextView) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag used to locate each bound view, leaving setRootTag to put this binding on
        // the root.
        this.mboundView0.setTag(null);
        this.timeHours = (TextView) bindings[1];
        this.timeHours.setTag(null);
        this.timeHoursPicker = (HorizontalWheelPicker) bindings[3];
        this.timeHoursPicker.setTag(null);
        this.timeSetButton = (Button) bindings[2];
        this.timeSetButton.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x8, so the first executeBindings refreshes the text,
        // handler and listener together.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x8 matches every mask tested in executeBindings, so any
            // bits already pending add nothing.
            mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.chargingViewModel:
                setChargingViewModel((ChargingViewModel) variable);
                break;
            case BR.setTimeViewModel:
                setSetTimeViewModel((SetTimeViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        return variableSet;
    }

    public void setChargingViewModel(ChargingViewModel chargingViewModel) {
        // Moves the slot 0 observer to the new model, so its later property changes reach
        // onFieldChange.
        updateRegistration(0, chargingViewModel);
        this.mChargingViewModel = chargingViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.chargingViewModel);
        super.requestRebind();
    }

    public ChargingViewModel getChargingViewModel() {
        return mChargingViewModel;
    }

    public void setSetTimeViewModel(SetTimeViewModel setTimeViewModel) {
        updateRegistration(1, setTimeViewModel);
        this.mSetTimeViewModel = setTimeViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.setTimeViewModel);
        super.requestRebind();
    }

    public SetTimeViewModel getSetTimeViewModel() {
        return mSetTimeViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeChargingView((ChargingViewModel) object, fieldId);
            case 1:
                return onChangeSetTimeViewM((SetTimeViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeChargingView(ChargingViewModel ChargingView, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeSetTimeViewM(SetTimeViewModel SetTimeViewM, int fieldId) {
        // Only a whole-object change or a timeText change sets a bit. Changes to other properties
        // of the set-time model return false and leave the views as they are.
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case BR.timeText: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and resets them under the lock. A change that arrives while the views
        // are being updated sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String timeViewSetTimeViewMTimeText = null;
        com.torvatec.horizontalwheelpicker.HorizontalWheelPicker.RotationChangedHandler timeHoursPickerHandler2SetTim = null;
        android.view.View.OnClickListener timeSetButtonChargingView = null;
        com.torvatec.wallbox.viewmodel.ChargingViewModel chargingView = mChargingViewModel;
        com.torvatec.wallbox.viewmodel.SetTimeViewModel setTimeViewM = mSetTimeViewModel;

        // 0x9 is the charging-model bit or the full-refresh bit. Only these rebuild the button
        // listener, and the listener object is reused between passes.
        if ((dirtyFlags & 0x9L) != 0) {
            if (chargingView != null) {
                if (mTimeSetButtonListener == null) {
                    mTimeSetButtonListener = new OnClickListenerImpl();
                }
                mTimeSetButtonListener.setValue(chargingView);

                timeSetButtonChargingView = mTimeSetButtonListener;
            }
        }
        // 0xe covers the set-time model, its timeText and a full refresh. For example, a
        // timeText-only change (0x4) updates the label but skips the 0xa handler step.
        if ((dirtyFlags & 0xeL) != 0) {

            if (setTimeViewM != null) {
                // read setTimeViewM.timeText
                timeViewSetTimeViewMTimeText = setTimeViewM.getTimeText();

                if ((dirtyFlags & 0xaL) != 0) {

                    if (setTimeViewM != null) {
                        if (mTimeHoursPickerHandler == null) {
                            mTimeHoursPickerHandler = new RotationChangedHandl();
                        }
                        mTimeHoursPickerHandler.setValue(setTimeViewM);

                        timeHoursPickerHandler2SetTim = mTimeHoursPickerHandler;
                    }
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.timeHours, timeViewSetTimeViewMTimeText);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // If the set-time model is null, the handler stays null and is passed here, which
            // removes the picker's handler.
            this.timeHoursPicker.setOnRotationChanged(timeHoursPickerHandler2SetTim);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // With no charging model, null is passed, which removes the button's click listener.
            this.timeSetButton.setOnClickListener(timeSetButtonChargingView);
        }
    }

    public static SetTimeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SetTimeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (SetTimeFragmentBinding) DataBindingUtil.<SetTimeFragmentBinding>inflate(inflater, R.layout.set_time_fragment, root, attachToRoot, bindingComponent);
    }

    public static SetTimeFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static SetTimeFragmentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then checks the root tag through bind.
        return bind(inflater.inflate(R.layout.set_time_fragment, null, false), bindingComponent);
    }

    public static SetTimeFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static SetTimeFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Data binding writes this tag on the layout's root view. Any other view, including one
        // from a different layout, is rejected here.
        if (!"layout/set_time_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SetTimeFragmentBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private ChargingViewModel value;

        public OnClickListenerImpl setValue(ChargingViewModel value) {
            this.value = value;
            // Returns null when no model is given, so a caller can use the result directly as a
            // listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards each click, with the clicked view, to the charging model.
            this.value.onTimeControlSetClick(arg0);
        }
    }

    public static class RotationChangedHandl implements com.torvatec.horizontalwheelpicker.HorizontalWheelPicker.RotationChangedHandler {
        private SetTimeViewModel value;

        public RotationChangedHandl setValue(SetTimeViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onRotationChanged(com.torvatec.horizontalwheelpicker.HorizontalWheelPicker picker, double angle) {
            // Passes the picker and its new angle on to the set-time model.
            this.value.onTimeWheelPickerChanged(picker, angle);
        }
    }
}
