package com.torvatec.wallbox.ui;

import android.support.v4.util.Pair;

import com.torvatec.wallbox.data.WallboxDevice;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

final class DeviceDiscoveryActivityLambda4 implements Func1<Pair<WallboxDevice, Map<String, String>>, Observable<Pair<WallboxDevice, Map<String, String>>>> {

	private static final DeviceDiscoveryActivityLambda4 instance = new DeviceDiscoveryActivityLambda4();

	private DeviceDiscoveryActivityLambda4() {
	}

	public static Func1<Pair<WallboxDevice, Map<String, String>>, Observable<Pair<WallboxDevice, Map<String, String>>>> create() {
		return instance;
	}

	@Override
	public Observable<Pair<WallboxDevice, Map<String, String>>> call(Pair<WallboxDevice, Map<String, String>> pair) {
		return DeviceDiscoveryActivity.filterDiscoveredDevices(pair);
	}
}
