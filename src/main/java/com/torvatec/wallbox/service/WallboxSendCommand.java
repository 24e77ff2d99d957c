/*
 * Sends the inherited ReportTwo request to the command's device address through the given UDP
 * client.
 */
package com.torvatec.wallbox.service;

public abstract class WallboxSendCommand extends WallboxCommand implements IWallboxMessageHandler {

    @Override
    public void execute(IWallboxUdpClient client) {
        client.sendTo(deviceIpAddr, ReportTwo);
    }
}
