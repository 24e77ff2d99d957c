/*
 * Abstract callbacks that subclasses implement to react to clicks on a device image and on a
 * device control.
 */
package com.torvatec.wallbox.handler;

public abstract class ActionHandlers {

    public abstract void onDeviceImageClick();

    public abstract void onClickDeviceControl();
}
