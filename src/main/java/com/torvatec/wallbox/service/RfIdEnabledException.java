/*
 * Checked exception with a fixed message; its constructor is package-private.
 */
package com.torvatec.wallbox.service;

public class RfIdEnabledException extends Exception {
    RfIdEnabledException() {
        super("RFID is enabled on the device");
    }
}
