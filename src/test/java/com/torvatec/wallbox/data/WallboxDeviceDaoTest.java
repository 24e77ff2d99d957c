/*
 * Checks the wallbox table through the data layer's asynchronous calls, blocking on each with
 * toBlocking so every assertion sees the stored state after the write. Rows are created with saved
 * and read back by serial with bySerial, so each check reads the database rather than the
 * in-memory object. The second test hands work to a command that reports back on the main thread,
 * so it pumps the main looper until the current wallbox changes.
 */
package com.torvatec.wallbox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvatec.wallbox.AppDriver;
import com.torvatec.wallbox.WallboxApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/** The device table: insert, update and delete by serial or IP, and the last accessed wallbox becoming current. */
@RunWith(RobolectricTestRunner.class)
public class WallboxDeviceDaoTest {

    @Before
    public void emptyTheDatabase() {
        // Runs before each test so each starts with no saved wallbox; the final count of one
        // device depends on it.
        AppDriver.saveWallbox(null); // the database outlives a test
    }

    /**
     * The access time is in milliseconds since the epoch, which lets tests order wallboxes by it.
     */
    private static WallboxDevice saved(String serial, String name, String ip, long accessed) {
        WallboxDevice device = AppDriver.wallbox(name, serial, ip);
        device.setLastAccessed(new Date(accessed));
        return AppDriver.save(device);
    }

    private static WallboxDevice bySerial(String serial) {
        // An empty result means no row has that serial and becomes null here, which the delete
        // check relies on.
        List<WallboxDevice> found = WallboxDeviceDAO.deviceBySerialAsync(serial).toBlocking().first();
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void updatesAndDeletesTouchOnlyTheMatchingWallbox() {
        WallboxDevice garage = saved("111", "Garage", "198.18.0.2", 1000);
        saved("222", "Carport", "198.18.0.3", 2000);

        garage.setRate(10);
        garage.setState(3);
        garage.setMaxCurrent(32);
        garage.setCurrentPowerConsumption(1234);
        garage.setTotalWh(98765432L);
        // The result is the number of rows changed, so 1 shows only the row with the garage's IP
        // was touched.
        assertEquals(1, (int) WallboxDeviceDAO.updateByIpAsync(garage).toBlocking().first());
        WallboxDevice read = bySerial("111");
        assertEquals(10, read.getRate());
        assertEquals(Integer.valueOf(3), read.getState());
        assertEquals(32, read.maxCurrentInAmps());
        // A consumption of 1234 reads back as 0.13, rounded up to hundredths as the report tests
        // check.
        assertEquals("0.13", read.getPowerUse().toString());
        assertEquals(0, bySerial("222").getRate());

        garage.setName("Garage left");
        garage.setIp("198.18.0.4");
        // Matching by serial lets the name and the IP both change in one update.
        assertEquals(1, (int) WallboxDeviceDAO.updateBySerialAsync(garage).toBlocking().first());
        assertEquals("Garage left", bySerial("111").getName());
        assertEquals("198.18.0.4", bySerial("111").getIp());
        assertEquals("Carport", bySerial("222").getName());

        WallboxDevice carport = bySerial("222");
        garage.setRate(12);
        carport.setRate(8);
        // updateAll returns nothing, so it runs inside fromCallable on an io thread and the 1 only
        // gives toBlocking a value to wait for.
        Observable.fromCallable(() -> {
            WallboxDeviceDAO.updateAll(Arrays.asList(garage, carport));
            return 1;
        }).subscribeOn(Schedulers.io()).toBlocking().first();
        assertEquals(12, bySerial("111").getRate());
        assertEquals(8, bySerial("222").getRate());

        assertEquals(1, (int) WallboxDeviceDAO.deleteBySerialAsync("111").toBlocking().first());
        assertNull(bySerial("111"));
        assertEquals(1, WallboxDeviceDAO.devicesAsync().toBlocking().first().size());
    }

    @Test
    public void theLastAccessedWallboxBecomesCurrent() throws Exception {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        // The garage's 2000 ms is later than the carport's 1000 ms, so the garage must become
        // current.
        saved("111", "Garage", "198.18.0.2", 2000);
        WallboxDevice carport = saved("222", "Carport", "198.18.0.3", 1000);
        FetchLastAccessedDeviceCommand.execute(app);
        idle(5000, () -> app.getCurrentWallboxDevice() != null);
        assertEquals("111", app.getCurrentWallboxDevice().getSerial());

        // The test expects the new access time to be later than the garage's 2000 ms, so the
        // carport takes over once stored.
        carport.updateLastAccessed();
        WallboxDeviceDAO.updateBySerialAsync(carport).toBlocking().first();
        FetchLastAccessedDeviceCommand.execute(app);
        idle(5000, () -> "222".equals(app.getCurrentWallboxDevice().getSerial()));
        assertEquals("Carport", app.getCurrentWallboxDevice().getName());
    }

    /** Runs the main thread, where the command hands over its result, until the condition holds or the time is up. */
    private static void idle(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop idles at least once and ends silently on timeout; the assertion after it then
        // reports the failure.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
