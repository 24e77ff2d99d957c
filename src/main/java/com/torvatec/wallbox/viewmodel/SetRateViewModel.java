package com.torvatec.wallbox.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.torvatec.horizontalwheelpicker.HorizontalWheelPicker;
import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;

/**
 * Model of the set rate bottom sheet: the charging rate in amps, chosen with a wheel picker
 * that has one mark per amp from the minimum to the maximum rate.
 */
public class SetRateViewModel extends BaseObservable {

    // a major mark every second mark
    private static final int MAJOR_MARKS_COUNT = 2;

    private final int minValue;
    private int maxValue;
    private int rate;

    public SetRateViewModel(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Bindable
    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int val) {
        if (maxValue != val) {
            maxValue = val;
            // Only the mark count depends on the maximum, so only it is announced; an unchanged
            // maximum announces nothing.
            notifyPropertyChanged(BR.marksCount);
        }
    }

    @Bindable
    public int getMarksCount() {
        // One mark per amp, both ends included: 6 to 20 A gives 15 marks.
        return maxValue - minValue + 1;
    }

    @Bindable
    public int getMajorMarksCount() {
        return MAJOR_MARKS_COUNT;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int val) {
        rate = val;
        // Only the text is bindable, so the change is announced as rateText.
        notifyPropertyChanged(BR.rateText);
    }

    @Bindable
    public String getRateText() {
        return WallboxApplication.getWallboxApplication().getResources().getString(R.string.amps_with_units, rate);
    }

    /**
     * Back to the minimum rate, where a newly shown wheel points.
     */
    public void reset() {
        setRate(minValue);
    }

    public void onRateWheelPickerChanged(HorizontalWheelPicker picker, double value) {
        // Rounds to whole amps and keeps the result within min..max: 19.6 gives 20, and 25 with a
        // 20 A maximum gives 20.
        setRate((int) Math.max(minValue, Math.min(maxValue, Math.round(value))));
    }
}
