/*
 * Turns JSON replies to a report-two request into WallboxDevice objects and pushes each one to the
 * command's subscriber. createForSend fills the inherited request text, subscriber and device
 * address. processMessage then parses each incoming message and drops text equal to the inherited
 * ReportOne constant. It maps the report-two fields, converting milliamps to whole amps.
 */
package com.torvatec.wallbox.service;

import android.util.Log;

import com.torvatec.wallbox.data.WallboxDevice;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import rx.Subscriber;

public class WallboxReportTwoCommand extends WallboxSendCommand {

    private static final String LOGGER_TAG = "WallboxReportTwoCommand";

    //---------Static Create Method ---------------
    public static WallboxCommand createForSend(String message, Subscriber<WallboxDevice> commandSubscriber, String deviceIpAddr) {
        WallboxCommand command = new WallboxReportTwoCommand();
        command.requestMessage = message;
        command.commandSubscriber = commandSubscriber;
        command.deviceIpAddr = deviceIpAddr;
        return command;
    }
    @Override
    public void processMessage(String ipAddress, String message){
        // A new mapper is built per message. Case-insensitive matching lets JSON keys differ in
        // letter case from the report's property names.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        try {
            if (!skipMessage(message)) {
                DeviceReport deviceReport = objectMapper.readValue(message, DeviceReport.class);
                // Other DeviceReport subtypes are ignored without logging, so the subscriber only
                // sees report-two data.
                if( deviceReport instanceof DeviceReportTwo) {
                    WallboxDevice device = fromDeviceReport(deviceReport);
                    device.setIp(ipAddress);
                    commandSubscriber.onNext(device);
                }
            }
        } catch (IOException e) {
            // A malformed message is only logged. commandSubscriber gets no onError, so later
            // messages are still handled.
            Log.e(LOGGER_TAG, "ERROR parsing JSON", e);
        }
    }

    private Boolean skipMessage(String message) {
        return message.equals(ReportOne);
    }

    private WallboxDevice fromDeviceReport(DeviceReport deviceReport) {
        if( deviceReport instanceof  DeviceReportTwo)
            return fromDeviceReport( (DeviceReportTwo)deviceReport);
        return null;
    }

    private WallboxDevice fromDeviceReport(DeviceReportTwo deviceReportTwo) {
        WallboxDevice wallboxDevice = new WallboxDevice();
        wallboxDevice.setSerial(deviceReportTwo.getSerial());
        wallboxDevice.setMaxCurrent(fromMilliAmps(deviceReportTwo.highestCurrentPossible));
        wallboxDevice.setCurrentPowerConsumption(fromMilliAmps(deviceReportTwo.currentPreset));
        return wallboxDevice;
    }

    private static int fromMilliAmps(int milliamps) {
        // Integer division truncates, so 16500 mA becomes 16 A and anything under 1000 mA becomes
        // 0.
        return milliamps/1000;
    }
}
