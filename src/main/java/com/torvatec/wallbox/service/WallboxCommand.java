/*
 * Shared base for wallbox commands. It holds the request text, the target IP and the subscriber,
 * plus the command strings sent to the device, and its execute() does nothing.
 */
package com.torvatec.wallbox.service;

import com.torvatec.wallbox.data.WallboxDevice;

import rx.Subscriber;

abstract class WallboxCommand {

    String requestMessage;
    String deviceIpAddr;
    Subscriber<WallboxDevice> commandSubscriber;

    static String ReportOne = "report 1";
    static String ReportTwo = "report 2";
    static String ReportThree = "report 3";
    static String StartCharge = "ena 1";
    static String StopCharge = "ena 0";
    static String CurrTime = "currtime";

    public void execute(IWallboxUdpClient client) {

    }
}
