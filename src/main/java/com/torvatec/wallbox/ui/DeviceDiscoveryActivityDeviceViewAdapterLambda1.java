package com.torvatec.wallbox.ui;

import android.view.View;

final class DeviceDiscoveryActivityDeviceViewAdapterLambda1 implements View.OnClickListener {

	private final DeviceDiscoveryActivity.DeviceViewAdapter adapter;
	private final int position;

	private DeviceDiscoveryActivityDeviceViewAdapterLambda1(DeviceDiscoveryActivity.DeviceViewAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	private static View.OnClickListener newInstance(DeviceDiscoveryActivity.DeviceViewAdapter adapter, int position) {
		return new DeviceDiscoveryActivityDeviceViewAdapterLambda1(adapter, position);
	}

	public static View.OnClickListener create(DeviceDiscoveryActivity.DeviceViewAdapter adapter, int position) {
		return newInstance(adapter, position);
	}

	@Override
	public void onClick(View view) {
		adapter.onItemClicked(position, view);
	}
}
