/*
 * Binds a rate-setting screen to two view models. A SetRateViewModel drives the rate text and a
 * HorizontalWheelPicker's mark counts, starting value and rotation handler, and a
 * ChargingViewModel supplies the set button's click action. Both view models are registered as
 * observables, so their property-change callbacks arrive in onFieldChange, which maps each
 * property to one bit of mDirtyFlags. executeBindings then takes and clears those bits and pushes
 * only the values whose bits are set. It wraps each view model in a reusable listener object that
 * forwards picker rotations and button clicks back to it.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.horizontalwheelpicker.HorizontalWheelPicker;
import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.viewmodel.ChargingViewModel;
import com.torvatec.wallbox.viewmodel.SetRateViewModel;

public class SetRateFragmentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the limit label is reached by id; it lands in slot 4 and has no bound value.
        sViewsWithIds.put(R.id.limit_label, 4);
    }

    @NonNull
    public final TextView energyRateText;
    @NonNull
    public final TextView limitLabel;
    /**
     * Bits: 1 SetRateViewModel set or wholly changed, 2 ChargingViewModel set or wholly changed, 4
     * rateText, 8 marksCount, 16 majorMarksCount, 32 minValue, 64 full refresh.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private ChargingViewModel mChargingView;
    /**
     * Kept across passes, so the same listener object is reused and only its target view model
     * changes.
     */
    private OnClickListenerImpl mChargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private SetRateViewModel mSetRateViewModel;
    /**
     * The picker's rotation handler is reused across passes in the same way.
     */
    private RotationChangedHandl mSetRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble;
    @NonNull
    public final HorizontalWheelPicker ratePicker;
    @NonNull
    public final Button setEnergyRateButton;

    public SetRateFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves two observer slots, used as slot 0 for SetRateViewModel and slot 1 for
        // ChargingViewModel by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.energyRateText = (TextView) bindings[1];
        this.energyRateText.setTag(null);
        this.limitLabel = (TextView) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ratePicker = (HorizontalWheelPicker) bindings[3];
        this.ratePicker.setTag(null);
        this.setEnergyRateButton = (Button) bindings[2];
        this.setEnergyRateButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 64 sets only the full-refresh bit, which every mask in executeBindings includes, so
            // every view value is rewritten on the next pass.
            this.mDirtyFlags = 64L;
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
        switch (variableId) {
            case BR.chargingViewModel:
                setChargingViewModel((ChargingViewModel) variable);
                break;
            case BR.setRateViewModel:
                setSetRateViewModel((SetRateViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setSetRateViewModel(@Nullable SetRateViewModel SetRateViewModel) {
        // Moves observer slot 0 from the previous view model to the new one, so property changes
        // on the old one no longer reach this binding; passing null just unregisters.
        updateRegistration(0, SetRateViewModel);
        this.mSetRateViewModel = SetRateViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.setRateViewModel);
        super.requestRebind();
    }

    @Nullable
    public SetRateViewModel getSetRateViewModel() {
        return this.mSetRateViewModel;
    }

    public void setChargingViewModel(@Nullable ChargingViewModel ChargingView) {
        // Slot 1 tracks the charging view model; onChangeChargingView acts only on its
        // whole-object change notifications.
        updateRegistration(1, ChargingView);
        this.mChargingView = ChargingView;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.chargingViewModel);
        super.requestRebind();
    }

    @Nullable
    public ChargingViewModel getChargingViewModel() {
        return this.mChargingView;
    }

    /**
     * localFieldId is the slot given to updateRegistration, which decides the cast: slot 0 holds a
     * SetRateViewModel and slot 1 a ChargingViewModel.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSetRateViewModel((SetRateViewModel) object, fieldId);
            case 1:
                return onChangeChargingView((ChargingViewModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Returns true when the property is one this layout shows, so the caller schedules a rebind;
     * each break leaves the switch with refreshed still true.
     */
    private boolean onChangeSetRateViewModel(SetRateViewModel SetRateViewModel, int fieldId) {
        boolean refreshed = true;
        switch (fieldId) {
            // BR._all sets bit 1, which every SetRateViewModel mask includes, so all four picker
            // and text values are read again.
            case BR._all:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                    break;
                }
            case BR.majorMarksCount:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                    break;
                }
            case BR.marksCount:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                    break;
                }
            case BR.minValue:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                    break;
                }
            case BR.rateText:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                    break;
                }
            default:
                refreshed = false;
                break;
        }
        return refreshed;
    }

    /**
     * Only a whole-object change sets bit 2 and rebinds the click listener; any single property
     * change returns false and schedules nothing.
     */
    private boolean onChangeChargingView(ChargingViewModel ChargingView, int fieldId) {
        switch (fieldId) {
            case BR._all:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        int setRateViewModelMinValue;
        int setRateViewModelMarksCount;
        String setRateViewModelRateText;
        int setRateViewModelMajorMarksCount;
        synchronized (this) {
            // Taking and clearing the flags under the lock lets changes made during this pass set
            // new bits for a following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RotationChangedHandl setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble = null;
        SetRateViewModel setRateViewModel = this.mSetRateViewModel;
        OnClickListenerImpl chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener = null;
        ChargingViewModel chargingView = this.mChargingView;
        // 125 is every bit except 2. If only the charging view model changed, the flags are 2, so
        // this block is skipped and every SetRateViewModel value keeps its default; none is
        // pushed, since masks 69, 73, 81, 97 and 65 all miss bit 2.
        if ((dirtyFlags & 125) != 0) {
            // 97 is 64 + 32 + 1, so the minimum is read again on a full refresh, on a new or
            // wholly changed SetRateViewModel, or on a minValue change; it falls back to 0 when
            // the view model is null.
            if ((dirtyFlags & 97) != 0) {
                if (setRateViewModel != null) {
                    setRateViewModelMinValue = setRateViewModel.getMinValue();
                } else {
                    setRateViewModelMinValue = 0;
                }
            } else {
                setRateViewModelMinValue = 0;
            }
            // 73 is 64 + 8 + 1, the same rule applied to marksCount.
            if ((dirtyFlags & 73) != 0) {
                if (setRateViewModel != null) {
                    setRateViewModelMarksCount = setRateViewModel.getMarksCount();
                } else {
                    setRateViewModelMarksCount = 0;
                }
            } else {
                setRateViewModelMarksCount = 0;
            }
            // 69 is 64 + 4 + 1. For example, a rateText change alone gives flags 4, so the text is
            // read and written while the picker values, whose masks miss bit 4, are left
            // untouched.
            if ((dirtyFlags & 69) != 0) {
                if (setRateViewModel != null) {
                    setRateViewModelRateText = setRateViewModel.getRateText();
                } else {
                    setRateViewModelRateText = null;
                }
            } else {
                setRateViewModelRateText = null;
            }
            // 65 is 64 + 1, so the handler is rebuilt only when the view model object itself
            // changes, not when one of its properties does.
            if ((dirtyFlags & 65) != 0 && setRateViewModel != null) {
                if (this.mSetRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble == null) {
                    setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble = new RotationChangedHandl();
                    this.mSetRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble = setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble;
                } else {
                    setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble = this.mSetRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble;
                }
                // setValue returns null for a null view model, but this branch runs only with a
                // non-null one, so the cached handler is what gets installed.
                setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble = setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble.setValue(setRateViewModel);
            }
            // 81 is 64 + 16 + 1, covering majorMarksCount.
            if ((dirtyFlags & 81) != 0) {
                if (setRateViewModel != null) {
                    setRateViewModelMajorMarksCount = setRateViewModel.getMajorMarksCount();
                } else {
                    setRateViewModelMajorMarksCount = 0;
                }
            } else {
                setRateViewModelMajorMarksCount = 0;
            }
        } else {
            setRateViewModelMajorMarksCount = 0;
            setRateViewModelMarksCount = 0;
            setRateViewModelRateText = null;
            setRateViewModelMinValue = 0;
        }
        // 66 is 64 + 2; with a null charging view model the local stays null, and the button's
        // click listener is cleared below.
        if ((dirtyFlags & 66) != 0 && chargingView != null) {
            if (this.mChargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener == null) {
                chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                this.mChargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener = chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener;
            } else {
                chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener = this.mChargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener;
            }
            chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener = chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener.setValue(chargingView);
        }
        if ((dirtyFlags & 69) != 0) {
            TextViewBindingAdapter.setText(this.energyRateText, setRateViewModelRateText);
        }
        if ((dirtyFlags & 73) != 0) {
            this.ratePicker.setMarksCount(setRateViewModelMarksCount);
        }
        if ((dirtyFlags & 81) != 0) {
            this.ratePicker.setMajorMarks(setRateViewModelMajorMarksCount);
        }
        if ((dirtyFlags & 97) != 0) {
            // The picker starts at the view model's minimum, or at 0 when no view model is set.
            this.ratePicker.setStartingValue(setRateViewModelMinValue);
        }
        // With a null SetRateViewModel the local handler stays null, so this clears the picker's
        // rotation handler.
        if ((dirtyFlags & 65) != 0) {
            this.ratePicker.setOnRotationChanged(setRateViewModelOnRateWheelPickerChangedComBmwHorizontalwheelpickerHorizontalWheelPickerDoubleAndroidxDatabindingObservableFieldDoubleAndroidxDatabindingObservableFieldDouble);
        }
        if ((dirtyFlags & 66) != 0) {
            this.setEnergyRateButton.setOnClickListener(chargingViewOnEnergyControlSetClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static SetRateFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SetRateFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (SetRateFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.set_rate_fragment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SetRateFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SetRateFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.set_rate_fragment, null, false), bindingComponent);
    }

    @NonNull
    public static SetRateFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SetRateFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // bind throws for any view not inflated from this layout, judged by its root tag.
        if ("layout/set_rate_fragment_0".equals(view.getTag())) {
            return new SetRateFragmentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Adapts the picker's rotation callback to SetRateViewModel.onRateWheelPickerChanged, passing
     * on the picker and the new value as a double.
     */
    public static class RotationChangedHandl implements HorizontalWheelPicker.RotationChangedHandler {
        private SetRateViewModel value;

        /**
         * Returns itself for a non-null view model and null otherwise, so the caller installs no
         * handler when there is nothing to forward to.
         */
        public RotationChangedHandl setValue(SetRateViewModel value2) {
            this.value = value2;
            if (value2 == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onRotationChanged(HorizontalWheelPicker arg0, double arg1) {
            this.value.onRateWheelPickerChanged(arg0, arg1);
        }
    }

    /**
     * Forwards button clicks to ChargingViewModel.onEnergyControlSetClick with the clicked view;
     * its setValue follows the same rule of returning null for a null view model.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ChargingViewModel value;

        public OnClickListenerImpl setValue(ChargingViewModel value2) {
            this.value = value2;
            if (value2 == null) {
                return null;
            }
            return this;
        }

        public void onClick(View arg0) {
            this.value.onEnergyControlSetClick(arg0);
        }
    }
}
