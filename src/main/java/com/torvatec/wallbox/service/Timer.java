package com.torvatec.wallbox.service;

import android.os.SystemClock;

/**
 * A charging countdown of a number of seconds. It counts down once started.
 */
public class Timer {

    private final long periodMillis;
    private long endElapsedMillis;
    private boolean running;

    public Timer(long seconds) {
        this.periodMillis = seconds * 1000L;
    }

    /**
     * Starts the countdown; a running timer keeps counting.
     */
    public void start() {
        if (!running) {
            running = true;
            endElapsedMillis = SystemClock.elapsedRealtime() + periodMillis;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isExpired() {
        return running && remainingMillis() == 0;
    }

    /**
     * @return the remaining time as hours:minutes:seconds
     */
    public String periodRemainingAsString() {
        long seconds = (remainingMillis() + 999) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * @return the wall-clock time (ms) at which the timer ends
     */
    public long addToCurrentTimeMillis() {
        return System.currentTimeMillis() + remainingMillis();
    }

    private long remainingMillis() {
        if (!running) {
            return periodMillis;
        }
        return Math.max(0, endElapsedMillis - SystemClock.elapsedRealtime());
    }
}
