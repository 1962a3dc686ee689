/*
 * Callbacks for the device becoming reachable or unreachable.
 */
package com.lanmedex.bugmanager.service;

public interface DeviceConnectionListener {

	void deviceConnected();

	void deviceDisconnected();
}
