/*
 * Checks the rules the set rate and start / stop operations follow, without a network. A recording
 * UDP client keeps every message an operation sends, and reports are built from JSON text and
 * mapped the way the operations map them. Each test either calls one step of an operation
 * directly, such as the RFID and plug check or the confirmation, or runs a whole operation against
 * a fixed stream of replies and compares what was sent. The retry rule is tested on its own with a
 * source that fails once.
 */
package com.torvatec.wallbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torvatec.wallbox.data.WallboxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Notification;
import rx.Observable;
import rx.functions.Actions;

/** The rules the start / stop and set rate operations rest on. */
@RunWith(RobolectricTestRunner.class)
public class OperationRulesTest {

    private static final String IP = "198.18.0.2";

    /** Records what the operation sends; nothing goes on the network. */
    private static class RecordingUdpClient implements IWallboxUdpClient {
        /**
         * Both the blocking and the async send record the message, whatever the destination, so a
         * test sees every command in order.
         */
        final List<String> sent = new ArrayList<>();
        public void waitToReceiveBroadcast() { }
        public Observable<WallboxRawMessage> getBroadcastMessages() { return Observable.empty(); }
        public void broadcast(String message) { }
        public void broadcastAsync(String message) { }
        public void sendTo(String destinationAddress, String message) { sent.add(message); }
        public void sendToAsync(String destinationAddress, String message) { sent.add(message); }
        public void waitUntilReady() { }
    }

    /**
     * Builds a report 2 reply with a fixed hardware current of 32000 and a fixed serial; only
     * state, plug, RFID and user current vary.
     */
    private static String json(int state, int plug, int authOn, int currUser) {
        return "{\"ID\": \"2\", \"State\": " + state + ", \"Plug\": " + plug + ", \"AuthON\": " + authOn
                + ", \"Curr HW\": 32000, \"Curr user\": " + currUser + ", \"Serial\": \"18512345\"}";
    }

    private static Pair<WallboxRawMessage, DeviceReportTwo> report(int state, int plug, int authOn, int currUser) {
        WallboxRawMessage raw = new WallboxRawMessage(IP, json(state, plug, authOn, currUser));
        // The mapper returns a pair whose second part is the parsed report; it is paired again
        // with the raw message, the form the check steps take.
        return new Pair<>(raw, new BaseDeviceServiceOperation.MessageToReportTwo(new ObjectMapper()).call(raw).second);
    }

    /**
     * Each operation gets a fresh device at the shared IP with a rate of 16, which start charge
     * sends as 16000.
     */
    private static WallboxDevice device() {
        WallboxDevice device = new WallboxDevice();
        device.setIp(IP);
        device.setRate(16);
        return device;
    }

    private static StartStopChargeOperation startStop(String command, Observable<WallboxRawMessage> messages, IWallboxUdpClient client) {
        return new StartStopChargeOperation.Builder().setCommand(command)
                .setDevice(device()).setMessages(messages).setUdpClient(client).build();
    }

    private static SetRateOperation setRate(int milliAmps) {
        return new SetRateOperation.Builder().setRate(milliAmps)
                .setDevice(device()).setMessages(Observable.empty()).setUdpClient(new RecordingUdpClient()).build();
    }

    @Test
    public void aReportRequestNeedsOnlyTheAddress() {
        RecordingUdpClient client = new RecordingUdpClient();
        // Built with only an IP address and no device, the operation can still request a report,
        // and that request is all it sends.
        new SetRateOperation.Builder().setRate(10000).setIpAddr(IP).setMessages(Observable.empty()).setUdpClient(client)
                .build().requestReportTwo().toBlocking().first();
        assertEquals(Arrays.asList("report 2"), client.sent);
    }

