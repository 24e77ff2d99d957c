/*
 * Application subclass that owns the process-wide wallbox state: the UDP client, the thread
 * listening for broadcasts, the communication service, the known-device store and lazily built
 * database helpers reached through static getters. onCreate registers with Foreground, and
 * foreground or background events are pushed into two PublishSubjects whose subscribers call
 * restart or suspend. suspend stops the broadcast thread and the device poller and schedules
 * notification alarms, while restart undoes all three, but only when the app is currently
 * suspended. Selecting a current device stores it by IP and announces it to subscribers of the
 * change subjects.
 */
package com.torvatec.wallbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.torvatec.wallbox.data.DbOpenHelper;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.service.DevicePoller;
import com.torvatec.wallbox.service.IWallboxCommunicationService;
import com.torvatec.wallbox.service.TimerManager;
import com.torvatec.wallbox.service.WallboxCommunicationService;
import com.torvatec.wallbox.service.WallboxRawMessage;
import com.torvatec.wallbox.service.WallboxUdpClient;
import com.torvatec.wallbox.utils.Foreground;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import static com.torvatec.wallbox.utils.Constants.CUSTOM_DEVICE_IMAGE;

public class WallboxApplication extends MultiDexApplication implements Foreground.Listener {

    private static final String LOGGER_TAG = "WallboxApplication";

    /**
     * Set in initialize, so it stays null until onCreate has run; getSqlOpenHelper passes it to
     * DbOpenHelper.
     */
    private static WallboxApplication app = null;

    private static SQLiteOpenHelper sqlOpenHelper = null;

    private static SqlBrite sqlBrite;
    private static BriteDatabase briteDatabase;

    /**
     * Null until the first isRunningTest call, which then caches the result for the life of the
     * process.
     */
    private static AtomicBoolean isRunningTest;

    private WallboxUdpClient udpClient;
    private Thread broadcastThread;
    private IWallboxCommunicationService communicationService;

    /**
     * The current device is tracked by IP rather than by reference, so a later put with the same
     * IP changes what getCurrentWallboxDevice returns.
     */
    private String currentWallboxDeviceIp;
    private WallboxDeviceStore knownWallboxDevices = new WallboxDeviceStore();

    private PublishSubject<Integer> applicationEnteredBackground = PublishSubject.create();
    private PublishSubject<Integer> applicationEnteredForeground = PublishSubject.create();

