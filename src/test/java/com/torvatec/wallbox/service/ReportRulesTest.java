/*
 * Checks how the communication service turns raw wallbox replies into reports and how those
 * reports change a WallboxDevice. Report 1, 2 and 3 texts are mapped by the service's own mappers,
 * and a message of the wrong kind maps to null rather than failing. Other tests push messages into
 * the shared broadcast stream or a PublishSubject to drive discovery and configuration, run the
 * UDP client's inbound handler on an embedded Netty channel, and check which messages the service
 * filters out.
 */
package com.torvatec.wallbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.utils.NetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.util.concurrent.TimeUnit;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.CharsetUtil;
import rx.Subscription;
import rx.observers.TestSubscriber;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/** The wallbox's replies as the service reads them, and what they change in a WallboxDevice. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    private static final String ONE = "{\"ID\": \"1\", \"Product\": \"KC-P30-EC240422-E00\", \"Serial\": \"18512345\", "
            + "\"Firmware\": \"P30 v 3.05.16 (160610-093142)\"}";

    /**
     * The application's service is cast to its concrete class to reach the mapping and filter
     * methods.
     */
    private final WallboxCommunicationService service =
            (WallboxCommunicationService) WallboxApplication.getWallboxApplication().getWallboxCommunicationService();

    private static WallboxRawMessage raw(String text) {
        return new WallboxRawMessage("198.18.0.2", text);
    }

    private DeviceReportTwo two(int state, int plug, int currUser, int currHw) {
        // The format takes the hardware current before the user current, the reverse of the
        // parameter order.
        return service.mapToReportTwo(raw(String.format("{\"ID\": \"2\", \"State\": %d, \"Error1\": 0, \"Plug\": %d, "
                + "\"AuthON\": 1, \"Max curr\": 0, \"Curr HW\": %d, \"Curr user\": %d, \"Tmo FS\": 0, \"Serial\": "
                + "\"18512345\", \"Sec\": 7}", state, plug, currHw, currUser))).getConvertedMessage();
    }

    private DeviceReportThree three(int ePres) {
        return service.mapToReportThree(raw("{\"ID\": \"3\", \"U1\": 230, \"I1\": 16000, \"P\": 11040000, \"E pres\": "
                + ePres + ", \"E total\": 98765432, \"Serial\": \"18512345\", \"Sec\": 7}")).getConvertedMessage();
    }

    @Test
    public void eachReportIsReadOnlyAsItsOwnKind() {
        DeviceReportOne one = service.mapToReportOne(raw(ONE)).getConvertedMessage();
        assertEquals("18512345", one.getSerial());
        assertEquals("P30 v 3.05.16 (160610-093142)", one.getFirmware());
        assertEquals("KC-P30-EC240422-E00", one.getProduct());

        DeviceReportTwo two = two(3, 7, 16000, 32000);
        assertEquals(WallboxState.CHARGING, two.state);
        assertEquals(7, two.plug);
        assertEquals(1, two.authON);
        assertEquals(16000, two.currentPreset);
        assertEquals(32000, two.highestCurrentPossible);

        DeviceReportThree three = three(1234);
        assertEquals(1234, three.currentPowerConsumption);
        assertEquals(98765432L, three.totalPowerConsumption);
        assertEquals(11040000, three.currentPower);

        // A message of another kind maps to null in each mapper, including text that is not JSON.
        assertNull(service.mapToReportOne(raw("{\"ID\": \"3\", \"P\": 0}")).getConvertedMessage());
        assertNull(service.mapToReportTwo(raw(ONE)).getConvertedMessage());
        assertNull(service.mapToReportThree(raw("TCH-OK :done")).getConvertedMessage());
    }

    @Test
    public void reportTwoGivesAmpsWithTheRateCappedAtTheMaximum() {
        WallboxDevice device = new WallboxDevice();
        // A user current of 10500 gives a rate of 10 A, a hardware current of 16000 gives 16 A,
        // and plug 5 counts as plugged in.
        device.updateWithDeviceReport(two(2, 5, 10500, 16000));
        assertEquals(10, device.getRate());
        assertEquals(16, device.maxCurrentInAmps());
        assertEquals(Integer.valueOf(2), device.getState());
        assertTrue(device.isPluggedIn());
        // Writing to a parcel and reading back from position 0 must keep the plugged-in state.
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue("plugged in after a parcel", WallboxDevice.CREATOR.createFromParcel(parcel).isPluggedIn());

        // A user current of 20000 exceeds the 16 A maximum, so the rate is capped at 16.
        device.updateWithDeviceReport(two(1, 3, 20000, 16000));
        assertEquals(16, device.getRate());
        assertFalse(device.isPluggedIn());

        for (int plug : new int[] {0, 1, 3, 5, 7}) {
            // updateWithDeviceReport returns the device, so the result is read directly; only plug
            // 5 and 7 count as plugged in.
            assertEquals("plug " + plug, plug >= 5, device.updateWithDeviceReport(two(1, plug, 6000, 16000)).isPluggedIn());
        }
    }

    @Test
    public void reportThreeGivesThePowerUseInKilowattHoursRoundedUp() {
        WallboxDevice device = new WallboxDevice();
        // 3000 tenths of a Wh is 300 Wh, shown as 0.30 kWh.
        assertEquals("0.30", device.updateWithDeviceReport(three(3000)).getPowerUse().toString()); // E pres in 0.1 Wh
        // 12301 tenths is 1230.1 Wh, or 1.2301 kWh, rounded up to 1.24.
        assertEquals("1.24", device.updateWithDeviceReport(three(12301)).getPowerUse().toString());
    }

    @Test
    public void discoveryAndConfigurationTakeTheReportOneThatFollowsAnotherMessage() {
        WallboxRawMessage state = new WallboxRawMessage("198.18.0.7", "{\"State\": 2}"); // as a wallbox sends unasked
        WallboxRawMessage one = new WallboxRawMessage("198.18.0.7", ONE.replace("18512345", "18500007"));

        // The broadcast stream is cast to a Subject so the test can inject received messages into
        // it.
        @SuppressWarnings("unchecked")
        Subject<WallboxRawMessage, WallboxRawMessage> received =
                (Subject<WallboxRawMessage, WallboxRawMessage>) WallboxUdpClient.get().getBroadcastMessages();
        TestSubscriber<WallboxDevice> discovered = new TestSubscriber<>();
        service.discoverDevicesAsync().subscribe(discovered);
        received.onNext(state);
        received.onNext(one);
        discovered.awaitTerminalEvent(10, TimeUnit.SECONDS);
        // The state message without an ID comes first; discovery still finds the wallbox from the
        // report 1 that follows.
        assertTrue(discovered.getOnNextEvents().stream().anyMatch(d -> "18500007".equals(d.getSerial())));

        PublishSubject<WallboxRawMessage> messages = PublishSubject.create();
        TestSubscriber<WallboxDevice> configured = new TestSubscriber<>();
        new DeviceConfigurationOperation.Builder().setIpAddr("198.18.0.7").setMessages(messages)
                .setUdpClient(WallboxUdpClient.get()).build().execute().take(1).subscribe(configured);
        messages.onNext(state);
        messages.onNext(one);
        messages.onNext(new WallboxRawMessage("198.18.0.7",
                "{\"ID\": \"2\", \"State\": 2, \"Plug\": 7, \"Curr HW\": 32000, \"Curr user\": 16000}"));
        configured.awaitTerminalEvent(10, TimeUnit.SECONDS);
        configured.assertNoErrors();
        // The report 2 sent last gives the maximum: a hardware current of 32000 reads as 32 A.
        assertEquals(32, configured.getOnNextEvents().get(0).maxCurrentInAmps());
    }

    @Test
    public void messagesFlowOnAfterAChannelError() {
        WallboxUdpClient client = WallboxUdpClient.get();
        TestSubscriber<WallboxRawMessage> received = new TestSubscriber<>();
        // The broadcast stream is shared, so the filter keeps only the two test messages.
        Subscription subscription = client.getBroadcastMessages().filter(m -> m.getMessage().startsWith("TCH-OK")).subscribe(received);
        // An embedded channel runs the client's inbound handler in memory; the second datagram,
        // sent after a channel exception, must still reach the subscriber, and no error may end
        // the stream.
        EmbeddedChannel channel = new EmbeddedChannel(client.new InboundChannelObserverAdapter("test").getHandler());
        InetSocketAddress wallbox = new InetSocketAddress("198.18.0.2", 7090);
        channel.writeInbound(new DatagramPacket(Unpooled.copiedBuffer("TCH-OK :done", CharsetUtil.UTF_8), wallbox, wallbox));
        channel.pipeline().fireExceptionCaught(new PortUnreachableException());
        channel.writeInbound(new DatagramPacket(Unpooled.copiedBuffer("TCH-OK :done", CharsetUtil.UTF_8), wallbox, wallbox));
        received.awaitValueCount(2, 5, TimeUnit.SECONDS);
        subscription.unsubscribe();
        received.assertNoErrors();
        received.assertValueCount(2);
    }

    @Test
    public void onlyThePhonesOwnDiscoveryBroadcastIsFilteredOut() throws Exception {
        String own = NetworkHelper.getIpAddress().getHostAddress();
        long end = System.currentTimeMillis() + 5000; // the service finds its own address on a thread of its own
        // The filter's result is false for the phone's own report 1 request, so the loop waits
        // while it still returns true.
        while (service.messageFilter(new WallboxRawMessage(own, "report 1")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(service.messageFilter(new WallboxRawMessage(own, "report 1")));
        // A reply from the phone's own address passes, as does a report 1 request from any other
        // address.
        assertTrue(service.messageFilter(new WallboxRawMessage(own, ONE)));
        assertTrue(service.messageFilter(new WallboxRawMessage("198.18.0.2", "report 1")));
    }
}
