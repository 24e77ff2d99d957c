package com.torvatec.wallbox.ui;

import android.support.v4.util.Pair;

import com.torvatec.wallbox.data.WallboxDevice;

import java.util.Map;

import rx.functions.Func2;

final class DeviceDiscoveryActivityLambda3 implements Func2<WallboxDevice, Map<String, String>, Pair<WallboxDevice, Map<String, String>>> {

	private static final DeviceDiscoveryActivityLambda3 instance = new DeviceDiscoveryActivityLambda3();

	private DeviceDiscoveryActivityLambda3() {
	}

	public static Func2<WallboxDevice, Map<String, String>, Pair<WallboxDevice, Map<String, String>>> create() {
		return instance;
	}

	@Override
	public Pair<WallboxDevice, Map<String, String>> call(WallboxDevice wallboxDevice, Map<String, String> infoResponse) {
		return new Pair<>(wallboxDevice, infoResponse);
	}
}
