/*
 * Serves as a retryWhen handler for RxJava streams. Each error is mapped to an error that ends
 * retrying, or to a timer whose tick starts the next attempt. RFID-enabled, not-plugged-in and
 * timeout failures stop at once. Any other throwable waits retryDelay seconds and retries, with no
 * upper limit.
 */
package com.torvatec.wallbox.service;

import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;

class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    /**
     * Static, so each constructor call replaces the tag for every instance.
     */
    private static String LOGGER_TAG = "RetryWithDelay";
    private final int retryDelay;

    /**
     * Used only for logging, and never reset across resubscriptions.
     */
    private int retryCount;

    RetryWithDelay(int retryDelay, String loggerTag) {
        this.retryDelay = retryDelay;
        this.retryCount = 0;
        LOGGER_TAG = loggerTag;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                boolean exceptionOccurred = false;
                if (throwable instanceof RfIdEnabledException) {
                    Log.e(LOGGER_TAG, "retryWithDelay: rfid enabled... stop trying and exit");
                    exceptionOccurred = true;
                } else if (throwable instanceof NotPluggedInException) {
                    Log.e(LOGGER_TAG, "retryWithDelay: device is not plugged... stop trying and exit");
                    exceptionOccurred = true;
                } else if (throwable instanceof TimeoutException) {
                    Log.e(LOGGER_TAG, "retryWithDelay: time out... stop trying and exit");
                    exceptionOccurred = true;
                }
                // Passing the error on makes the stream fail instead of resubscribing.
                if (exceptionOccurred) {
                    return Observable.error(throwable);
                }
                retryCount++;
                Log.d(LOGGER_TAG, "retryWithDelay: retrying to confirm command success, attempts = " + retryCount);
                return Observable.timer(retryDelay, TimeUnit.SECONDS);
            }
        });
    }
}
