package com.torvatec.wallbox.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.ui.TimerNotificationReceiver;
import com.torvatec.wallbox.utils.ContentUri;

import java.util.HashMap;
import java.util.List;

//---------------------------------------------------------
// TimerManager is a singleton that manages Timers
//
// Timers are stores in a hashmap keyed by the
// device serial number.
//---------------------------------------------------------
public class TimerManager {

    private static final String TAG = "TimerManager";

    /**
     * Created eagerly. The map has no locking, so access from several threads is not guarded.
     */
    private static TimerManager instance = new TimerManager();

    // hashmap of timer objects
    private HashMap<String, Timer> timers;

    // use this method to get the singleton instance of timer manager
    public static TimerManager get() {
        return instance;
    }

    // private constructor prevents external instances,
    // allocate our string hashmap
    private TimerManager() {
        timers = new HashMap<>();
    }

    //---------------------------------------------------------
    // newTimer() removes any existing timer for the target
    // device and creates a new timer object then return it
    //---------------------------------------------------------
    public Timer newTimer(WallboxDevice device, long timeout) {
        // make sure we return only one active timer, so remove
        // an existing timer, if present
        removeTimer(device);

        Timer theTimer = new Timer(timeout);
        // One timer per serial number. Devices sharing a serial replace each other's timer.
        timers.put(device.getSerial(), theTimer);

        // set the timer but also save to the device
        device.setTime(timeout);

        Log.d(TAG, String.format("Timer created for %d seconds", timeout));
        return theTimer;
    }

    // returns the timer for the specified device, or null if there is none
    public Timer getTimer(WallboxDevice device) {

        // Returns null when the device has no timer, so callers must check.
        if (timers.containsKey(device.getSerial())) {
            return timers.get(device.getSerial());
        } else {
            return null;
        }
    }

    // remove an existing timer for the specified device
    public void removeTimer(WallboxDevice device) {
        if (timers.containsKey(device.getSerial())) {
            Log.d(TAG, String.format("Timer removed for device %s", device.getSerial()));
            timers.remove(device.getSerial());
        }
    }

    //---------------------------------------------------------
    // createNotificationAlarms() creates alarm intents for
    // every timer that is active, non-expired
    //---------------------------------------------------------
    public void createNotificationAlarms(Context context) {
        // loop through the timers and create alarm notifications for any
        // timers that are still pending
        Log.d(TAG, "createNotifications->started...");

        // Only logs. The loop below then simply does nothing.
        if (timers.size() == 0 ) {
            Log.d(TAG, "No timer notifications to create");
        }

        // create a notification alarm for each non-expired timer
        for (String serial: timers.keySet()) {

            // Stopped or expired timers get no alarm but stay in the map.
            Timer t = timers.get(serial);
            if (t.isRunning() && !t.isExpired()) {

                // is it a valid serial number?
                List<WallboxDevice> deviceList = WallboxDeviceDAO.deviceBySerialAsync(serial).toBlocking().first();
                // A blocking database lookup runs for every pending timer on the calling thread.
                // Unknown serials are skipped, but their timers are not removed.
                if (deviceList.isEmpty()) {
                    // no such device
                    Log.d(TAG, String.format("\tDevice %s was not found. No notification alarm created.", serial));
                    continue;
                }

                // create a intent for the alarm receiver
                Intent intent = new Intent(context, TimerNotificationReceiver.class);

                // uniquely the intent per device. this allows us to overwite the
                // device timer notification intent but not other device timers
                intent.setData(getTimerUri(serial));

                // encapsulate the intent in a PendingIntent
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Use the AlarmManager to create the notification alarm
                AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                Log.d(TAG, String.format("\tTimer for device %s created an alarm notification for %s from now.", serial, t.periodRemainingAsString()));
                // RTC_WAKEUP uses wall clock time and wakes the device. The same request code and
                // per device URI make FLAG_UPDATE_CURRENT replace that device's earlier alarm
                // rather than add a second one.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, t.addToCurrentTimeMillis(), pendingIntent );
            }
        }

        Log.d(TAG, "createNotifications->completed");
    }

    public void cancelAllNotificationAlarms(Context context) {

        Log.d(TAG, "cancelAllNotificationAlarms->started...");

        // Every timer in the map is cancelled, running or not. Cancelling an alarm that was never
        // set has no effect.
        for (String serial: timers.keySet()) {
            // rebuild the device's pending intent so the matching alarm can be canceled
            Intent intent = new Intent(context, TimerNotificationReceiver.class);
            // The component and data URI must match those used in createNotificationAlarms, or the
            // cancel will not find the alarm.
            intent.setData(getTimerUri(serial));

            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);

            Log.d(TAG, String.format("\tCanceled pending alarm for device %s", serial));
        }

        Log.d(TAG, "cancelAllNotificationAlarms->completed");
    }

    private static Uri getTimerUri(String serial) {
        return ContentUri.getTimerUri(serial);
    }
}
