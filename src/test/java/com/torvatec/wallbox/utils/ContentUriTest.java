/*
 * Checks that a timer URI built from a serial gives that serial back, and that URIs with another
 * authority or path give null.
 */
package com.torvatec.wallbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentUriTest {

    @Test
    public void timerUriGivesItsSerialBackAndOtherUrisGiveNone() {
        assertEquals("18512345", ContentUri.getTimerSerial(ContentUri.getTimerUri("18512345")));
        assertNull(ContentUri.getTimerSerial(Uri.parse("content://com.torvatec.wallbox.fileprovider/timer/serial/18512345")));
        assertNull(ContentUri.getTimerSerial(Uri.parse("content://wallbox.torvatec.com/device/serial/18512345")));
    }
}
