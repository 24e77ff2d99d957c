/*
 * Contract for UDP traffic with wallboxes: broadcasting and sending to one address, each in a
 * plain and an Async form, plus a stream of received broadcast messages.
 */
package com.torvatec.wallbox.service;

import rx.Observable;

public interface IWallboxUdpClient {

    void waitToReceiveBroadcast();

    Observable<WallboxRawMessage> getBroadcastMessages();

    void broadcast(String message);

    void broadcastAsync(String message);

    void sendTo(String destinationAddress, String message);

    void sendToAsync(String destinationAddress, String message);

    void waitUntilReady() throws InterruptedException;

}
