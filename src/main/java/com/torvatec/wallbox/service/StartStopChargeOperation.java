/*
 * Builds and runs a charge-enable or charge-disable request to a wallbox over UDP, then waits for
 * a status report confirming the new state. The builder accepts only the start or stop command
 * string, and build() derives the current, the delay and the raw "currtime" message before copying
 * its fields into a new operation. execute() requests report two, checks RFID and plug, and sends
 * the raw message, while a second stream watches incoming report-two messages until one shows an
 * accepted state. The two streams are zipped, so the device is emitted only after both the send
 * and a confirmation occur.
 */
package com.torvatec.wallbox.service;

import android.util.Log;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;

import java.util.Locale;

import rx.Observable;

/**
 * Command to start and stop charging the device
 */
class StartStopChargeOperation extends BaseDeviceServiceOperation {

    private String command;

    private String rawCommand;

    private StartStopChargeOperation() {
    }

    public static class Builder extends BaseDeviceServiceOperation.Builder<StartStopChargeOperation> {

        private String command;
        private String rawCommand;

        /**
         * Call this before build(). build() calls command.equals, so an unset command throws a
         * NullPointerException.
         */
        Builder setCommand(String command) {
            throwIfNotStopStartCommand(command);

            this.command = command;
            return this;
        }

        @Override
        protected StartStopChargeOperation buildUp(StartStopChargeOperation op) {
            op.command = command;
            op.rawCommand = rawCommand;
            return super.buildUp(op);
        }

        @Override
        public StartStopChargeOperation build() {

            // Start formats the builder's current field into the message, so 16000 gives "currtime
            // 16000 1". Stop always sends "currtime 0 1".
            if (command.equals(WallboxCommand.StartCharge)) {
                setCurrent(device.rateInMilliamps());
                setDelay(1);
                rawCommand = WallboxCommand.CurrTime + String.format(Locale.ROOT, " %d 1", current);
            } else if (command.equals(WallboxCommand.StopCharge)) {
                setCurrent(0);
                setDelay(1);
                rawCommand = WallboxCommand.CurrTime + " 0 1";
            }

            // buildUp copies command and rawCommand, then lets the base builder fill in its own
            // fields.
            return buildUp(new StartStopChargeOperation());
        }

        private void throwIfNotStopStartCommand(String command) {
            if (!command.equals(WallboxCommand.StartCharge) && !command.equals(WallboxCommand.StopCharge)) {
                throw new IllegalArgumentException("Expected command to be a start or stop command");
            }
        }

    }

    @Override
    protected int getDefaultTimeout() {
        return 10;
    }

    @Override
    public Observable<WallboxDevice> execute() {

        // Each step runs only after the previous one emits. The final value 1 only lets zip pair
        // this stream with the confirmation.
        Observable<Integer> commandObs = requestReportTwo()
                .flatMap(r -> getReportTwo()) // gets the DeviceReport
                .flatMap(d -> checkRfidAndPlug(d))
                .flatMap(e -> sendRawCommand()); // sends either the start or the stop command

        // A failed confirmation or a timeout is an error, which retryWhen handles by resubscribing
        // to the report stream.
        Observable<WallboxDevice> subsequentCalls = WallboxApplication.getWallboxApplication()
                .getWallboxCommunicationService()
                .observeReportTwo()
                .flatMap(r -> confirmCommandSuccess(r))
                .timeout(timeout, timeUnit)
                .retryWhen(new RetryWithDelay(0, LOGGER_TAG));

        // zip waits for one item from each stream and keeps only the confirmed device.
        return Observable.zip(commandObs, subsequentCalls, (a, b) -> b);
    }

    private Observable<Integer> sendRawCommand() {
        return Observable.fromCallable(() -> {
            udpClient.sendToAsync(device.getIp(), rawCommand);
            Log.d(LOGGER_TAG, "sendRawCommand: send " + getChargeType() + " charging command");
            Log.d(LOGGER_TAG, "sendRawCommand: send '" + rawCommand + "' command");
            return 1;
        }).take(1);
    }

    final Observable<WallboxDevice> confirmCommandSuccess(WallboxMessage<DeviceReportTwo> msg) {
        WallboxState state = msg.getConvertedMessage().state;
        Observable<WallboxDevice> result;

        // Start accepts CHARGING or STARTING, and stop accepts NOT_READY or
        // AUTHORIZATION_REJECTED. Any other state becomes a CommunicationErrorException.
        if (getExpectedWallboxState().equals(state) || getAlternativeWallboxState().equals(state)) {
            Log.d(LOGGER_TAG, "confirmCommandSuccess: " + getChargeType() + " charging command successful");
            result = Observable.just(device);
        } else {
            Log.e(LOGGER_TAG, "confirmCommandSuccess: " + getChargeType() + " charging command failed");
            result = Observable.error(new CommunicationErrorException());
        }

        return result;
    }

    private String getChargeType() {
        return command.equals(WallboxCommand.StartCharge) ? "start" : "stop";
    }

    private WallboxState getExpectedWallboxState() {
        return command.equals(WallboxCommand.StartCharge) ? WallboxState.CHARGING : WallboxState.NOT_READY;
    }

    private WallboxState getAlternativeWallboxState() {
        return command.equals(WallboxCommand.StartCharge) ? WallboxState.STARTING : WallboxState.AUTHORIZATION_REJECTED;
    }

}
