package com.torvatec.wallbox.ui;

import com.torvatec.wallbox.data.WallboxDevice;

import rx.functions.Action1;

final class DeviceDiscoveryActivityLambda17 implements Action1<Throwable> {

	private final DeviceDiscoveryActivity activity;
	private final WallboxDevice device;

	private DeviceDiscoveryActivityLambda17(DeviceDiscoveryActivity activity, WallboxDevice device) {
		this.activity = activity;
		this.device = device;
	}

	private static Action1<Throwable> newInstance(DeviceDiscoveryActivity activity, WallboxDevice device) {
		return new DeviceDiscoveryActivityLambda17(activity, device);
	}

	public static Action1<Throwable> create(DeviceDiscoveryActivity activity, WallboxDevice device) {
		return newInstance(activity, device);
	}

	@Override
	public void call(Throwable throwable) {
		activity.logDeviceInsertError(device, throwable);
	}
}
