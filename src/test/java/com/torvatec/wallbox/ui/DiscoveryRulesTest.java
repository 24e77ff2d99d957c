/*
 * Checks that discovery recognises saved wallboxes only by serial. devicesBySerial maps each
 * serial to its first device, and isNotKnownDevice is true only for a serial absent from that map.
 */
package com.torvatec.wallbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.torvatec.wallbox.data.WallboxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** Discovery leaves out the wallboxes already saved, known by their serial. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRulesTest {

    private static WallboxDevice device(String serial) {
        WallboxDevice device = new WallboxDevice();
        device.setSerial(serial);
        return device;
    }

    @Test
    public void savedWallboxesAreKnownByTheirSerialTheFirstOfTwinsKept() {
        WallboxDevice first = device("111");
        WallboxDevice twin = device("111");
        WallboxDevice other = device("222");
        // Two devices share serial 111, so the map has two entries and the first device is kept.
        Map known = DeviceDiscoveryActivity.devicesBySerial(Arrays.asList(first, twin, other));
        assertEquals(2, known.size());
        assertSame(first, known.get("111"));
        assertSame(other, known.get("222"));

        // A new object with a saved serial counts as known; identity doesn't matter.
        assertFalse(DeviceDiscoveryActivity.isNotKnownDevice(new Pair<>(device("111"), known)));
        assertTrue(DeviceDiscoveryActivity.isNotKnownDevice(new Pair<>(device("333"), known)));
    }
}
