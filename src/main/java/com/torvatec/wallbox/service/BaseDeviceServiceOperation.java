/*
 * Base class for operations that talk to one wallbox over UDP and update a WallboxDevice from its
 * replies. A concrete Builder collects a shared stream of raw messages, a UDP client and a device
 * or IP address, and buildUp copies them into the operation along with an IpFilter for that
 * address. requestReportTwo sends the report request, and getReportTwo waits on the shared stream
 * for the first message from that address that parses as a DeviceReportTwo. checkRfidAndPlug and
 * checkRfidOnly then store that report on the device and either let the chain continue or end it
 * with an exception.
 */
package com.torvatec.wallbox.service;

import android.support.v4.util.Pair;
import android.util.Log;

import com.torvatec.wallbox.data.WallboxDevice;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.Observable;
import rx.functions.Func1;

/**
 * Abstract class for Wallbox operations that serve as a base contract for all other operations
 */
public abstract class BaseDeviceServiceOperation {

    static final String LOGGER_TAG = "BaseDeviceServiceOper";
    /**
     * getDefaultTimeout is called during field initialisation, before any subclass fields are set,
     * so overrides must not rely on subclass instance state.
     */
    protected int timeout = getDefaultTimeout();
    protected IWallboxUdpClient udpClient;
    protected WallboxDevice device;
    protected String deviceIp;
    protected IpFilter deviceIpFilter;
    protected Observable<WallboxRawMessage> rawMessages;
    protected int delay;
    protected int current;
    protected TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * One mapper is shared by both converters below, so both parse JSON with the same
     * configuration.
     */
    protected final ObjectMapper mapper = new ObjectMapper();
    protected final MessageToReportTwo mapToReportTwo = new MessageToReportTwo(mapper);
    /**
     * Maps a raw message to its sender's host address, so it can serve as a grouping or distinct
     * key.
     */
    protected final Func1<WallboxRawMessage, String> uniqueIpAddress = rawMessage -> rawMessage.getHostAddress();
    protected final RawMessageToStateEvent messageToStateEvent = new RawMessageToStateEvent(mapper);

    /**
     * The constructor is package-private, so subclasses must live in this package.
     */
    BaseDeviceServiceOperation() {}

    /**
     * Replaces both the default value and its unit, which is seconds unless changed here.
     */
    void setTimeout(int time, TimeUnit timeUnit) {
        this.timeout = time;
        this.timeUnit = timeUnit;
    }

    /**
     * Default timeout in seconds for a single operation
     */
    protected abstract int getDefaultTimeout();

    /**
     * Execute the operation
     */
    public abstract Observable<WallboxDevice> execute();

    /**
     * Request DeviceReportTwo from the Wallbox device
     */
    Observable<Integer> requestReportTwo() {
        // fromCallable defers the send until subscription, so each subscriber triggers its own
        // request. The emitted 1 only signals that the send was issued, and an exception from
        // sendToAsync reaches the subscriber as onError.
        return Observable.fromCallable(() -> {
            udpClient.sendToAsync(deviceIp, WallboxCommand.ReportTwo);
            Log.d(LOGGER_TAG, "requestReportTwo: requesting report 2");
            return 1;
        });
    }

    /**
     * Get DeviceReportTwo message from the Wallbox
     */
    Observable<Pair<WallboxRawMessage, DeviceReportTwo>> getReportTwo() {
        // Messages from other wallboxes on the shared stream are dropped by the IP filter, and
        // replies that are not a DeviceReportTwo are dropped by the null check. take(1) completes
        // after the first match. No timeout is applied here, so without a matching reply this
        // never completes.
        return rawMessages.onBackpressureBuffer() // a PublishSubject fails a subscriber that has not requested the message
                .filter(deviceIpFilter)
                .map(mapToReportTwo)
                .filter(convertedMessage -> convertedMessage.second != null)
                .take(1)
                .doOnError(throwable -> Log.e(LOGGER_TAG, "getReportTwo: error while getting report 2 " + throwable))
                .doOnCompleted(() -> Log.d(LOGGER_TAG, "getReportTwo: successfully received report 2"));
    }

    /**
     * Check state of rfid and plug
     */
    Observable<Integer> checkRfidAndPlug(Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage) {
        // This relies on the second element being non-null, which getReportTwo ensures by
        // filtering out null reports.
        DeviceReportTwo reportTwo = convertedMessage.second;
        // The device is updated before any check, so it holds the latest report even when the
        // operation is then aborted.
        device.updateWithDeviceReport(reportTwo);
        // plug states 5 and 7 mean the cable is plugged into the car
        boolean pluggedIn = reportTwo.plug == 5 || reportTwo.plug == 7;
        boolean rfIdEnabled = reportTwo.authON == 1;

        // RFID is checked first, so a report with authON 1 and an unplugged cable fails with
        // RfIdEnabledException, not NotPluggedInException.
        Observable<Integer> filter;
        if (rfIdEnabled) {
            Log.e(LOGGER_TAG, "checkRfidAndPlug: rfid enabled, aborting operation");
            filter = Observable.error(new RfIdEnabledException());
        } else if (!pluggedIn) {
            Log.e(LOGGER_TAG, "checkRfidAndPlug: device is not plugged, aborting operation");
            // The raw plug value is passed into the exception so callers can see which state
            // caused the abort.
            filter = Observable.error(new NotPluggedInException(reportTwo.plug, "The wallbox is not plugged into the car."));
        } else {
            // The single value 1 lets a caller continue the chain, for example with flatMap.
            filter = Observable.just(1).doOnCompleted(() -> Log.d(LOGGER_TAG, "checkRfidAndPlug: rfid off and device is plugged in, proceeding"));
        }

        return filter;
    }

