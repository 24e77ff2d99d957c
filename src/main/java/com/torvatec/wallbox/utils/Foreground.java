/*
 * A single instance, created by init and registered for the application's activity callbacks,
 * keeps a foreground flag. Only resume and pause matter. A resume marks foreground at once and
 * notifies listeners if the app was in the background. A pause posts a delayed check that marks
 * background and notifies, unless another resume cancels it first. The delay spans one activity's
 * pause and the next one's resume, so switching activities reports nothing.
 */
package com.torvatec.wallbox.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities' lifecycle to tell when the application comes to the foreground
 * (an activity resumes while none was) and goes to the background (the last activity paused
 * and no other resumed shortly after).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * In milliseconds. Example: activity A pauses at 0 and posts the check for 500; B resumes at
     * 120 and removes it, so no event fires.
     */
    private static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private boolean foreground = false;
    /**
     * Bound to the looper of the thread that constructs it, so init must run on a thread with a
     * looper; the delayed check runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Copy-on-write lets listeners be added while a notification loop is running.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Runnable check;

    /**
     * Each call replaces the static instance with a new one and registers it.
     */
    public static Foreground init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    /**
     * Fails fast if init has not run.
     */
    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancels a pending background check, so a quick pause-then-resume stays silent.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (check != null) {
            handler.removeCallbacks(check);
        }

        // A new check replaces the old one, so only the latest pause can report background.
        check = () -> {
            if (foreground) { // no activity resumed since (a resume removes this check)
                foreground = false;
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
