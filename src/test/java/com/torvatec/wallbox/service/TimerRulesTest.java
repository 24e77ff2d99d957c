/*
 * Checks the charging timer rules by advancing the main looper's clock with pass instead of
 * waiting. Timer counts down only after start, and TimerManager keeps one timer per wallbox.
 * TimerManager schedules alarms only for timers that are running, have not ended and belong to
 * saved wallboxes, and cancels them all together. An @After step removes every timer and empties
 * the database, since both outlive a test.
 */
package com.torvatec.wallbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.torvatec.wallbox.AppDriver;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

/** The rules of the charging timer: Timer's countdown and TimerManager's timers and alarms. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

    /**
     * The unsaved device is never stored, so its running timer must get no alarm.
     */
    private final WallboxDevice garage = device(AppDriver.WALLBOX_SERIAL);
    private final WallboxDevice carport = device("18512301");
    private final WallboxDevice barn = device("18512302");
    private final WallboxDevice unsaved = device("18512303");

    private static WallboxDevice device(String serial) {
        WallboxDevice device = new WallboxDevice();
        device.setSerial(serial);
        return device;
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @After
    public void removeTimers() {
        for (WallboxDevice device : new WallboxDevice[] {garage, carport, barn, unsaved}) {
            TimerManager.get().removeTimer(device); // the timers and the database outlive a test
        }
        AppDriver.saveWallbox(null);
    }

    @Test
    public void timerCountsDownOnceStartedAndExpiresAtItsEnd() {
        // 5400 seconds show as 1:30:00, and five minutes before start change nothing.
        Timer timer = new Timer(5400);
        pass(Duration.ofMinutes(5));
        assertFalse(timer.isRunning());
        assertEquals("1:30:00", timer.periodRemainingAsString());

        timer.start();
        pass(Duration.ofSeconds(90));
        timer.start(); // a running timer keeps counting
        assertEquals("1:28:30", timer.periodRemainingAsString());
        assertFalse(timer.isExpired());

        // 90 plus 5310 seconds make the full 5400, so the timer has expired and shows zero.
        pass(Duration.ofSeconds(5310));
        assertTrue(timer.isExpired());
        assertEquals("0:00:00", timer.periodRemainingAsString());
    }

    @Test
    public void aWallboxHasOneTimerAtATime() {
        TimerManager.get().newTimer(garage, 3600);
        // The second timer replaces the first and writes its 7200 seconds onto the device.
        Timer second = TimerManager.get().newTimer(garage, 7200);
        assertSame(second, TimerManager.get().getTimer(garage));
        assertEquals(7200, garage.getTime());
        assertNull(TimerManager.get().getTimer(carport));

        TimerManager.get().removeTimer(garage);
        assertNull(TimerManager.get().getTimer(garage));
    }

    @Test
    public void alarmsAreSetForRunningTimersOfSavedWallboxesAndCancelledTogether() {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.saveWallbox("Garage");
        for (WallboxDevice device : new WallboxDevice[] {carport, barn}) {
            device.setName(device.getSerial());
            device.setIp("198.18.0.9");
            device.setFirmware("P30");
            device.updateLastAccessed();
            WallboxDeviceDAO.insertAsync(device).toBlocking().first();
        }
        Timer running = TimerManager.get().newTimer(garage, 3600);
        running.start();
        TimerManager.get().newTimer(carport, 3600); // not started: the wallbox is not charging
        TimerManager.get().newTimer(barn, 1).start();
        TimerManager.get().newTimer(unsaved, 3600).start();
        // Of the four timers only the garage's qualifies: the carport's never started, the barn's
        // one second has ended, and the unsaved wallbox is not in the database.
        pass(Duration.ofSeconds(2)); // the barn's timer has ended

        TimerManager.get().createNotificationAlarms(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm's intent carries the timer URI with the garage's serial.
        assertEquals("content://wallbox.torvatec.com/timer/serial/" + AppDriver.WALLBOX_SERIAL,
                shadowOf(scheduled.get(0).operation).getSavedIntent().getData().toString());
        // The trigger time must match the running timer's end within a second.
        assertEquals(running.addToCurrentTimeMillis(), scheduled.get(0).getTriggerAtMs(), 1000);

        TimerManager.get().cancelAllNotificationAlarms(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
