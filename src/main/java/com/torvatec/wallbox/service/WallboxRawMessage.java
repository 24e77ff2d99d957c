/*
 * Holds one received datagram as text, with the sender's host address string. Both are fixed at
 * construction.
 */
package com.torvatec.wallbox.service;

public class WallboxRawMessage {

    private String hostAddress;
    private String message;

    public WallboxRawMessage(String inetAddress, String message) {
        this.hostAddress = inetAddress;
        this.message = message;
    }

    public String getHostAddress(){
        return hostAddress;
    }

    public String getMessage(){
        return message;
    }
}
