/*
 * Static wrapper that registers an activity with HockeyApp's UpdateManager for update checks and
 * unregisters it again.
 */
package com.torvatec.wallbox.utils;

import android.app.Activity;

import net.hockeyapp.android.UpdateManager;

public class AppUpdater {

    private AppUpdater() { }

    public static void checkForUpdates(Activity activity) {
        UpdateManager.register(activity);
    }

    public static void unregister() {
        UpdateManager.unregister();
    }

}
