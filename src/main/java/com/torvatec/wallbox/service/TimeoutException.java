/*
 * Unchecked exception whose message always reports a timeout waiting for config one.
 */
package com.torvatec.wallbox.service;

public class TimeoutException extends RuntimeException {
    public TimeoutException() {
        super("Timeout waiting for config one from device.");
    }
}
