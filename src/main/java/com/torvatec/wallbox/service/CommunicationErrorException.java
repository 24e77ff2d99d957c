/*
 * Checked exception with a fixed message, raised when communication with the wallbox fails.
 */
package com.torvatec.wallbox.service;

public class CommunicationErrorException extends Exception {
    /**
     * Package-private, so only code in this package can create it.
     */
    CommunicationErrorException() {
        super("Communication error with the Wallbox");
    }
}
