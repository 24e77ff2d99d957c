/*
 * Checks where launch leads: with no saved wallbox it ends on DeviceDiscoveryActivity offering
 * manual input, and with a saved Garage it ends on ChargingActivity showing that name.
 */
package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torvatec.wallbox.ui.DeviceDiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher; with no saved wallbox, device discovery opens by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startWithNoWallboxOpensDiscovery() throws Exception {
        AppDriver.saveWallbox(null);
        AppDriver app = new AppDriver().launch();
        app.await("device discovery", () -> app.top() instanceof DeviceDiscoveryActivity);
        assertNotNull(app.findText("Input manually"));
    }

    @Test
    public void startWithSavedWallboxShowsItsChargingScreen() throws Exception {
        AppDriver.saveWallbox("Garage");
        AppDriver app = new AppDriver().launch();
        app.await("the charging screen of Garage", () -> app.findText("Set rate") != null && app.findText("Garage") != null);
        // The exact class is compared, so a subclass of ChargingActivity would fail.
        assertEquals(ChargingActivity.class, app.top().getClass());
    }
}
