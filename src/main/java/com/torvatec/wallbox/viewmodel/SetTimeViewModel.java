package com.torvatec.wallbox.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.torvatec.horizontalwheelpicker.HorizontalWheelPicker;
import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;

/**
 * Model of the set timer bottom sheet: the charging time in whole hours, chosen with a wheel picker.
 * 0 hours means no timer, so the time goes from 0 to the maximum.
 */
public class SetTimeViewModel extends BaseObservable {

    private final int maxValue;
    private float time;

    /**
     * minValue is not kept: the range always starts at 0, which means no timer.
     */
    public SetTimeViewModel(int minValue, int maxValue) {
        this.maxValue = maxValue;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float val) {
        time = val;
        notifyPropertyChanged(BR.timeText);
    }

    @Bindable
    public String getTimeText() {
        return WallboxApplication.getWallboxApplication().getResources().getString(R.string.hour_with_units, time);
    }

    /**
     * Back to no timer (0 hours), where a newly shown wheel points.
     */
    public void reset() {
        setTime(0);
    }

    public void onTimeWheelPickerChanged(HorizontalWheelPicker picker, double value) {
        // Rounds to whole hours within 0..maxValue; the rounded long widens to the float time, so
        // 2.6 gives 3.0.
        setTime(Math.max(0, Math.min(maxValue, Math.round(value))));
    }
}
