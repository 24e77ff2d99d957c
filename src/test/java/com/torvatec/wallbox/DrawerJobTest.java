package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The drawer: header with the current wallbox, the device list that slides up from it, switching to another
 * wallbox, deleting one (and its picture) after a long press, adding one through discovery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerJobTest {

    @Test
    public void drawerSwitchesDeletesAndAddsWallboxes() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots of an earlier test
        AppDriver.saveWallbox("Garage");
        // a second wallbox beside the stand-in, preset to 9 A
        Process standIn = AppDriver.startStandIn("wbxcdrawer", 12, "--current", "9000", "--serial", "18500002");
        try {
            WallboxDevice carport = AppDriver.wallbox("Carport", "18500002", "198.18.12.2");
            // Epoch time keeps Carport the least recently accessed wallbox, so the app opens on
            // Garage.
            carport.setLastAccessed(new Date(0));
            AppDriver.save(carport);
            // The finally stops the second wallbox's process even when an assertion fails, so it
            // can't outlive the test.
            switchDeleteAndAdd();
        } finally {
            AppDriver.stop(standIn);
        }
    }

    private void switchDeleteAndAdd() throws Exception {
        AppDriver app = new AppDriver().launch();
        // The file is named by Garage's serial, which is the picture that deleting Garage must
        // remove; an empty file is enough, since only its existence is checked.
        File picture = new File(app.top().getFilesDir(), "images/" + AppDriver.WALLBOX_SERIAL + "-image.png");
        picture.getParentFile().mkdirs();
        new FileOutputStream(picture).close();

        app.await("Garage's charging screen", () -> "Garage".equals(text(app, R.id.toolbar_title)));
        openDrawer(app);
        assertEquals("Garage", text(app, R.id.nav_device_name));
        assertTrue(text(app, R.id.nav_device_power_use).endsWith(" kW"));
        // Tapping the header slides up the device list.
        app.tap("@nav_header_container");
        tapInDrawer(app, "Carport");
        // A rate of 9 can only come from the second wallbox's preset, so this shows the app talks
        // to Carport now and not just renamed the screen.
        app.await("Carport's charging screen", () -> "Carport".equals(text(app, R.id.toolbar_title))
                && "Carport".equals(text(app, R.id.nav_device_name)) && "9".equals(text(app, R.id.rate_text)));

        openDrawer(app);
        app.tap("@nav_header_container");
        app.hold("Garage");
        app.await("the delete button", () -> app.findText("Delete"));
        app.tap("Delete");
        // Deletion runs asynchronously, so the table is polled until only one device is left.
        app.await("Garage deleted", () -> WallboxDeviceDAO.devicesAsync().toBlocking().first().size() == 1);
        assertEquals("Carport", WallboxDeviceDAO.devicesAsync().toBlocking().first().get(0).getName());
        // The picture goes after the table row, so it is awaited on its own.
        app.await("Garage's picture deleted", () -> !picture.exists());

        openDrawer(app);
        app.tap("@nav_header_container");
        // as on a busy phone, the app's background (computation) threads take up their work late: discovery must
        // still hear the wallbox's reply, however late it starts listening
        RxJavaHooks.setOnComputationScheduler(computation ->
                Schedulers.from(task -> computation.createWorker().schedule(task::run, 200, TimeUnit.MILLISECONDS)));
        try {
            app.tap("Add device");
            app.awaitDiscoveryEnded();
        } finally {
            // The hook is global to RxJava, so it is reset even on failure; otherwise later tests
            // would run with the delay.
            RxJavaHooks.setOnComputationScheduler(null);
        }
        // Garage's wallbox still answers after its row is gone, so discovery lists it again under
        // its serial.
        assertNotNull("the deleted wallbox is listed", app.findText("Charging device " + AppDriver.WALLBOX_SERIAL));
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's drawer button and waits until the drawer is open. */
    static void openDrawer(AppDriver app) throws Exception {
        // Starts from a fully closed drawer, so the button tap opens it rather than meeting a
        // drawer still sliding shut.
        awaitDrawerClosed(app);
        app.tap("Open navigation drawer");
        DrawerLayout drawer = (DrawerLayout) app.top().findViewById(R.id.drawer_layout);
        app.await("the drawer open", () -> drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Taps the drawer's item and waits until the drawer has closed. */
    static void tapInDrawer(AppDriver app, String text) throws Exception {
        app.tap(text);
        awaitDrawerClosed(app);
    }

    static void awaitDrawerClosed(AppDriver app) throws Exception {
        DrawerLayout drawer = (DrawerLayout) app.top().findViewById(R.id.drawer_layout);
        // isDrawerVisible stays true while any part of the drawer is on screen, so this waits for
        // the slide to finish, not just begin.
        app.await("the drawer closed", () -> !drawer.isDrawerVisible(GravityCompat.START) && !drawer.isDrawerOpen(GravityCompat.START));
    }
}