    /**
     * Check only if RFID is enabled or not
     */
    Observable<Pair<WallboxRawMessage, DeviceReportTwo>> checkRfidOnly(Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage) {
        // Same RFID check as checkRfidAndPlug, but the plug state is ignored and the pair is
        // passed on, so later steps can still read the report.
        DeviceReportTwo reportTwo = convertedMessage.second;
        this.device.updateWithDeviceReport(reportTwo);

        Observable<Pair<WallboxRawMessage, DeviceReportTwo>> filter;
        boolean rfIdEnabled = reportTwo.authON == 1;
        if (rfIdEnabled) {
            Log.e(LOGGER_TAG, "checkRfidAndPlug: rfid enabled, aborting operation");
            filter = Observable.error(new RfIdEnabledException());
        } else {
            filter = Observable.just(convertedMessage);
        }
        return filter;
    }

    /**
     * Converts a raw message into a pair of raw message and device state event.
     */
    static class RawMessageToStateEvent implements Func1<WallboxRawMessage, Pair<WallboxRawMessage, StateEvent>> {

        private ObjectMapper mapper;

        public RawMessageToStateEvent(ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public Pair<WallboxRawMessage, StateEvent> call(WallboxRawMessage rawMessage) {
            Pair<WallboxRawMessage, StateEvent> result;
            try {
                StateEvent stateEvent = mapper.readValue(rawMessage.getMessage(), StateEvent.class);
                result = new Pair<>(rawMessage, stateEvent);
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, "ERROR parsing JSON. Expecting StateEvent", e);
                result = new Pair<>(rawMessage, null);
            }
            return result;
        }
    }

    /**
     * Converts a raw message received over UDP from a wallbox into a pair of raw message and DeviceReportTwo.
     * The report is null if the message is not a DeviceReportTwo or cannot be parsed.
     */
    static class MessageToReportTwo implements Func1<WallboxRawMessage, Pair<WallboxRawMessage, DeviceReportTwo>> {

        ObjectMapper mapper;

        public MessageToReportTwo(ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public Pair<WallboxRawMessage, DeviceReportTwo> call(WallboxRawMessage rawMessage) {
            try {
                // readValue may return any DeviceReport subtype. Only a DeviceReportTwo is kept,
                // and any other subtype gives a null second element.
                DeviceReport deviceReport = mapper.readValue(rawMessage.getMessage(), DeviceReport.class);

                Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage;

                if (deviceReport instanceof DeviceReportTwo) {
                    convertedMessage = new Pair<>(rawMessage, (DeviceReportTwo) deviceReport);
                } else {
                    convertedMessage = new Pair<>(rawMessage, null);
                }
                return convertedMessage;

            } catch (IOException e) {
                // Jackson's parse and mapping errors extend IOException, so malformed or
                // unexpected JSON lands here and yields a null report.
                Logger.getAnonymousLogger().log(Level.WARNING, "ERROR parsing JSON. Expecting DeviceReport", e);
                return new Pair<>(rawMessage, null);
            }
        }
    }

    /**
     * Checks whether an incoming UDP message has the same IP address as the address of this instance's wallbox
     */
    static final class IpFilter implements Func1<WallboxRawMessage, Boolean> {
        private String filterIp;

        public IpFilter(String ipAddr) {
            this.filterIp = ipAddr;
        }

        @Override
        public Boolean call(WallboxRawMessage rawMessage) {
            // This is an exact string comparison, so the same address written in another text form
            // will not match. If filterIp is null, equals returns false and no message passes.
            return rawMessage.getHostAddress().equals(filterIp);
        }
    }

    /**
     * Abstract builder for all operations in this class
     */
    public static abstract class Builder<T extends BaseDeviceServiceOperation> {
        Observable<WallboxRawMessage> messages;
        IWallboxUdpClient udpClient;
        WallboxDevice device;
        int delay;
        int current;
        String ipAddr;

        public Builder<T> setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
            return this;
        }

        public Builder<T> setMessages(Observable<WallboxRawMessage> messages) {
            this.messages = messages;
            return this;
        }

        public Builder<T> setUdpClient(IWallboxUdpClient udpClient) {
            this.udpClient = udpClient;
            return this;
        }

        /**
         * A null device throws NullPointerException here. An IP set earlier through setIpAddr is
         * kept, while a later setIpAddr call replaces the device's IP.
         */
        public Builder<T> setDevice(WallboxDevice device) {
            this.device = device;
            if (this.ipAddr == null) {
                this.ipAddr = device.getIp();
            }
            return this;
        }

        public Builder<T> setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder<T> setCurrent(int current) {
            this.current = current;
            return this;
        }

        /**
         * Should build, check parameters and set them to the object
         */
        public abstract T build();

        protected T buildUp(T op) {
            // Only one of device and ipAddr is needed. The messages stream is not checked.
            if (this.device == null && this.ipAddr == null) {
                throw new IllegalStateException("device or ipAddr must be set");
            }
            if (udpClient == null) {
                throw new IllegalStateException("udpClient cannot be null");
            }

            // References are copied, so operations built from the same builder share one message
            // stream and one UDP client.
            op.rawMessages = this.messages;
            op.udpClient = this.udpClient;
            op.device = this.device;
            op.deviceIp = this.ipAddr;

            // The filter is fixed to the address known at build time. Changing the device's IP
            // later does not change which replies match.
            op.deviceIpFilter = new IpFilter(this.ipAddr);

            return op;
        }
    }
}
