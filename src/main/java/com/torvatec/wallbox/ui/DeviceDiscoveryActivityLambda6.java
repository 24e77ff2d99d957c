package com.torvatec.wallbox.ui;

import rx.functions.Action0;

final class DeviceDiscoveryActivityLambda6 implements Action0 {

	private final DeviceDiscoveryActivity activity;

	private DeviceDiscoveryActivityLambda6(DeviceDiscoveryActivity activity) {
		this.activity = activity;
	}

	private static Action0 newInstance(DeviceDiscoveryActivity activity) {
		return new DeviceDiscoveryActivityLambda6(activity);
	}

	public static Action0 create(DeviceDiscoveryActivity activity) {
		return newInstance(activity);
	}

	@Override
	public void call() {
		activity.onDiscoverTerminated();
	}
}
