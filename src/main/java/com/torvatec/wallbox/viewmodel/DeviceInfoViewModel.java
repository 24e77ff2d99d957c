/*
 * Holds the fields of the device info screen as observable bindable properties, and each setter
 * notifies the layout with the matching property id. Turning edit mode on or off also switches the
 * input type that the bound text fields use: text while editing and none otherwise. The five
 * string fields are written to and rebuilt from a Parcel. Edit mode and input type are left out of
 * the Parcel, so a rebuilt copy gets their Java defaults.
 */
package com.torvatec.wallbox.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import com.torvatec.wallbox.BR;

import java.io.Serializable;

/**
 *  Contains the logic and data used for the device info screen
 */

public class DeviceInfoViewModel extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    private String deviceName;
    private String ipAddress;
    private String serialNumber;
    private String firmwareVersion;
    private String maxRate;
    private int editTextInputType;
    private boolean isEditMode;
    /**
     * The creator reads the fields back in the same order that writeToParcel writes them, so
     * adding a field means changing both places.
     */
    public static final Parcelable.Creator<DeviceInfoViewModel> CREATOR = new Parcelable.Creator<DeviceInfoViewModel>() {

        @Override
        public DeviceInfoViewModel createFromParcel(Parcel in) {
            return new DeviceInfoViewModel(in);
        }

        @Override
        public DeviceInfoViewModel[] newArray(int size) {
            return new DeviceInfoViewModel[size];
        }
    };

    public DeviceInfoViewModel() {
    }

    protected DeviceInfoViewModel(Parcel in) {
        this.deviceName = in.readString();
        this.ipAddress = in.readString();
        this.serialNumber = in.readString();
        this.firmwareVersion = in.readString();
        this.maxRate = in.readString();
    }

    @Bindable
    public boolean getIsEditMode() {
        return isEditMode;
    }

    /**
     * Sets the input type before notifying isEditMode. An observer that reacts to the edit-mode
     * change then already sees the matching input type.
     */
    public void setIsEditMode(boolean val) {
        isEditMode = val;
        if (isEditMode) {
            setEditTextInputType(InputType.TYPE_CLASS_TEXT);
        }
        else {
            // TYPE_NULL gives no keyboard text type, so outside edit mode the bound fields are not
            // edited through the keyboard.
            setEditTextInputType(InputType.TYPE_NULL);
        }
        notifyPropertyChanged(BR.isEditMode);
    }

    @Bindable
    public int getEditTextInputType() {
        return editTextInputType;
    }

    public void setEditTextInputType(int val) {
        editTextInputType = val;
        notifyPropertyChanged(BR.editTextInputType);
    }

    @Bindable
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Parcelable Code: Write this object to a parcel so it can be send between activities or intents
     * @param dest the destination for the parcel
     * @param flags the flags for the parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor. Null strings are
        // allowed, and Parcel carries them through as null.
        dest.writeString(this.deviceName);
        dest.writeString(this.ipAddress);
        dest.writeString(this.serialNumber);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.maxRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public void setDeviceName(String val) {
        deviceName = val;
        notifyPropertyChanged(BR.deviceName);
    }

    @Bindable
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        notifyPropertyChanged(BR.ipAddress);
    }

    @Bindable
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        notifyPropertyChanged(BR.serialNumber);
    }

    @Bindable
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String val) {
        firmwareVersion = val;
        notifyPropertyChanged(BR.firmwareVersion);
    }

    @Bindable
    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String val) {
        maxRate = val;
        notifyPropertyChanged(BR.maxRate);
    }
}
