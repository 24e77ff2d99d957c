/*
 * Loads the most recently accessed stored device once and makes it the application's current
 * device. Each execute call builds a fresh instance, so the subscription field belongs to that
 * call alone. The query runs on the computation scheduler, only its first emission is taken, and
 * the result is delivered on the Android main thread.
 */
package com.torvatec.wallbox.data;

import com.torvatec.wallbox.WallboxApplication;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class FetchLastAccessedDeviceCommand {

    Subscription lastAccessedDevice;

    private FetchLastAccessedDeviceCommand() {
    }

    public static void execute(final WallboxApplication app) {
        new FetchLastAccessedDeviceCommand().fetchLastAccessedDevice(app);
    }

    private void fetchLastAccessedDevice(final WallboxApplication app) {
        // On a fresh instance the field is still null, so this call does nothing.
        unsubscribeFrom();
        // With a default of null, an empty result arrives as null instead of failing.
        lastAccessedDevice = WallboxDeviceDAO.lastAccessedDevice().mapToOneOrDefault(WallboxDeviceDAO.WALLBOX_MAPPER, null)
                .subscribeOn(Schedulers.computation()).first().observeOn(AndroidSchedulers.mainThread())
                .subscribe(wallboxDevice -> {
                    if (wallboxDevice != null) {
                        app.setCurrentWallboxDevice(wallboxDevice);
                    }
                    // Releases the query once its single result has been handled.
                    unsubscribeFrom();
                });
    }

    private void unsubscribeFrom() {
        if (lastAccessedDevice != null && !lastAccessedDevice.isUnsubscribed()) {
            lastAccessedDevice.unsubscribe();
        }
    }
}
