package com.torvatec.wallbox.ui;

import android.support.v4.util.Pair;

import com.torvatec.wallbox.data.WallboxDevice;

import java.util.Map;

import rx.functions.Func1;

final class DeviceDiscoveryActivityLambda5 implements Func1<Pair<WallboxDevice, Map<String, String>>, WallboxDevice> {

	private static final DeviceDiscoveryActivityLambda5 instance = new DeviceDiscoveryActivityLambda5();

	private DeviceDiscoveryActivityLambda5() {
	}

	public static Func1<Pair<WallboxDevice, Map<String, String>>, WallboxDevice> create() {
		return instance;
	}

	@Override
	public WallboxDevice call(Pair<WallboxDevice, Map<String, String>> pair) {
		return DeviceDiscoveryActivity.firstDevice(pair);
	}
}
