package com.torvatec.wallbox.ui;

import com.torvatec.wallbox.data.WallboxDevice;

import rx.functions.Action1;

final class DeviceDiscoveryActivityLambda7 implements Action1<WallboxDevice> {

	private final DeviceDiscoveryActivity activity;

	private DeviceDiscoveryActivityLambda7(DeviceDiscoveryActivity activity) {
		this.activity = activity;
	}

	private static Action1<WallboxDevice> newInstance(DeviceDiscoveryActivity activity) {
		return new DeviceDiscoveryActivityLambda7(activity);
	}

	public static Action1<WallboxDevice> create(DeviceDiscoveryActivity activity) {
		return newInstance(activity);
	}

	@Override
	public void call(WallboxDevice device) {
		activity.addDiscoveredDevice(device);
	}
}
