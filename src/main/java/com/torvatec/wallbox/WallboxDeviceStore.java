/*
 * Keeps known wallbox devices in memory keyed by IP address. put rejects a null IP and replaces
 * any earlier device with the same IP. get and remove look devices up by IP. The map is not
 * synchronized.
 */
package com.torvatec.wallbox;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.service.NullIpException;

import java.util.Collection;
import java.util.HashMap;

class WallboxDeviceStore{
    private HashMap<String, WallboxDevice> knownDevices = new HashMap<>();

    public String put(WallboxDevice wallboxDevice) {
        if (wallboxDevice.getIp() == null){
            throw new NullIpException();
        }
        knownDevices.put(wallboxDevice.getIp(), wallboxDevice);
        return wallboxDevice.getIp();
    }

    public Collection<WallboxDevice> allDevices() {
        // HashMap's values view is live, so it reflects later puts and removes.
        return knownDevices.values();
    }

    public WallboxDevice get(String fromIp) {
        return knownDevices.get(fromIp);
    }

    public boolean remove(String ip) {
        // True only if a device was stored under this IP.
        return knownDevices.remove(ip) != null;
    }
}
