/*
 * Declares the contract for finding wallbox devices and working with them by IP: starting or
 * stopping a charge, setting a rate, and fetching numbered reports and device information. The
 * void request methods return nothing. The observe methods give streams of the matching report
 * messages. The remaining calls each return an Observable of a device, a device list or a report.
 */
package com.torvatec.wallbox.service;

import com.torvatec.wallbox.data.WallboxDevice;

import java.util.List;

import rx.Observable;

public interface IWallboxCommunicationService {
    void discoverDevices();

    Observable<WallboxDevice> discoveredDevices();

    void requestReportThree(String ip);

    void requestReportTwo(String ip);

    Observable<WallboxMessage<DeviceReportThree>> observeReportThree();

    Observable<WallboxMessage<DeviceReportTwo>> observeReportTwo();

    Observable<WallboxDevice> discoverDevicesAsync();

    Observable<WallboxDevice> startChargeOnWallbox(WallboxDevice device);

    Observable<WallboxDevice> stopChargeOnWallbox(WallboxDevice device);

    Observable<WallboxDevice> requestDeviceInformation(String ip);

    Observable<WallboxDevice> setRate(int rate, WallboxDevice device);

    Observable<List<WallboxDevice>> requestReportThreeForDevices(Observable<List<WallboxDevice>> devices);

    Observable<WallboxMessage<DeviceReportOne>> requestReportOne(String ip);

    Observable<List<WallboxDevice>> requestReportTwoForDevices(Observable<List<WallboxDevice>> devices);
}