    @Test
    public void currentsAreSentInAsciiDigitsWhateverThePhonesLanguage() {
        Locale phone = Locale.getDefault();
        // The default locale is switched for the whole JVM, so finally puts the phone's locale
        // back for later tests.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            RecordingUdpClient client = new RecordingUdpClient();
            Observable<WallboxRawMessage> ready = Observable.just(new WallboxRawMessage(IP, json(2, 7, 0, 16000)));
            new SetRateOperation.Builder().setRate(10000).setDevice(device()).setMessages(ready).setUdpClient(client)
                    .build().execute().subscribe(Actions.empty(), Actions.empty()).unsubscribe();
            startStop(WallboxCommand.StartCharge, ready, client).execute().subscribe(Actions.empty(), Actions.empty()).unsubscribe();
            // Set rate sends the 10000 it was given, while start charge sends the device's rate of
            // 16 as 16000, each after its report request.
            assertEquals(Arrays.asList("report 2", "currtime 10000 1", "report 2", "currtime 16000 1"), client.sent);
        } finally {
            Locale.setDefault(phone);
        }
    }

    private static Throwable error(Observable<?> observable) {
        // materialize turns the terminal error into a notification, and last takes that terminal
        // one.
        Notification<?> end = observable.materialize().toBlocking().last();
        assertTrue("expected an error, got " + end, end.isOnError());
        return end.getThrowable();
    }

    /** True if the report confirms the command, false if it fails it with a communication error. */
    private static boolean confirms(Observable<WallboxDevice> result) {
        // Only the first notification counts: a value means the report confirmed the command;
        // anything else must be a communication error.
        Notification<WallboxDevice> first = result.materialize().toBlocking().first();
        assertTrue(first.isOnNext() || first.getThrowable() instanceof CommunicationErrorException);
        return first.isOnNext();
    }

    @Test
    public void startAndStopNeedTheCarPluggedInAndRfidOff() {
        StartStopChargeOperation op = startStop(WallboxCommand.StartCharge, Observable.empty(), new RecordingUdpClient());
        // With RFID on, the check fails with RfIdEnabledException even though plug 7 would pass.
        assertTrue(error(op.checkRfidAndPlug(report(1, 7, 1, 16000))) instanceof RfIdEnabledException);
        for (int plug : new int[] {0, 1, 3}) {
            Throwable notPlugged = error(op.checkRfidAndPlug(report(1, plug, 0, 16000)));
            // The exception carries the plug value it was raised for, so each of 0, 1 and 3 is
            // checked against its own.
            assertEquals(plug, ((NotPluggedInException) notPlugged).getPlugState());
        }
        for (int plug : new int[] {5, 7}) {
            // Plug values 5 and 7 pass, and the check then emits 1.
            assertEquals(1, (int) op.checkRfidAndPlug(report(1, plug, 0, 16000)).toBlocking().first());
        }
    }

    @Test
    public void setRateChecksRfidButNotThePlug() {
        SetRateOperation op = setRate(10000);
        assertTrue(error(op.checkRfidOnly(report(1, 7, 1, 16000))) instanceof RfIdEnabledException);
        Pair<WallboxRawMessage, DeviceReportTwo> unplugged = report(1, 0, 0, 16000);
        // An unplugged car does not stop set rate: the same pair comes back unchanged.
        assertSame(unplugged, op.checkRfidOnly(unplugged).toBlocking().first());
    }

    @Test
    public void startAndStopAreConfirmedOnlyByTheirStates() {
        StartStopChargeOperation start = startStop(WallboxCommand.StartCharge, Observable.empty(), new RecordingUdpClient());
        StartStopChargeOperation stop = startStop(WallboxCommand.StopCharge, Observable.empty(), new RecordingUdpClient());
        // Runs every state through both commands: start is confirmed only by CHARGING or STARTING,
        // stop only by NOT_READY or AUTHORIZATION_REJECTED, and each other state must fail with a
        // communication error.
        for (WallboxState state : WallboxState.values()) {
            WallboxMessage<DeviceReportTwo> message = new WallboxMessage<>(null, report(state.getValue(), 7, 0, 16000).second);
            boolean started = state == WallboxState.CHARGING || state == WallboxState.STARTING;
            boolean stopped = state == WallboxState.NOT_READY || state == WallboxState.AUTHORIZATION_REJECTED;
            assertEquals(state + " confirms start", started, confirms(start.confirmCommandSuccess(message)));
            assertEquals(state + " confirms stop", stopped, confirms(stop.confirmCommandSuccess(message)));
        }
    }

    @Test
    public void setRateIsConfirmedByTheUserCurrent() {
        SetRateOperation op = setRate(10000);
        // The report confirms only when its user current equals the 10000 requested; 16000 fails.
        assertTrue(confirms(op.confirmCommandSuccess(new WallboxMessage<>(null, report(3, 7, 0, 10000).second))));
        assertFalse(confirms(op.confirmCommandSuccess(new WallboxMessage<>(null, report(3, 7, 0, 16000).second))));
    }

    private static Observable<Integer> failingOnce(Throwable cause, AtomicInteger attempts) {
        // defer builds a new source on each subscription, so the counter counts attempts: the
        // first fails with the given cause, later ones emit 2.
        return Observable.defer(() -> attempts.incrementAndGet() == 1 ? Observable.<Integer>error(cause) : Observable.just(2));
    }

    @Test
    public void retryStopsOnRfidNotPluggedInAndTimeoutOnly() {
        Throwable[] stopping = {new RfIdEnabledException(), new NotPluggedInException(0, "unplugged"), new java.util.concurrent.TimeoutException()};
        for (Throwable cause : stopping) {
            AtomicInteger attempts = new AtomicInteger();
            // These three causes pass straight through, so the counter stays at 1.
            assertSame(cause, error(failingOnce(cause, attempts).retryWhen(new RetryWithDelay(0, "test"))));
            assertEquals(1, attempts.get());
        }
        AtomicInteger attempts = new AtomicInteger();
        // A communication error is retried once, and the second attempt's 2 comes through.
        assertEquals(2, (int) failingOnce(new CommunicationErrorException(), attempts).retryWhen(new RetryWithDelay(0, "test")).toBlocking().first());
        assertEquals(2, attempts.get());
    }

    @Test
    public void startOnAWallboxWithRfidOnSendsNoCommand() {
        RecordingUdpClient client = new RecordingUdpClient();
        // The first reply comes from another IP and must be ignored; the second, from the device's
        // own IP, has RFID on.
        Observable<WallboxRawMessage> messages = Observable.just(
                new WallboxRawMessage("198.18.0.3", json(1, 7, 0, 16000)), // another wallbox, ready to start
                new WallboxRawMessage(IP, json(1, 7, 1, 16000)));
        assertTrue(error(startStop(WallboxCommand.StartCharge, messages, client).execute()) instanceof RfIdEnabledException);
        // Only the report request went out; no start command follows a failed check.
        assertEquals(Arrays.asList("report 2"), client.sent);
    }
}
