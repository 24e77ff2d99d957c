/*
 * Contract for handling one text message received from a given sender IP.
 */
package com.torvatec.wallbox.service;

public interface IWallboxMessageHandler {
    void processMessage(String senderIp, String messageText);
}
