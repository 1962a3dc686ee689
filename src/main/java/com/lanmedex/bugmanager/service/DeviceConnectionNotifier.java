/*
 * Lets listeners register for device connection change callbacks.
 */
package com.lanmedex.bugmanager.service;

public interface DeviceConnectionNotifier {

	void addListener(DeviceConnectionListener listener);
}
