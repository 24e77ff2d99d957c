/*
 * Instances come only from the Builder, which writes the private fields directly. Getters expose
 * the name, the serial and the formatted power use. onDeleteClick and onItemClick each pass the
 * device serial to the listener set for that action.
 */
package com.torvatec.wallbox.viewmodel;

import android.databinding.BaseObservable;
import android.support.annotation.DrawableRes;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;

import java.text.DecimalFormat;

/**
 * Model of a device item in the drawer's list of devices.
 */
public class DrawerDeviceItemModel extends BaseObservable {

    /**
     * Called with the serial of the device whose item was clicked.
     */
    public interface DeviceEventListener {
        /**
         * Receives the device serial, not its name, as deviceId.
         */
        void onEvent(String deviceId);
    }

    private String deviceName;
    private String deviceSerial;
    private float powerUse;
    @DrawableRes
    private int imageResId;
    private DeviceEventListener deleteClickListener;
    private DeviceEventListener itemClickListener;

    private DrawerDeviceItemModel() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * @return the power use in kW, formatted as the drawer header shows it
     */
    public String getPowerUse() {
        String kw = WallboxApplication.getWallboxApplication().getString(R.string.kw);
        // The unit string is read on each call and becomes a literal suffix of the pattern; with
        // "kW", 3.456 gives "3.46 kW" and 3.0 gives "3 kW".
        return new DecimalFormat("#0.## " + kw).format(powerUse);
    }

    public void onDeleteClick() {
        // The delete listener must have been set on the builder; otherwise this throws
        // NullPointerException.
        deleteClickListener.onEvent(deviceSerial);
    }

    public void onItemClick() {
        // Likewise needs the item listener from the builder.
        itemClickListener.onEvent(deviceSerial);
    }

    public static class Builder {
        /**
         * One model per builder, filled in place by the setters.
         */
        private final DrawerDeviceItemModel model = new DrawerDeviceItemModel();

        public Builder setName(String name) {
            model.deviceName = name;
            return this;
        }

        public Builder setSerial(String serial) {
            model.deviceSerial = serial;
            return this;
        }

        public Builder setPowerUse(float powerUse) {
            model.powerUse = powerUse;
            return this;
        }

        public Builder setImageResId(@DrawableRes int imageResId) {
            model.imageResId = imageResId;
            return this;
        }

        public Builder setDeleteClickListener(DeviceEventListener listener) {
            model.deleteClickListener = listener;
            return this;
        }

        public Builder setItemClickListener(DeviceEventListener listener) {
            model.itemClickListener = listener;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls after create also change
         * the returned model.
         */
        public DrawerDeviceItemModel create() {
            return model;
        }
    }
}
