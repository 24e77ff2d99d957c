package com.torvatec.wallbox.ui;

import rx.functions.Action1;

final class DeviceDiscoveryActivityLambda8 implements Action1<Void> {

	private final DeviceDiscoveryActivity activity;

	private DeviceDiscoveryActivityLambda8(DeviceDiscoveryActivity activity) {
		this.activity = activity;
	}

	private static Action1<Void> newInstance(DeviceDiscoveryActivity activity) {
		return new DeviceDiscoveryActivityLambda8(activity);
	}

	public static Action1<Void> create(DeviceDiscoveryActivity activity) {
		return newInstance(activity);
	}

	@Override
	public void call(Void aVoid) {
		activity.onRetryClicked(aVoid);
	}
}
