/*
 * Polls a device service on its own thread and tells registered listeners when reachability
 * changes. run loops until shutdown, comparing each poll with the last seen state; the first poll
 * after start, and the first after any addListener, notifies every listener.
 */
package com.lanmedex.bugmanager.service.impl;

import com.lanmedex.bugmanager.service.DeviceConnectionListener;
import com.lanmedex.bugmanager.service.DeviceConnectionNotifier;
import com.lanmedex.bugmanager.service.DeviceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Polling service whose job is to monitor the connection status of a device
 * issuing event to interested events listeners when necessary
 */
public class DeviceConnectionPollingService implements Runnable,
		DeviceConnectionNotifier {

	private Set<DeviceConnectionListener> listeners;
	private DeviceService deviceService;
	private long pollingIntervalInMilliseconds;
	/**
	 * Read by the polling thread and written by shutdown from another, hence volatile; run sets it
	 * true on entry, so calling shutdown before run has no effect.
	 */
	volatile boolean shouldRun;
	Boolean previouslyConnected = null;

	private static final Logger logger = Logger
			.getLogger(DeviceConnectionPollingService.class);

	public DeviceConnectionPollingService() {
		listeners = Collections
				.synchronizedSet(new HashSet<DeviceConnectionListener>());
		pollingIntervalInMilliseconds = 1000L;
	}

	@Override
	public void run() {
		shouldRun = true;
		while (shouldRun) {
			boolean isReachable = deviceService.isReachable();
			// null means no state has been reported yet, so this poll notifies regardless of
			// change.
			if (previouslyConnected == null
					|| isReachable != previouslyConnected) {
				previouslyConnected = isReachable;
				notify(isReachable);
			}
			try {
				// Interruption is swallowed and does not end the loop; only shouldRun stops it,
				// after at most one more sleep.
				Thread.sleep(pollingIntervalInMilliseconds);
			} catch (InterruptedException e) {
				// don't care
			}
		}
	}

	public void shutdown() {
		logger.info("Shutting down polling service");
		shouldRun = false;
	}

	/**
	 * Notifies listeners of a connection/disconnection event
	 * 
	 * @param connected
	 */
	private void notify(boolean connected) {
		if (connected) {
			logger.info("Device has just been connected");
			// Iterates a copy so listeners may be added during callbacks without disturbing this
			// loop.
			for (DeviceConnectionListener listener : new ArrayList<DeviceConnectionListener>(listeners)) {
				listener.deviceConnected();
			}
		} else {
			logger.info("Device has just been disconnected");
			for (DeviceConnectionListener listener : new ArrayList<DeviceConnectionListener>(listeners)) {
				listener.deviceDisconnected();
			}
		}
	}

	@Override
	public void addListener(DeviceConnectionListener listener) {
		listeners.add(listener);
		// force notification of this initial state to the listener
		previouslyConnected = null;
	}

	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public void setPollingIntervalInMilliseconds(long pollingIntervalInMilliseconds) {
		this.pollingIntervalInMilliseconds = pollingIntervalInMilliseconds;
	}

}
