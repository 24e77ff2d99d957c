/*
 * Pairs one received datagram with its parsed form of type T. Both parts are set in the
 * constructor and only read afterwards.
 */
package com.torvatec.wallbox.service;

public class WallboxMessage<T> {

    private T convertedMessage;
    private WallboxRawMessage rawMessage;

    public WallboxMessage(WallboxRawMessage rawMessage, T convertedMessage) {
        this.rawMessage = rawMessage;
        this.convertedMessage = convertedMessage;
    }

    public WallboxRawMessage getRawMessage() {
        return rawMessage;
    }

    public T getConvertedMessage() {
        return convertedMessage;
    }
}
