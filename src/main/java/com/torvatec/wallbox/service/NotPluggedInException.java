/*
 * Checked exception for an unplugged device, keeping the given device state as its plug state.
 */
package com.torvatec.wallbox.service;

public class NotPluggedInException extends Exception {
    private final int plugState;

    public NotPluggedInException(int deviceState, String message) {
        super(message);
        this.plugState = deviceState;
    }

    public int getPlugState() {
        return plugState;
    }
}
