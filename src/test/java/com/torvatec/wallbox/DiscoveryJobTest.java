/*
 * Drives device discovery end to end through AppDriver. Each test clears or sets the saved
 * wallbox, launches the app, waits for discovery and then taps, types or swipes as a user would.
 * Whether AppDriver.saveWallbox was last given a name decides whether the answering wallbox counts
 * as known, and so whether discovery lists it. Adding a wallbox must end on ChargingActivity with
 * the device stored through WallboxDeviceDAO and made current, which assertSaved checks. A wrong
 * IP must end on the error dialog with nothing stored. swipeDown produces the pull-to-refresh
 * gesture and finishes the spinner's animation by hand.
 */
package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.ui.DeviceDiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

/** Discover wallboxes, add a discovered one, add one by its IP address. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobTest {

    /**
     * The row text a discovered wallbox gets in the list, built from the serial AppDriver uses;
     * the tests find, tap and miss that row by this exact string.
     */
    private static final String LISTED = "Charging device " + AppDriver.WALLBOX_SERIAL;

    /**
     * Every discovery test starts the same way: with no wallbox saved the app opens discovery on
     * launch, and the returned driver has already waited for that first discovery to end.
     */
    private AppDriver discovery() throws Exception {
        AppDriver.saveWallbox(null);
        AppDriver app = new AppDriver().launch();
        app.awaitDiscoveryEnded();
        return app;
    }

    /**
     * A first discovery lists the wallbox. Once it is saved, a swipe-down discovery skips it and
     * offers Retry. Once it is forgotten again, Retry lists it.
     */
    @Test
    public void discoveryListsNewWallboxesAndDiscoversAgainOnSwipeOrRetry() throws Exception {
        AppDriver app = discovery();
        app.await("the stand-in listed", () -> app.findText(LISTED));

        AppDriver.saveWallbox("Garage"); // now known: a new discovery leaves it out and offers to retry
        swipeDown(app, app.findText("@swipe_refresh_layout"));
        app.await("the retry button", () -> app.findText("Retry"));
        // Showing Retry is not enough: the known wallbox must also be missing from the list.
        assertNull(app.findText(LISTED));

        // Forgetting the wallbox again lets the retried discovery list it once more.
        AppDriver.saveWallbox(null);
        app.tap("Retry");
        app.await("the stand-in listed again", () -> app.findText(LISTED));
    }

    /**
     * Pausing and stopping the discovery screen must keep a discovery from changing it; restarting
     * the screen runs a fresh discovery that lists the wallbox.
     */
    @Test
    public void discoveryLeftWithItsScreenStartsAgainOnReturn() throws Exception {
        AppDriver.saveWallbox(null);
        AppDriver app = new AppDriver().launch();
        Activity screen = app.await("device discovery", () -> app.top() instanceof DeviceDiscoveryActivity ? app.top() : null);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(screen);
        phone.callActivityOnStop(screen);
        app.run(4000); // longer than a discovery
        // The progress bar still showing after a wait longer than a discovery proves that the
        // stopped screen was left unchanged.
        assertEquals("the left screen is not changed", View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        phone.callActivityOnRestart(screen);
        phone.callActivityOnStart(screen);
        phone.callActivityOnResume(screen);
        app.awaitDiscoveryEnded();
        // The listed row must come from the discovery run after the screen returned.
        assertNotNull(app.findText(LISTED));
    }

    /**
     * Done stays disabled for an empty name and for one of spaces only; a real name stores the
     * device and opens its charging screen.
     */
    @Test
    public void addDiscoveredWallbox() throws Exception {
        AppDriver app = discovery();
        app.tap(LISTED);
        app.await("the naming dialog", () -> app.findText("Give the wallbox a name"));
        assertFalse(app.findText("Done").isEnabled());
        app.type("  ");
        assertFalse(app.findText("Done").isEnabled());
        app.type("Garage");
        app.tap("Done");

        app.await("the charging screen of Garage", () -> app.top() instanceof ChargingActivity
                && app.findText("Set rate") != null && app.findText("Garage") != null);
        assertSaved("Garage");
    }

    @Test
    public void addWallboxByIp() throws Exception {
        AppDriver app = discovery();
        app.tap("Input manually");
        app.await("the IP dialog", () -> app.findText("Type the IP address"));
        assertFalse(app.findText("Add device").isEnabled());
        app.type(AppDriver.WALLBOX_IP);
        app.tap("Add device");

        app.await("the naming dialog", () -> app.findText("Give the wallbox a name"));
        // The progress dialog shown while the IP was checked must have been shown and already
        // closed once the naming dialog is up.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
        app.type("Carport");
        app.tap("Done");

        app.await("the charging screen of Carport", () -> app.top() instanceof ChargingActivity
                && app.findText("Set rate") != null && app.findText("Carport") != null);
        assertSaved("Carport");
    }

    /**
     * An IP where nothing answers ends in the error dialog. OK closes it and every other dialog,
     * leaves discovery on top and stores nothing.
     */
    @Test
    public void wrongIpEndsInTheErrorDialog() throws Exception {
        AppDriver app = discovery();
        app.tap("Input manually");
        app.type("198.18.0.9"); // in the stand-in's network, where nothing answers
        app.tap("Add device");

        app.await("the error dialog", () -> app.findText("There was an error configuring the wallbox"));
        app.tap("OK");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // the progress dialog too
        assertTrue(app.top() instanceof DeviceDiscoveryActivity);
        assertTrue(WallboxDeviceDAO.devicesAsync().toBlocking().first().isEmpty());
    }

    /**
     * Expects exactly one stored device with the given name and with the serial and IP AppDriver
     * uses, and expects the application's current device to have that serial.
     */
    private static void assertSaved(String name) {
        List<WallboxDevice> saved = WallboxDeviceDAO.devicesAsync().toBlocking().first();
        assertEquals(1, saved.size());
        assertEquals(name, saved.get(0).getName());
        assertEquals(AppDriver.WALLBOX_SERIAL, saved.get(0).getSerial());
        assertEquals(AppDriver.WALLBOX_IP, saved.get(0).getIp());
        assertEquals(AppDriver.WALLBOX_SERIAL, WallboxApplication.getWallboxApplication().getCurrentWallboxDevice().getSerial());
    }

    /** A finger pulls the list down; the spinner moves to its place and tells it is there. */
    private static void swipeDown(AppDriver app, View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The finger goes down 10 px from the top at mid-width. Ten moves 10 ms apart pull it down
        // 60 px each, to y 610, and it lifts at 120 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Half a second lets the spinner's animation run before its end callback is called below.
        app.run(500);
        // Robolectric runs the spinner's animation but draws no frame, so the frame's call at its end is made here
        View spinner = ((ViewGroup) view).getChildAt(0) instanceof ImageView ? ((ViewGroup) view).getChildAt(0) : ((ViewGroup) view).getChildAt(1);
        // onAnimationEnd is protected on View, so reflection with setAccessible is needed to call
        // it from the test.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
