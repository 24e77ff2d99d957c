package com.torvatec.wallbox.service;

import android.support.v4.util.Pair;
import android.util.Log;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;

import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Sets the charge current preset, confirming the result from report two replies.
 */
class SetRateOperation extends BaseDeviceServiceOperation {

    private int rate;

    /**
     * Private, so instances come only from Builder.
     */
    private SetRateOperation() {

    }

    @Override
    protected int getDefaultTimeout() {
        return 15;
    }

    @Override
    public Observable<WallboxDevice> execute() {
        // Order matters: fetch report two, reject RFID-only devices, stop any running charge, and
        // only then send the rate command.
        Observable<Integer> sendCommandObservable = requestReportTwo()
                .flatMap(new Func1<Object, Observable<Pair<WallboxRawMessage, DeviceReportTwo>>>() {
                    @Override
                    public Observable<Pair<WallboxRawMessage, DeviceReportTwo>> call(Object o) {
                        return getReportTwo();
                    }
                })
                .flatMap(new Func1<Pair<WallboxRawMessage, DeviceReportTwo>, Observable<Pair<WallboxRawMessage, DeviceReportTwo>>>() {
                    @Override
                    public Observable<Pair<WallboxRawMessage, DeviceReportTwo>> call(Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage) {
                        return checkRfidOnly(convertedMessage);
                    }
                })
                .flatMap(new Func1<Pair<WallboxRawMessage, DeviceReportTwo>, Observable<WallboxDevice>>() {
                    @Override
                    public Observable<WallboxDevice> call(Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage) {
                        return stopChargeIfNecessary(convertedMessage);
                    }
                })
                .flatMap(new Func1<WallboxDevice, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(WallboxDevice device) {
                        return sendRawCommand();
                    }
                });

        // Listens for report two replies until one shows the new rate; mismatches are retried at
        // once until the timeout, which is not retried.
        Observable<WallboxDevice> pollerObservable = WallboxApplication.getWallboxApplication()
                .getWallboxCommunicationService()
                .observeReportTwo()
                .flatMap(new Func1<WallboxMessage<DeviceReportTwo>, Observable<WallboxDevice>>() {
                    @Override
                    public Observable<WallboxDevice> call(WallboxMessage<DeviceReportTwo> deviceInformationWallboxMessage) {
                        return confirmCommandSuccess(deviceInformationWallboxMessage);
                    }
                }).timeout(timeout, timeUnit).retryWhen(new RetryWithDelay(0, LOGGER_TAG));

        // Emits only once the command has been sent and a matching report has arrived; the send
        // result is ignored.
        return Observable.zip(sendCommandObservable, pollerObservable, new Func2<Integer, WallboxDevice, WallboxDevice>() {
            @Override
            public WallboxDevice call(Integer integer, WallboxDevice device) {
                return device;
            }
        });
    }

    final Observable<WallboxDevice> stopChargeIfNecessary(Pair<WallboxRawMessage, DeviceReportTwo> convertedMessage) {
        DeviceReportTwo report2 = convertedMessage.second;
        Observable<WallboxDevice> observable;
        // The rate is changed only after charging stops; a device that is not charging is passed
        // on as is.
        if (report2.state.equals(WallboxState.CHARGING)) {
            Log.d(LOGGER_TAG, "stopChargingIfNecessary: wallbox is charging... execute stop charge process");
            observable = WallboxApplication.getWallboxApplication()
                    .getWallboxCommunicationService()
                    .stopChargeOnWallbox(device);
        } else {
            observable = Observable.just(device);
        }
        return observable;
    }

    private Observable<Integer> sendRawCommand() {
        // For rate 16 the command is CurrTime followed by " 16 1"; Locale.ROOT keeps the digits
        // plain ASCII.
        final String rawCommand = WallboxCommand.CurrTime + String.format(Locale.ROOT, " %d 1", rate);
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                udpClient.sendToAsync(device.getIp(), rawCommand);
                Log.d(LOGGER_TAG, "sendRawCommand: send set rate command");
                Log.d(LOGGER_TAG, "sendRawCommand: send '" + rawCommand + "' command");
                return 1;
            }
        }).take(1);
    }

    final Observable<WallboxDevice> confirmCommandSuccess(WallboxMessage<DeviceReportTwo> message) {
        DeviceReportTwo report2 = message.getConvertedMessage();
        Observable<WallboxDevice> observable;

        // This check does not look at which device sent the report.
        if (report2.currentPreset == rate) {
            observable = Observable.just(device);
        } else {
            Log.e(LOGGER_TAG, "confirmCommandSuccess: rate does not match," +
                    "expected= " + rate + ", actual= " + report2.currentPreset);
            // This error makes retryWhen resubscribe and wait for the next report.
            observable = Observable.error(new CommunicationErrorException());
        }
        return observable;
    }



    public static class Builder extends BaseDeviceServiceOperation.Builder<SetRateOperation> {
        private int rate;

        /**
         * Returns the base builder type, so setRate has to come before the base setters in a
         * chain.
         */
        BaseDeviceServiceOperation.Builder<SetRateOperation> setRate(int rate) {
            this.rate = rate;
            return this;
        }

        protected SetRateOperation buildUp(SetRateOperation op) {
            op.rate = this.rate;
            return super.buildUp(op);
        }

        public SetRateOperation build() {
            return buildUp(new SetRateOperation());
        }
    }
}
