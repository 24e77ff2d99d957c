package com.torvatec.wallbox;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.torvatec.wallbox.data.WallboxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The charging screen shows power use, rate and state of the current wallbox, kept fresh by DevicePoller. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenJobTest {

    private static final String NET = "198.18.5";
    private static final String SERIAL = "18500005";

    @Test
    public void chargingScreenFollowsTheWallbox() throws Exception {
        // a wallbox of its own, ready to charge (State 2), preset to 10 A, nothing charged yet (E pres 0)
        Process standIn = AppDriver.startStandIn("wb" + ProcessHandle.current().pid(), 5, "--state", "2", "--current", "10000",
                "--serial", SERIAL);
        try {
            // as last saved: 6 A, not ready, 0.5 kWh
            AppDriver.saveWallbox(null);
            WallboxDevice saved = AppDriver.wallbox("Carport", SERIAL, NET + ".2");
            saved.setRate(6);
            saved.setState(1);
            saved.setCurrentPowerConsumption(5000);
            AppDriver.save(saved);

            AppDriver app = new AppDriver().launch();
            // Power 0 replaces the saved 5000; the circle is blue when the wallbox is ready and
            // light gray when it is not.
            app.await("the wallbox's rate, power use and state (ready)", () -> "10".equals(text(app, "@rate_text"))
                    && "0".equals(text(app, "@power_text")) && circleColour(app) == colour(app, R.color.primaryBlue));

            try (DatagramSocket socket = new DatagramSocket()) { // the wallbox is switched off at the box
                byte[] command = "ena 0".getBytes();
                // Sent from outside the app, straight to the wallbox's UDP port, so the app can
                // only learn of it by polling.
                socket.send(new DatagramPacket(command, command.length, InetAddress.getByName(NET + ".2"), 7090));
            }
            app.await("the state not ready", () -> circleColour(app) == colour(app, R.color.lightGray));
        } finally {
            AppDriver.stop(standIn);
        }
    }

    private static String text(AppDriver app, String id) {
        TextView view = (TextView) app.findText(id);
        return view == null ? null : view.getText().toString();
    }

    private static int circleColour(AppDriver app) {
        return ((GradientDrawable) app.findText("@deviceImageContainer").getBackground()).getColor().getDefaultColor();
    }

    private static int colour(AppDriver app, int id) {
        return app.top().getResources().getColor(id, null);
    }
}
