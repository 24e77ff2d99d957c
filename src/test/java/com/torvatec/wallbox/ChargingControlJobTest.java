package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.service.WallboxState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start / stop charging with the device control button, and its "not plugged in" dialog (the RFID dialog's
 * rule is in OperationRulesTest). Set rate with the wheel picker of the bottom sheet. The shared stand-in's
 * state outlives a test, so the tests set what they need through the app or start a stand-in of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingControlJobTest {

    /**
     * Null until a test launches the app; leaveTheApp then does nothing.
     */
    private AppDriver app;

    /** The app goes to the background when a test ends, as on a phone: that stops its DevicePoller (a static
     * singleton that would otherwise keep polling beside the next test's). */
    @After
    public void leaveTheApp() throws Exception {
        toBackground(app);
    }

    static void toBackground(AppDriver app) throws Exception {
        if (app != null) {
            Instrumentation phone = InstrumentationRegistry.getInstrumentation();
            // Pause, then stop, as when the phone goes home; the driver's stack is left as it is.
            phone.callActivityOnPause(app.top());
            phone.callActivityOnStop(app.top());
            app.run(600); // Foreground tells the background 500 ms after the last pause
        }
    }

    /** The device control button's image once it shows (the wallbox's first report 2 arrived), else 0. */
    static int controlImage(AppDriver app) {
        View button = app.findText("@device_control_button");
        // getCreatedFromResId gives the image's resource id, to compare with the R.drawable
        // values.
        return button != null && button.isEnabled() ? shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId() : 0;
    }

    static WallboxState deviceState() {
        return WallboxState.fromInt(WallboxApplication.getWallboxApplication().getCurrentWallboxDevice().getState());
    }

    /** Waits until the screen shows the wallbox's state; starts charging through the app if it is not charging. */
    static void awaitCharging(AppDriver app) throws Exception {
        app.await("the wallbox's state", () -> controlImage(app) != 0);
        // Only the start image is tapped; the stop image means charging already runs, and nothing
        // is sent.
        if (controlImage(app) == R.drawable.startchargebutton) {
            app.tap("@device_control_button");
            app.await("charging to start", () -> controlImage(app) == R.drawable.stopchargebutton);
        }
    }

    /** Turns the wheel by dragging a finger across it, step px a move, until the label shows the text (with text null:
     * for 100 moves); returns what the label shows. */
    static String turnWheel(AppDriver app, String wheelId, String labelId, String text, int step) throws Exception {
        View wheel = app.await("the wheel", () -> app.findText(wheelId));
        TextView label = (TextView) app.findText(labelId);
        long down = SystemClock.uptimeMillis();
        // The drag starts at the wheel's horizontal middle, 10 px below its top.
        float x = wheel.getWidth() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The label is checked before each move, so a wheel that already shows the text does not
        // move; with text null nothing matches, and all 100 moves run.
        for (int i = 0; i < 100 && !label.getText().toString().equals(text); i++) {
            // A positive step drags left and turns the wheel to higher values (from 6 A to 20 A in
            // the rate test); a negative step drags right.
            x -= step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 10, 0));
            // run(0) still takes one step, so the wheel's change reaches the label before the next
            // check.
            app.run(0);
        }
        // Every event carries the same down time, so the wheel takes them all as one gesture.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
        return label.getText().toString();
    }

    @Test
    public void stopThenStartCharging() throws Exception {
        AppDriver.saveWallbox("Garage");
        app = new AppDriver().launch();
        awaitCharging(app);

        app.tap("@device_control_button");
        app.await("charging to stop", () -> controlImage(app) == R.drawable.startchargebutton);
        assertEquals(WallboxState.NOT_READY, deviceState());

        app.tap("@device_control_button");
        app.await("charging to start", () -> controlImage(app) == R.drawable.stopchargebutton);
        assertEquals(WallboxState.CHARGING, deviceState());
    }

    /** Starts a stand-in beside the first at 198.18.net.2 in the given state, its log in target/NAME.log, and saves it
     * as the only, current, wallbox. */
    static Process startStandIn(String name, int net, String serial, String... state) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(state));
        args.addAll(Arrays.asList("--serial", serial));
        Process standIn = AppDriver.startStandIn(name, net, args.toArray(new String[0]));
        AppDriver.saveWallbox(null);
        AppDriver.save(AppDriver.wallbox(name, serial, "198.18." + net + ".2"));
        return standIn;
    }

    @Test
    public void startOnAnUnpluggedWallboxShowsTheNotPluggedInDialog() throws Exception {
        Process standIn = startStandIn("wbxbplug", 7, "18512399", "--plug", "0");
        try {
            app = new AppDriver().launch();
            app.await("the unplugged wallbox's state", () -> controlImage(app) == R.drawable.startchargebutton);
            app.tap("@device_control_button");
            app.await("the not plugged in dialog", () -> app.findText("Not plugged in"));
            assertNotNull(app.findText("The vehicle is not plugged in"));
            app.tap("OK");
            app.await("the start button back", () -> controlImage(app) == R.drawable.startchargebutton);
        } finally {
            AppDriver.stop(standIn);
        }
    }

    @Test
    public void setRateWithTheWheelStopsChargingThenSetsTheRate() throws Exception {
        Process standIn = startStandIn("wbxbrate", 8, "18512398", "--current", "16000", "--max", "20000");
        try {
            app = new AppDriver().launch();
            app.tap("@set_rate");
            // A newly shown sheet starts at the minimum rate, not at the wallbox's 16 A.
            assertEquals("6 A", ((TextView) app.await("the sheet", () -> app.findText("@energy_rate_text"))).getText().toString());
            assertEquals("20 A", turnWheel(app, "@rate_picker", "@energy_rate_text", null, 20)); // the wallbox's max
            assertEquals("10 A", turnWheel(app, "@rate_picker", "@energy_rate_text", "10 A", -5));
            app.tap("@set_energy_rate_button");

            app.await("the rate to be set", () -> controlImage(app) == R.drawable.stopchargebutton);
            assertEquals(10, WallboxApplication.getWallboxApplication().getCurrentWallboxDevice().getRate());
            String commands = new String(Files.readAllBytes(new File("target", "wbxbrate.log").toPath()));
            assertTrue(commands, commands.contains("'currtime 0 1'")
                    && commands.indexOf("'currtime 0 1'") < commands.indexOf("'currtime 10000 1'"));
            app.await("the screen's rate", () -> ((TextView) app.findText("@rate_text")).getText().toString().equals("10"));
        } finally {
            AppDriver.stop(standIn);
        }
    }
}
