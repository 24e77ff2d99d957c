/*
 * Wraps one discovered device and shows its serial through a format string taken from string
 * resources.
 */
package com.torvatec.wallbox.viewmodel;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;

/**
 * This ViewModel represents a wallbox device found during device discovery.
 */
public class DeviceDiscoveryViewModel {

    private WallboxDevice device;
    private static String deviceSerialFormat;

    static {
        deviceSerialFormat = WallboxApplication.getWallboxApplication()
                .getResources().getString(R.string.charging_device);
    }

    public WallboxDevice getDevice() {
        return device;
    }

    public void setDevice(WallboxDevice device) {
        this.device = device;
    }

    public String getDeviceSerial() {
        // Throws if setDevice was never called, since device starts out null.
        return String.format(deviceSerialFormat, device.getSerial());
    }
}
