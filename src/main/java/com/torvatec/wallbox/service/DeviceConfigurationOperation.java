/*
 * Queries one wallbox over UDP for its configuration in two rounds and emits the resulting device.
 * execute sends a ReportOne request and races the first parsed ReportOne reply from the device
 * address against a timer. configDevice then sends ReportTwo and updates that device from each
 * parsed ReportTwo reply. Raw messages become (message, report) pairs, and pairs whose report is
 * null are dropped. Any error, including the sentinel timeout, is logged and the whole sequence is
 * resubscribed once.
 */
package com.torvatec.wallbox.service;

import android.support.v4.util.Pair;
import android.util.Log;

import com.torvatec.wallbox.data.WallboxDevice;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class DeviceConfigurationOperation extends BaseDeviceServiceOperation {
    private static final String LOGGER_TAG = "DeviceConfigurationOper";

    private final MapToReportOne mapToReportOne = new MapToReportOne();

    /**
     * Counts errors seen by execute and is never reset, so it accumulates across retries and
     * calls.
     */
    private int numTimeouts = 0;

    private DeviceConfigurationOperation() {
    }

    @Override
    protected int getDefaultTimeout() {
        return 3;
    }



    @Override
    public Observable<WallboxDevice> execute() {
        // Sentinel emitted by the timer when no device answered in time
        final WallboxDevice timeoutDevice = new WallboxDevice();

        // Fires once after the configured timeout and maps the tick to the sentinel, so amb can
        // pick it like a real reply.
        final Observable<WallboxDevice> timer = Observable.timer(timeout, timeUnit).map(timerTick -> timeoutDevice);

        // Subscribing sends the ReportOne request; distinct on host address lets only the first
        // ReportOne from each sender through.
        final Observable<WallboxDevice> configOne = this.rawMessages
                .doOnSubscribe(() -> udpClient.sendToAsync(deviceIp, WallboxCommand.ReportOne))
                .filter(deviceIpFilter).map(mapToReportOne).filter(convertedMessage -> convertedMessage.second != null).distinct(convertedMessage -> convertedMessage.first.getHostAddress())
                .map(convertedMessage -> {
                    WallboxDevice newDevice = getWallboxDevice(convertedMessage.first, convertedMessage.second);
                    Log.d(LOGGER_TAG, "request device info (one): " + newDevice.getSerial());
                    return newDevice;
                })
                .timeout(3, TimeUnit.SECONDS);

        int defaultRetries = 1;
        // amb mirrors whichever source emits first; retry(1) allows one resubscription, so at most
        // two attempts run.
        return Observable.amb(configOne, timer)
                .flatMap(nextDevice -> configDevice(nextDevice, timeoutDevice))
                .doOnError(throwable -> {
                    Log.d(LOGGER_TAG, "Timeout #" + (++numTimeouts));
                })
                .retry(defaultRetries);
    }

    private Observable<WallboxDevice> configDevice(final WallboxDevice nextDevice, WallboxDevice timeoutDevice) {
        // The timer winning the race means no ReportOne arrived in time, so this attempt fails and
        // triggers the retry.
        if (nextDevice.equals(timeoutDevice)) {
            throw new TimeoutException();
        }
        Log.d(LOGGER_TAG, "config device: " + nextDevice.getSerial());
        Observable<WallboxDevice> r = this.rawMessages.filter(deviceIpFilter)
                .map(mapToReportTwo).filter(convertedMessage -> convertedMessage.second != null)
                .map(convertedMessage -> {
                    Log.d(LOGGER_TAG, "update device from report two");
                    return nextDevice.updateWithDeviceReport(convertedMessage.second);
                }).doOnNext(device -> Log.d(LOGGER_TAG, "device updated " + device.getSerial()))
                .doOnError(throwable -> Log.d(LOGGER_TAG, "device error", throwable))
                .doOnCompleted(() -> Log.d(LOGGER_TAG, "config two completed"));
        // The request is sent while configDevice runs inside flatMap, just before flatMap
        // subscribes to the returned stream.
        udpClient.sendToAsync(deviceIp, WallboxCommand.ReportTwo);
        return r;
    }

    private WallboxDevice getWallboxDevice(WallboxRawMessage rawMessage, DeviceReportOne firstResponse) {
        WallboxDevice newDevice = WallboxDevice.fromDeviceReport(firstResponse);
        newDevice.setIp(rawMessage.getHostAddress());
        return newDevice;
    }

    public static class Builder extends BaseDeviceServiceOperation.Builder<DeviceConfigurationOperation> {

        @Override
        public DeviceConfigurationOperation build() {
            return buildUp(new DeviceConfigurationOperation());
        }

    }

    /**
     * Pairs a raw message with its ReportOne, or with null when the JSON is another report type or
     * fails to parse; the message stays in the pair so its host address can be read later.
     */
    public class MapToReportOne implements Func1<WallboxRawMessage, Pair<WallboxRawMessage, DeviceReportOne>> {
        @Override
        public Pair<WallboxRawMessage, DeviceReportOne> call(WallboxRawMessage rawMessage) {
            Pair<WallboxRawMessage, DeviceReportOne> pair;
            try {
                DeviceReport deviceReport = mapper.readValue(rawMessage.getMessage(), DeviceReport.class);
                if (deviceReport instanceof DeviceReportOne) {
                    pair = new Pair<>(rawMessage, (DeviceReportOne) deviceReport);
                } else {
                    pair = new Pair<>(rawMessage, null);
                }
            } catch (IOException e) {
                Log.w(LOGGER_TAG, "ERROR parsing JSON. Expecting DeviceReport", e);
                pair = new Pair<>(rawMessage, null);
            }
            return pair;
        }
    }


}
