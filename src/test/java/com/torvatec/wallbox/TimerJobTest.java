/*
 * Sets the charging timer on the charging screen and checks the three ways it ends: by running
 * out, by being set to zero, or, with the app in the background, through an alarm whose
 * notification leads back to ChargingActivity. TimerManager keeps timers beyond one test, so the
 * @After step removes the timer for the wallbox serial and moves the app to the background.
 * ChargingControlJobTest supplies the waits for charging, the wheel turning and the move to the
 * background.
 */
package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.service.TimerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * The charging timer (set with the hours wheel, countdown while charging, green check when it ends, 0 removes
 * it). With the app in the background a running timer's alarm posts a notification that opens ChargingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

    /**
     * Set by chargingWithTimer and used again in leaveTheApp.
     */
    private AppDriver app;

    @After
    public void leaveTheApp() throws Exception {
        WallboxDevice garage = new WallboxDevice();
        garage.setSerial(AppDriver.WALLBOX_SERIAL);
        TimerManager.get().removeTimer(garage); // the timers outlive a test
        ChargingControlJobTest.toBackground(app);
    }

    private static String timerLabel(AppDriver app) {
        return ((TextView) app.findText("@set_time_button")).getText().toString();
    }

    /**
     * Saves Garage, waits for charging, sets the timer and waits until the countdown runs.
     */
    private void chargingWithTimer(int hours) throws Exception {
        AppDriver.saveWallbox("Garage");
        app = new AppDriver().launch();
        ChargingControlJobTest.awaitCharging(app);
        setTimer(app, hours);
        // The dots match any separator. With one hour set, a label like 0:59:57 passes, so seconds
        // 50 to 59 of the first minute match.
        app.await("the countdown", () -> timerLabel(app).matches("0.59.5\\d"));
    }

    private static void setTimer(AppDriver app, int hours) throws Exception {
        app.tap("@set_time_button");
        // turnWheel returns the wheel's label after turning, which must read, for example, "1 h"
        // for one hour.
        assertEquals(hours + " h", ChargingControlJobTest.turnWheel(app, "@time_hours_picker", "@time_hours", hours + " h", 5));
        app.tap("@time_set_button");
    }

    private static WallboxDevice device() {
        return WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();
    }

    /**
     * One hour of looper time ends the timer: the device image is tagged green_mark and the label
     * goes back to Set timer.
     */
    @Test
    public void timerCountsDownWhileChargingAndShowsTheGreenCheckWhenItEnds() throws Exception {
        chargingWithTimer(1);

        // Advancing the main looper's clock by an hour lets the one-hour timer end without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        app.await("the green check", () -> "green_mark".equals(app.findText("@device_image").getTag()));
        assertEquals("Set timer", timerLabel(app));
        // The ended timer must also be gone from TimerManager, not only from the label.
        assertNull(TimerManager.get().getTimer(device()));
    }

    /**
     * Setting zero hours over a running timer removes it at once.
     */
    @Test
    public void zeroHoursRemovesTheTimer() throws Exception {
        chargingWithTimer(1);

        setTimer(app, 0);
        app.run(1500); // a countdown would have ticked
        assertEquals("Set timer", timerLabel(app));
        assertNull(TimerManager.get().getTimer(device()));
    }

    @Test
    public void inTheBackgroundTheTimersAlarmPostsANotificationThatOpensTheChargingScreen() throws Exception {
        chargingWithTimer(1);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        ChargingControlJobTest.toBackground(app);
        ShadowAlarmManager.ScheduledAlarm alarm = app.await("the timer's alarm", alarms::peekNextScheduledAlarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm must be due within the minute before one hour from now, since the countdown
        // started a little earlier; e.g. a timer set 5 seconds ago triggers 5 seconds short of the
        // hour.
        long inAnHour = System.currentTimeMillis() + 3600 * 1000L;
        assertTrue(alarm.getTriggerAtMs() > inAnHour - 60000 && alarm.getTriggerAtMs() <= inAnHour);

        // Sending the alarm's PendingIntent makes it go off now.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = app.await("the notification", () -> shadowOf(notifications).getAllNotifications().isEmpty()
                ? null : shadowOf(notifications).getAllNotifications().get(0));
        assertEquals("The charging timer of Garage has ended.", shadowOf(notification).getContentText());
        // Tapping the notification must start ChargingActivity by name.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), opened.getComponent().getClassName());

        // Bringing the app back to the foreground must cancel the pending alarm.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnRestart(app.top());
        phone.callActivityOnStart(app.top());
        phone.callActivityOnResume(app.top());
        app.await("the alarm to be cancelled", () -> alarms.getScheduledAlarms().isEmpty());
    }
}
