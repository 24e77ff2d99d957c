package com.torvatec.wallbox;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

/** Job 5: the charging screen shows power use, rate and state of the current wallbox, kept fresh by DevicePoller. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenJobTest {

    private static final String NET = "198.18.5";
    private static final String SERIAL = "18500005";

    @Test
    public void chargingScreenFollowsTheWallbox() throws Exception {
        // a wallbox of its own, ready to charge (State 2), preset to 10 A, nothing charged yet (E pres 0)
        File log = File.createTempFile("standin", ".log");
        ProcessBuilder builder = new ProcessBuilder("stubs/wallbox-netns", "--state", "2", "--current", "10000",
                "--serial", SERIAL, "--", "sleep", "120").redirectErrorStream(true).redirectOutput(log);
        builder.environment().put("WALLBOX_NS", "wb" + ProcessHandle.current().pid());
        builder.environment().put("WALLBOX_NET", NET);
        Process standIn = builder.start();
        try {
            while (!new String(Files.readAllBytes(log.toPath())).contains("listening") && standIn.isAlive()) {
                Thread.sleep(50);
            }
            // as last saved: 6 A, not ready, 0.5 kWh
            AppDriver.saveWallbox(null);
            WallboxDevice saved = new WallboxDevice();
            saved.setName("Carport");
            saved.setSerial(SERIAL);
            saved.setIp(NET + ".2");
            saved.setFirmware("P30 v 3.05.16 (160610-093142)");
            saved.setRate(6);
            saved.setState(1);
            saved.setCurrentPowerConsumption(5000);
            saved.updateLastAccessed();
            WallboxDeviceDAO.insertAsync(saved).toBlocking().first();

            AppDriver app = new AppDriver().launch();
            app.await("the wallbox's rate, power use and state (ready)", () -> "10".equals(text(app, "@rate_text"))
                    && "0".equals(text(app, "@power_text")) && circleColour(app) == colour(app, R.color.primaryBlue));

            try (DatagramSocket socket = new DatagramSocket()) { // the wallbox is switched off at the box
                byte[] command = "ena 0".getBytes();
                socket.send(new DatagramPacket(command, command.length, InetAddress.getByName(NET + ".2"), 7090));
            }
            app.await("the state not ready", () -> circleColour(app) == colour(app, R.color.lightGray));
        } finally {
            standIn.destroy();
            standIn.waitFor();
            log.delete();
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
