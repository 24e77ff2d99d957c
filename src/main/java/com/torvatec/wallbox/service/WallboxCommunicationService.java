/*
 * Talks to wallboxes over UDP through an injected client and turns their replies into typed
 * reports and device objects. Requests go out through the client, while replies are read from the
 * application-wide raw message stream, filtered, parsed with Jackson and matched by report type.
 * Each incoming message first passes messageFilter, which uses the phone's own address to drop the
 * echo of its own discovery broadcast; that address is looked up once on a background thread at
 * construction. Charge, rate and configuration actions are handed to operation objects built from
 * the same client and message stream.
 */
package com.torvatec.wallbox.service;

import android.util.Log;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.utils.NetworkHelper;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class WallboxCommunicationService implements IWallboxCommunicationService {
    private static final String LOGGER_TAG = "WallboxCommunicationSer";
    /**
     * Shared by all instances and written by the lookup thread. It stays null until that thread
     * finishes, or when no address is found. While it is null, messageFilter lets every message
     * through, because equals(null) is false.
     */
    private static volatile String deviceIpAddress;

    /**
     * Serialized so that onNext calls from different threads reach subscribers one at a time. In
     * the shown code, only simulateDeviceReport1Response pushes into it.
     */
    private Subject<WallboxDevice, WallboxDevice> deviceDiscoverySubject = PublishSubject.<WallboxDevice>create().toSerialized();
    private ObjectMapper mapper = new ObjectMapper();
    private IWallboxUdpClient udpClient;

    public WallboxCommunicationService(IWallboxUdpClient udp) {
        // The lookup runs at the same time as the rest of construction and later calls, so early
        // messages may be filtered before the address is known.
        findIpAddressAsync();
        this.udpClient = udp;
        // Lets JSON keys that differ only in letter case from the report properties still bind.
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
    }

    private void findIpAddressAsync() {
        new Thread(() -> {
            InetAddress ipAddr = NetworkHelper.getIpAddress();
            if (ipAddr != null) {
                deviceIpAddress = ipAddr.getHostAddress();
            } else {
                deviceIpAddress = null;
            }
        }).start();
    }

    @Override
    public void discoverDevices() {
        udpClient.broadcast(WallboxCommand.ReportOne);
    }

    /**
     * Discover devices in the network by broadcasting a report one request and collecting the replies for three seconds.
     *
     * @return Observable with {@link WallboxDevice} containing information harvested via {@link DeviceReportOne}.
     */
    @Override
    public Observable<WallboxDevice> discoverDevicesAsync() {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        // The broadcast is sent on subscribe, so it only goes out when someone listens, and the
        // reply window starts with it. take ends collection after three seconds and completes the
        // stream. distinct keeps the first valid report per host address, so a device that answers
        // twice yields one WallboxDevice.
        return app.getWallboxMessages().doOnSubscribe(() -> udpClient.broadcastAsync(WallboxCommand.ReportOne))
                .take(3, TimeUnit.SECONDS)
                .filter(this::messageFilter)
                .map(this::mapToReportOne)
                .filter(convertedMessage -> convertedMessage.getConvertedMessage() != null)
                .distinct(convertedMessage -> convertedMessage.getRawMessage().getHostAddress())
                .map(convertedMessage -> {
                    WallboxDevice device = getWallboxDevice(convertedMessage.getRawMessage(), convertedMessage.getConvertedMessage());

                    Log.d(LOGGER_TAG, "device discovered: " + device.getSerial());
                    return device;
                });
    }

    @Override
    public Observable<WallboxMessage<DeviceReportOne>> requestReportOne(String ipAddr) {
        // The reply stream is built before the request is sent and is returned for the caller to
        // subscribe to. It is not limited in time or to the target address, so a report one from
        // any host is emitted.
        Observable<WallboxMessage<DeviceReportOne>> notify = requestReport(this::mapToReportOne);

        udpClient.sendToAsync(ipAddr, WallboxCommand.ReportOne);

        return notify;
    }

    @Override
    public void requestReportTwo(String ipAddr) {
        // The reply is only visible through observeReportTwo, which the caller subscribes to
        // separately from this send.
        udpClient.sendToAsync(ipAddr, WallboxCommand.ReportTwo);
    }

    @Override
    public Observable<WallboxMessage<DeviceReportTwo>> observeReportTwo() {
        return requestReport(this::mapToReportTwo);
    }

    @Override
    public void requestReportThree(String ipAddr) {
        udpClient.sendToAsync(ipAddr, WallboxCommand.ReportThree);
    }

    @Override
    public Observable<WallboxMessage<DeviceReportThree>> observeReportThree() {
        return requestReport(this::mapToReportThree);
    }

    /**
     * Shared pipeline for all report types. Own-broadcast echoes are removed, the given mapper
     * parses each message, and messages whose payload is not the wanted type are dropped. The
     * doOnNext steps only log, so they do not change what is emitted.
     */
    private <T> Observable<WallboxMessage<T>> requestReport(ReportMapper<T> reportMapper) {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        return app.getWallboxMessages()
                .doOnNext(ignore -> Log.d(LOGGER_TAG, "Found a message..."))
                .filter(this::messageFilter)
                .doOnNext(ignore -> {
                    Log.d(LOGGER_TAG, "\tFiltered...");
                    Log.d(LOGGER_TAG, "\tmessage IP: " + ignore.getHostAddress());
                })
                .map(reportMapper)
                .doOnNext(ignore -> Log.d(LOGGER_TAG, "\tmapped to a report"))
                .filter(convertedMessage -> convertedMessage.getConvertedMessage() != null)
                .doOnNext(ignore -> Log.d(LOGGER_TAG, "\tfiltered to real reports"))
                .doOnNext((convertedMessage) -> Log.d(LOGGER_TAG, "Reply from (report): " + convertedMessage.getRawMessage().getHostAddress()));
    }

    /**
     * Parses the raw payload as the base DeviceReport type and keeps it only when the resulting
     * subtype is report one. A different subtype or an IOException from Jackson both give a
     * message with a null payload instead of an error, so one bad packet does not end the stream.
     */
    final WallboxMessage<DeviceReportOne> mapToReportOne(WallboxRawMessage rawMessage) {
        WallboxMessage<DeviceReportOne> message;
        try {
            DeviceReport report = mapper.readValue(rawMessage.getMessage(), DeviceReport.class);
            if (report instanceof DeviceReportOne) {
                message = new WallboxMessage(rawMessage, report);
            } else {
                message = new WallboxMessage(rawMessage, null);
            }
        } catch (IOException e) {
            Log.d(LOGGER_TAG, "not mapped to report one" + e);
            message = new WallboxMessage(rawMessage, null);
        }

        return message;
    }

    /**
     * Same pattern as mapToReportOne, but it keeps only report two.
     */
    final WallboxMessage<DeviceReportTwo> mapToReportTwo(WallboxRawMessage rawMessage) {
        WallboxMessage<DeviceReportTwo> message;
        try {
            DeviceReport report = mapper.readValue(rawMessage.getMessage(), DeviceReport.class);
            if (report instanceof DeviceReportTwo) {
                message = new WallboxMessage(rawMessage, report);
            } else {
                message = new WallboxMessage(rawMessage, null);
            }
        } catch (IOException e) {
            Log.d(LOGGER_TAG, "not mapped to report two" + e);
            message = new WallboxMessage(rawMessage, null);
        }

        return message;
    }

    /**
     * Same pattern as mapToReportOne, but it keeps only report three.
     */
    final WallboxMessage<DeviceReportThree> mapToReportThree(WallboxRawMessage rawMessage){
        WallboxMessage<DeviceReportThree> message;
        try {
            DeviceReport report = mapper.readValue(rawMessage.getMessage(), DeviceReport.class);
            if (report instanceof DeviceReportThree) {
                message = new WallboxMessage(rawMessage, report);
            } else {
                message = new WallboxMessage(rawMessage, null);
            }
        } catch (IOException e) {
            Log.d(LOGGER_TAG, "not mapped to report three." + e);
            message = new WallboxMessage(rawMessage, null);
        }

        return message;
    }

    private WallboxDevice getWallboxDevice(WallboxRawMessage rawMessage, DeviceReportOne report) {
        WallboxDevice device = WallboxDevice.fromDeviceReport(report);
        // The address comes from the packet's sender, not from the report body.
        device.setIp(rawMessage.getHostAddress());
        return device;
    }

    @Override
    public Observable<WallboxDevice> discoveredDevices() {
        return deviceDiscoverySubject;
    }

    @Override
    public Observable<WallboxDevice> requestDeviceInformation(String ipAddr) {
        Log.d(LOGGER_TAG, "Send stop charge");

        Observable<WallboxRawMessage> messages = WallboxApplication.getWallboxApplication().getWallboxMessages();

        DeviceConfigurationOperation configOp =
                new DeviceConfigurationOperation.Builder()
                        .setIpAddr(ipAddr)
                        .setMessages(messages)
                        .setUdpClient(udpClient).build();

        // take(1) completes the returned stream after the first device the operation emits. Work
        // is subscribed on the computation scheduler, and results are delivered on the Android
        // main thread.
        return configOp.execute()
                .take(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WallboxDevice> stopChargeOnWallbox(WallboxDevice device) {
        Log.d(LOGGER_TAG, "Send stop charge");

        Observable<WallboxRawMessage> messages = WallboxApplication.getWallboxApplication().getWallboxMessages();

        StartStopChargeOperation op =
                new StartStopChargeOperation.Builder()
                        .setCommand(WallboxCommand.StopCharge)
                        .setDevice(device)
                        .setMessages(messages)
                        .setUdpClient(udpClient).build();

        // Same threading and single-result rule as requestDeviceInformation. Start and stop differ
        // only in the command passed to the builder.
        return op.execute()
                .take(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WallboxDevice> startChargeOnWallbox(WallboxDevice device) {
        Log.d(LOGGER_TAG, "Send start charge");

        Observable<WallboxRawMessage> messages = WallboxApplication.getWallboxApplication().getWallboxMessages();

        StartStopChargeOperation op =
                new StartStopChargeOperation.Builder()
                        .setCommand(WallboxCommand.StartCharge)
                        .setDevice(device)
                        .setMessages(messages)
                        .setUdpClient(udpClient).build();

        return op.execute()
                .take(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WallboxDevice> setRate(int rate, WallboxDevice device) {
        Log.d(LOGGER_TAG, "Set rate");

        Observable<WallboxRawMessage> messages = WallboxApplication.getWallboxApplication().getWallboxMessages();

        SetRateOperation rateOp = new SetRateOperation.Builder()
                .setRate(rate)
                .setDevice(device)
                .setMessages(messages)
                .setUdpClient(udpClient).build();

        // With no take here, the returned stream emits and completes exactly as the operation's
        // own stream does, only moved to the main thread.
        return rateOp.execute()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<WallboxDevice>> requestReportTwoForDevices(Observable<List<WallboxDevice>> devices) {
        return Observable.empty();
    }

    @Override
    public Observable<List<WallboxDevice>> requestReportThreeForDevices(Observable<List<WallboxDevice>> devices) {
        return Observable.empty();
    }

    void simulateDeviceReport1Response() {
        WallboxDevice device = new WallboxDevice();

        device.setName("Sam's i8");
        device.setIp("172.20.10.3");
        device.setSerial("1337b33f");
        device.setFirmware("KEBA P20 v 2.01m11 {140610-073512}");

        deviceDiscoverySubject.onNext(device);
    }

    private boolean isBroadcastMessage(String s) {
        return s.equals(WallboxCommand.ReportOne);
    }

    private boolean isMessageFromDevice(WallboxRawMessage rawMessage) {
        // Compares against the phone's own address. While that address is still null, the result
        // is false.
        return rawMessage.getHostAddress().equals(deviceIpAddress);
    }

    final boolean messageFilter(WallboxRawMessage rawMessage) {
        // Keeps a message unless it both comes from this phone and equals the report one command,
        // which is the echo of its own broadcast. Example: with deviceIpAddress set to host A,
        // that command text from host A returns false, the same text from host B returns true, and
        // any other text from host A returns true.
        return !isMessageFromDevice(rawMessage) || !isBroadcastMessage(rawMessage.getMessage());
    }

    /**
     * A named function type, so that the report mapping methods can be passed as method references
     * to requestReport and then to map.
     */
    interface ReportMapper<T> extends Func1<WallboxRawMessage, WallboxMessage<T>> {}
}
