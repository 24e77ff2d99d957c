/*
 * Unchecked exception with a fixed message, signalling a null device IP.
 */
package com.torvatec.wallbox.service;

public class NullIpException extends RuntimeException {

    public NullIpException() {
        super("Device ip address cannot be null.");
    }
}
