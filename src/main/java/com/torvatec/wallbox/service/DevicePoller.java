/*
 * Keeps a map of wallbox devices keyed by IP and refreshes it from the DAO, once when started and
 * then every few seconds. On each refresh it asks the communication service for report two and,
 * after a short delay, report three, but only for the application's current device. The report
 * subscriptions set up in the constructor receive the replies. Each reply is matched to a cached
 * device by its sender's host address, applied to that device and saved by IP. If that device is
 * the current device, it is pushed back to the application. All subscriptions go into one
 * CompositeSubscription field; stop() unsubscribes it and sets it to null, and startAsync()
 * assigns a new one.
 */
package com.torvatec.wallbox.service;

import android.util.Log;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.utils.Preconditions;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DevicePoller {

  private static final String LOGGER_TAG = "DevicePoller";
  /**
   * Seconds between polls; Observable.interval also waits this long before its first tick, so the
   * second refresh comes about 5 s after the first.
   */
  private static final int POLLING_INTERVAL = 5;
  /**
   * Milliseconds between requesting report two and requesting report three for the same device.
   */
  private static final int REPORT_REQUEST_INTERVAL = 100;

  /**
   * Created eagerly, so the constructor's report subscriptions need the application and its
   * communication service to exist when this class is first loaded.
   */
  private static final DevicePoller instance = new DevicePoller();

  private CompositeSubscription subscriptions = new CompositeSubscription();
  /**
   * Keyed by device IP; report handlers look up by the reply's host address, so both must be
   * written the same way for a match. Rebuilt on every refresh.
   */
  private ConcurrentHashMap<String, WallboxDevice> devices = new ConcurrentHashMap<>();

  private DevicePoller() {
    setupReportNotifications();
  }

  public static DevicePoller get() {
    return instance;
  }

  /**
   * Returns at once; start() runs on a computation thread because it blocks on the DAO query and
   * rejects the UI thread.
   */
  public void startAsync() {
    Log.d(LOGGER_TAG, "startAsync: begin");

    // A new composite is needed because stop() leaves the field null, and add() on null would
    // throw.
    subscriptions = new CompositeSubscription();

    if (subscriptions.isUnsubscribed()) {
      subscriptions = new CompositeSubscription();
    }

    // The callable returns 1 only because fromCallable must emit a value; any exception from
    // start() reaches the error logger.
    subscriptions.add(Observable
        .fromCallable(() -> {
          start();
          return 1;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(Actions.empty(),
            (error) -> Log.e(LOGGER_TAG, "startAsync: ERROR starting.", error)));

    Log.d(LOGGER_TAG, "startAsync: complete");
  }

  private void start() {
    Preconditions.checkNotUiThread();
    Log.d(LOGGER_TAG, "STARTING poller...");

    updateAllDevices();

    // In RxJava 1, interval without a scheduler ticks on the computation scheduler, so the thread
    // check in updateAllDevices passes on every tick.
    subscriptions.add(
        Observable
            .interval(POLLING_INTERVAL, TimeUnit.SECONDS)
            .subscribe(timeIgnored -> {
              Log.d(LOGGER_TAG, "Polling...");
              updateAllDevices();
            }));
  }

  private void unsubscribeIfNeeded() {
    subscriptions.unsubscribe();
    subscriptions.clear();
    // From here until startAsync() runs, the field is null.
    subscriptions = null;
  }

  public void stop() {
    unsubscribeIfNeeded();
    Log.d(LOGGER_TAG, "Stopped poller");
  }

  /**
   * Report two and report three are handled the same way. A reply whose host address is not in the
   * map is logged and dropped, for example one that arrives before the first refresh has filled
   * the map.
   */
  private void setupReportNotifications() {
    WallboxApplication app = WallboxApplication.getWallboxApplication();
    IWallboxCommunicationService svc = app.getWallboxCommunicationService();

    subscriptions.add(svc
        .observeReportTwo()
        .doOnCompleted(() -> Log.d(LOGGER_TAG, "observe report two completed."))
        .doOnUnsubscribe(() -> Log.d(LOGGER_TAG, "observe report two unsubscribed."))
        .doOnError((throwable) -> Log.e(LOGGER_TAG, "observe report two error", throwable))
        .subscribe((converted) -> {
          Log.d(LOGGER_TAG, String.format("updating device %s from report two", converted.getRawMessage().getHostAddress()));

          WallboxDevice device = devices.get(converted.getRawMessage().getHostAddress());

          if (device == null) {
            Log.w(LOGGER_TAG, String.format("device not found: %s", converted.getRawMessage().getHostAddress()));
            return;
          }

          device.updateWithDeviceReport(converted.getConvertedMessage());

          // Saved before the current device is updated, so the application receives an instance
          // whose state has already been stored.
          WallboxDeviceDAO.updateByIp(device);
          updateIfCurrentDevice(device);
        },
            (throwable) -> Log.e(LOGGER_TAG, "error in report two subscribe", throwable)));

    subscriptions.add(svc
        .observeReportThree()
        .doOnCompleted(() -> Log.d(LOGGER_TAG, "observe report three completed."))
        .doOnUnsubscribe(() -> Log.d(LOGGER_TAG, "observe report three unsubscribed."))
        .doOnError((throwable) -> Log.e(LOGGER_TAG, "observe report three error", throwable))
        .subscribe((converted) -> {
          Log.d(LOGGER_TAG, String.format("updating device %s from report three", converted.getRawMessage().getHostAddress()));

          WallboxDevice device = devices.get(converted.getRawMessage().getHostAddress());

          if (device == null) {
            Log.w(LOGGER_TAG, String.format("device not found: %s", converted.getRawMessage().getHostAddress()));
            return;
          }

          device.updateWithDeviceReport(converted.getConvertedMessage());

          WallboxDeviceDAO.updateByIp(device);
          updateIfCurrentDevice(device);
        },
            (throwable) -> Log.e(LOGGER_TAG, "error in report three subscribe", throwable)));
  }

  /**
   * Swaps the application's current device for this cached instance when their IPs are equal; if
   * there is no current device, nothing changes.
   */
  private void updateIfCurrentDevice(WallboxDevice device) {
    Preconditions.checkNotUiThread();
    WallboxApplication app = WallboxApplication.getWallboxApplication();
    WallboxDevice currentDevice = app.getCurrentWallboxDevice();

    if (currentDevice == null)
      return;

    if (!currentDevice.getIp().equals(device.getIp()))
      return;

    Log.d(LOGGER_TAG, "updating current device");
    app.setCurrentWallboxDevice(device);
  }

  private void updateAllDevices() {
    Preconditions.checkNotUiThread();
    WallboxApplication app = WallboxApplication.getWallboxApplication();
    IWallboxCommunicationService svc = app.getWallboxCommunicationService();

    Log.d(LOGGER_TAG, "\tGetting device list");
    // Blocks for the DAO's first emitted list; in RxJava 1, first() throws if that Observable
    // completes without emitting.
    List<WallboxDevice> wallboxDevices = WallboxDeviceDAO.devices().toBlocking().first();

    devices.clear();
    for (WallboxDevice device : wallboxDevices) {
      // If two devices share an IP, the one later in the list wins.
      devices.put(device.getIp(), device);
    }

    Log.d(LOGGER_TAG, String.format("Found %d devices to update", devices.size()));

    Observable
        .from(devices.values())
        .filter((wallboxDevice) ->
            app.getCurrentWallboxDevice() != null &&
                wallboxDevice.getIp().equals(app.getCurrentWallboxDevice().getIp()))
        .doOnNext((device) -> svc.requestReportTwo(device.getIp()))
        .delay(REPORT_REQUEST_INTERVAL,
            TimeUnit.MILLISECONDS, Schedulers.computation())
        .doOnNext((device) -> svc.requestReportThree(device.getIp()))
        .subscribe(Actions.empty(),
            (throwable) -> Log.e(LOGGER_TAG, "error sending reports two and three", throwable));
  }
}
