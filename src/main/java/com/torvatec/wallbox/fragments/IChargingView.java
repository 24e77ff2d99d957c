/*
 * Six callbacks report a device state; the other five cover the set-rate and set-time click and
 * confirm steps and hiding the control dialog.
 */
package com.torvatec.wallbox.fragments;

/**
 * The charging view, as the ChargingViewModel updates it.
 */
public interface IChargingView {
    void onDeviceStarting();

    void onDeviceNotReady();

    void onDeviceReady();

    void onDeviceCharging();

    void onDeviceError();

    void onDeviceAuthorizationRejected();

    void onSetRateClick();

    void onConfirmSetRate();

    void onSetTimeClick();

    void onConfirmSetTime();

    void onHideControlDialog();
}
