package com.torvatec.wallbox.ui;

import com.torvatec.wallbox.data.WallboxDevice;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class DeviceDiscoveryActivityLambda2 implements Func1<List<WallboxDevice>, Observable<WallboxDevice>> {

	private static final DeviceDiscoveryActivityLambda2 instance = new DeviceDiscoveryActivityLambda2();

	private DeviceDiscoveryActivityLambda2() {
	}

	public static Func1<List<WallboxDevice>, Observable<WallboxDevice>> create() {
		return instance;
	}

	@Override
	public Observable<WallboxDevice> call(List<WallboxDevice> wallboxDevices) {
		return DeviceDiscoveryActivity.filterExistingDevices(wallboxDevices);
	}
}
