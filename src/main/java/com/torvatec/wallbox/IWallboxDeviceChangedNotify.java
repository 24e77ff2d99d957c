/*
 * Single-method callback that hands a WallboxDevice to its implementer.
 */
package com.torvatec.wallbox;

import com.torvatec.wallbox.data.WallboxDevice;

public interface IWallboxDeviceChangedNotify {
	void notify (WallboxDevice wallboxDevice);
}