    private PublishSubject<WallboxDevice> currentWallboxChanged = PublishSubject.create();
    private PublishSubject<Boolean> currentWallboxPictureChanged = PublishSubject.create();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Foreground.init(this);
        // Foreground.init must come first because listenForBackgroundChanges calls
        // Foreground.get().
        initialize();
    }

    @Override
    public void onTerminate() {
        subscriptions.unsubscribe();
        stopWallboxCommunication();
        super.onTerminate();
    }

    private void initialize() {
        app = this;
        // Starting as suspended lets the first foreground event pass restart's guard and start
        // communication.
        isSuspended = true;
        // suspend and onTerminate both use this without a null check, so initialize must run
        // before either.
        subscriptions = new CompositeSubscription();
        udpClient = WallboxUdpClient.get();
        udpClient.bindToWifiOnly();
        communicationService = new WallboxCommunicationService(udpClient);
        listenForBackgroundChanges();
    }

    private void listenForBackgroundChanges() {
        Foreground.get().addListener(this);

        // PublishSubject subscribers run on whatever thread calls onNext, so suspend and restart
        // run on the thread delivering the Foreground callback.
        applicationEnteredBackground.subscribe(ignore -> {
            Log.i(LOGGER_TAG, "app background, suspending");
            suspend();
        });
        applicationEnteredForeground.subscribe(ignore -> {
            Log.i(LOGGER_TAG, "app foreground, restarting");
            restart();
        });
    }

    /**
     * volatile so a change made on one thread is seen by restart's check on another.
     */
    private volatile boolean isSuspended;
    CompositeSubscription subscriptions;

    private void suspend() {
        isSuspended = true;
        subscriptions.unsubscribe();
        subscriptions.clear();
        stopWallboxCommunication();
        DevicePoller.get().stop();
        // Alarms exist only while backgrounded; restart cancels them again.
        TimerManager.get().createNotificationAlarms(this);
    }

    private void restart() {
        // Repeated foreground events while already running do nothing, so no second thread or
        // poller is started.
        if (isSuspended) {
            Log.d(LOGGER_TAG, "restarting...");
            subscriptions.clear();
            startWallboxCommunication();
            DevicePoller.get().startAsync();
            TimerManager.get().cancelAllNotificationAlarms(this);
            // Cleared only after every restart step has been issued.
            isSuspended = false;
            Log.d(LOGGER_TAG, "restart completed");
        }
    }

    public IWallboxCommunicationService getWallboxCommunicationService() {
        return communicationService;
    }

    public void stopWallboxCommunication() {
        Log.d(LOGGER_TAG, "stopWallboxCommunication: started");

        if (broadcastThread != null){
            Log.d(LOGGER_TAG, "stopWallboxCommunication: interrupt thread");
            // Setting the field to null below is what allows startWallboxCommunication to create a
            // new thread later.
            broadcastThread.interrupt();
            broadcastThread = null;
        }

        Log.d(LOGGER_TAG, "stopWallboxCommunication: finished");
    }

    public void startWallboxCommunication(){
        // At most one listening thread is kept; a second call without a stop in between only logs
        // a warning.
        if (broadcastThread == null) {
            try {
                Runnable waitForBroadcast = () -> udpClient.waitToReceiveBroadcast();
                broadcastThread = new Thread(waitForBroadcast);
                broadcastThread.start();
                // Blocks the caller until the client is ready; if interrupted, broadcastThread
                // stays assigned, so later starts only warn until stopWallboxCommunication clears
                // it.
                udpClient.waitUntilReady();
            } catch (InterruptedException e) {
                Log.e(LOGGER_TAG, "UDPClient was not setup correctly, thread aborted early.");
            }
            Log.d(LOGGER_TAG, "New broadcast listening thread started");
        } else {
            Log.w(LOGGER_TAG, "Attempted to start another broadcast listening thread");
        }
    }

    public Observable<WallboxRawMessage> getWallboxMessages() {
        return udpClient.getBroadcastMessages();
    }

    public static WallboxApplication getWallboxApplication() {
        return app;
    }

    /**
     * Returns null before any device is selected: currentWallboxDeviceIp is null, and put never
     * stores under a null key.
     */
    public WallboxDevice getCurrentWallboxDevice() {
        return knownWallboxDevices.get(currentWallboxDeviceIp);
    }

    public void setCurrentWallboxDevice(WallboxDevice newCurrent) {
        // A null argument is silently ignored; a device with a null IP makes put throw
        // NullIpException before the current IP changes.
        if (newCurrent != null){
            knownWallboxDevices.put(newCurrent);
            currentWallboxDeviceIp = newCurrent.getIp();
            // Emits the object read back from the store, which is the one just put.
            currentWallboxChanged.onNext(getCurrentWallboxDevice());
            currentWallboxPictureChanged.onNext(true);
        }
    }

    public Observable<WallboxDevice> currentWallboxDeviceChanged() {
        return currentWallboxChanged;
    }

    public PublishSubject<Boolean> getCurrentWallboxPictureChanged() {
        return currentWallboxPictureChanged;
    }

    /**
     * Lazy and unsynchronized, and it needs app to be set, so it should first be called after
     * onCreate.
     */
    public static SQLiteOpenHelper getSqlOpenHelper() {

        if (sqlOpenHelper == null) {
            sqlOpenHelper = new DbOpenHelper(app);
        }

        return sqlOpenHelper;
    }

    private static SqlBrite getSqlBrite() {
        if (sqlBrite == null){
            sqlBrite = SqlBrite.create();
        }
        return sqlBrite;
    }

    public static BriteDatabase getBriteDatabase() {
        if (briteDatabase == null){
            // Query notifications from the wrapped database are delivered on the Schedulers.io()
            // thread pool.
            briteDatabase = getSqlBrite().wrapDatabaseHelper(getSqlOpenHelper(), Schedulers.io());
        }
        return briteDatabase;
    }

    public void saveInPreferences(Activity activity, String wallboxDeviceSerial, String imagePath) {
        if (activity != null && wallboxDeviceSerial != null) {
            // Each serial gets its own preferences file, and the path is stored under the serial
            // as the key.
            SharedPreferences prefs = activity.getSharedPreferences(wallboxDeviceSerial, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(wallboxDeviceSerial, imagePath);
            prefsEditor.apply();

            // imagePath must be non-null because equals is called on it; either branch emits true,
            // so subscribers refresh for any saved path.
            if (imagePath.equals(CUSTOM_DEVICE_IMAGE)) {
                getCurrentWallboxPictureChanged().onNext(true);
            } else {
                getCurrentWallboxPictureChanged().onNext(true);
            }
        }
    }

    @Override
    public void onBecameForeground() {
        // The value 1 is ignored by the subscriber; only the event matters.
        applicationEnteredForeground.onNext(1);
    }

    @Override
    public void onBecameBackground() {
        applicationEnteredBackground.onNext(1);
    }

    /**
     * synchronized so the class lookup runs at most once; the result is true only if the named
     * test class is on the classpath.
     */
    public static synchronized boolean isRunningTest() {
        if (isRunningTest == null) {
            boolean runningTest;
            try {
                Class.forName("com.torvatec.wallbox.ChargingActivityTest");
                runningTest = true;
            } catch (ClassNotFoundException e) {
                runningTest = false;
                Logger.getAnonymousLogger().log(Level.INFO, "Not running UI tests", e);
            }
            isRunningTest = new AtomicBoolean(runningTest);
        }
        return isRunningTest.get();
    }
}
