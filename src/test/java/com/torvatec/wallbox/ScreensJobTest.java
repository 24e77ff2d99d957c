/*
 * Walks the screens reached from the drawer (device info, help with acknowledgements, settings)
 * and the back key, using DrawerJobTest's drawer helpers. start saves a wallbox named Garage and
 * waits for its charging screen, which every test but the parcel one needs first. Device info is
 * checked against the wallbox's answers, then edited and saved. The saved name and IP must reach
 * the database, the toolbar and the application's current device.
 */
package com.torvatec.wallbox;

import static com.torvatec.wallbox.DrawerJobTest.awaitDrawerClosed;
import static com.torvatec.wallbox.DrawerJobTest.openDrawer;
import static com.torvatec.wallbox.DrawerJobTest.tapInDrawer;
import static com.torvatec.wallbox.DrawerJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.widget.EditText;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.ui.SettingsActivity;
import com.torvatec.wallbox.ui.SettingsFragment;
import com.torvatec.wallbox.viewmodel.DeviceInfoViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** The device info screen, help and acknowledgements, the back key, the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobTest {

    private AppDriver app;

    /**
     * Waits for both Set rate and Garage in the toolbar, so the charging screen is loaded for the
     * saved wallbox.
     */
    private void start() throws Exception {
        AppDriver.saveWallbox("Garage");
        app = new AppDriver().launch();
        app.await("Garage's charging screen", () -> app.findText("Set rate") != null && "Garage".equals(text(app, R.id.toolbar_title)));
    }

    @Test
    public void deviceInfoShowsTheCurrentWallboxAndSavesItsEditedNameAndIp() throws Exception {
        start();
        openDrawer(app);
        tapInDrawer(app, "Device info");
        // Waiting on the max rate as well means the wallbox's own data has arrived, not only the
        // saved name.
        app.await("Garage's device info", () -> "Garage".equals(text(app, R.id.device_name)) && "32 A".equals(text(app, R.id.max_rate)));
        assertEquals(AppDriver.WALLBOX_IP, text(app, R.id.ip_address));
        assertEquals(AppDriver.WALLBOX_SERIAL, text(app, R.id.serial_number));
        assertEquals("P30 v 3.05.16 (160610-093142)", text(app, R.id.firmware_version));
        // The fields stay read-only until Edit is tapped.
        assertFalse(app.top().findViewById(R.id.device_name).isEnabled());

        app.tap("Edit");
        app.await("edit mode", () -> app.top().findViewById(R.id.device_name).isEnabled() && app.top().findViewById(R.id.ip_address).isEnabled());
        app.type("Carport");
        ((EditText) app.top().findViewById(R.id.ip_address)).setText("198.18.0.3");
        app.tap("Save");
        app.await("Carport as the current wallbox", () -> "Carport".equals(text(app, R.id.toolbar_title)));
        WallboxDevice saved = WallboxDeviceDAO.devicesAsync().toBlocking().first().get(0);
        assertEquals("Carport", saved.getName());
        assertEquals("198.18.0.3", saved.getIp());
        assertEquals("198.18.0.3", WallboxApplication.getWallboxApplication().getCurrentWallboxDevice().getIp());
        // Editing the IP must leave the current device's other state alone, such as being plugged
        // in.
        assertTrue("still plugged in", WallboxApplication.getWallboxApplication().getCurrentWallboxDevice().isPluggedIn());
        assertFalse(app.top().findViewById(R.id.device_name).isEnabled());
        // After saving, the menu offers Edit again in place of Save.
        app.await("the Edit item again", () -> app.findText("Edit"));

        openDrawer(app);
        tapInDrawer(app, "Charging");
        app.await("the charging screen", () -> app.findText("Set rate"));
    }

    /**
     * Writes a view model to a Parcel and reads it back through CREATOR. Without
     * setDataPosition(0) rewinding the parcel, the read would start past the written data.
     */
    @Test
    public void deviceInfoKeepsItsNameThroughAParcel() {
        DeviceInfoViewModel info = new DeviceInfoViewModel();
        info.setDeviceName("Garage");
        info.setIpAddress(AppDriver.WALLBOX_IP);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DeviceInfoViewModel read = DeviceInfoViewModel.CREATOR.createFromParcel(parcel);
        assertEquals("Garage", read.getDeviceName());
        assertEquals(AppDriver.WALLBOX_IP, read.getIpAddress());
    }

    @Test
    public void helpOpensAcknowledgementsWithTheNettyNotice() throws Exception {
        start();
        openDrawer(app);
        tapInDrawer(app, "Help");
        app.await("the help screen", () -> app.findText("Wallbox lets you") != null && "Help".equals(text(app, R.id.toolbar_title)));
        app.tap("Acknowledgements");
        String notice;
        try (InputStream in = app.top().getAssets().open("notices/netty.notice.txt")) {
            // The \A delimiter makes the whole stream one token, so next() returns the full notice
            // file to compare with the screen.
            notice = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        app.await("the netty notice", () -> notice.equals(text(app, R.id.netty_notice_text)));
        assertEquals("Acknowledgements", text(app, R.id.toolbar_title));
        assertEquals("The Netty Project", text(app, R.id.acknowledgements_netty_project_title));
    }

    /**
     * Back first closes the drawer, then leaves Acknowledgements for Help and Help for charging,
     * then leaves device info. On the charging screen it needs two presses: the first only shows a
     * hint, the second moves the task to the back.
     */
    @Test
    public void backClosesDrawerLeavesSubPagesThenAsksBeforeClosing() throws Exception {
        start();
        openDrawer(app);
        back();
        awaitDrawerClosed(app);

        openDrawer(app);
        tapInDrawer(app, "Help");
        app.tap("Acknowledgements");
        back();
        app.await("the help screen", () -> app.findText("Wallbox lets you") != null && "Help".equals(text(app, R.id.toolbar_title)));
        back();
        app.await("the charging screen", () -> app.findText("Set rate") != null && "Garage".equals(text(app, R.id.toolbar_title)));

        openDrawer(app);
        tapInDrawer(app, "Device info");
        app.await("the device info screen", () -> app.findText("@serial_number"));
        back();
        app.await("the charging screen", () -> app.findText("Set rate"));

        back();
        app.await("the hint to press again", () -> app.findText("Press back again to close"));
        assertFalse(shadowOf(app.top()).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(app.top()).isTaskMovedToBack());
    }

    /**
     * Starts settings from the charging activity and checks its toolbar title and that a
     * SettingsFragment fills settings_content.
     */
    @Test
    public void settingsOpenWithTheirFragment() throws Exception {
        start();
        SettingsActivity.startInstance(app.top());
        app.await("the settings screen", () -> app.top() instanceof SettingsActivity);
        assertEquals("Settings", text(app, R.id.toolbar_title));
        assertTrue(app.top().getFragmentManager().findFragmentById(R.id.settings_content) instanceof SettingsFragment);
    }

    /** The back key, as the phone delivers it to the activity. */
    private void back() throws Exception {
        app.top().onBackPressed();
        // 50 ms lets the activity act on the key before the next check.
        app.run(50);
    }
}
