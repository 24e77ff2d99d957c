/*
 * Both checks compare the calling thread's Looper with the main Looper and throw
 * IllegalStateException on a mismatch.
 */
package com.torvatec.wallbox.utils;

import android.os.Looper;

/**
 * Checks that code runs on the thread it is meant for.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkUiThread() {
        // A thread without a looper gets null from myLooper, so it fails this check and passes
        // checkNotUiThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread, was called on " + Thread.currentThread().getName());
        }
    }

    public static void checkNotUiThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the UI thread");
        }
    }
}
