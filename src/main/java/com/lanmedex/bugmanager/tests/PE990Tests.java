/*
 * Runs a PE990 device service against a real attached device. Each test creates its own service
 * and first requires isReachable to be true. It then reads either the serial number or the pending
 * data. The async test runs the read on a thread-pool executor and polls its progress until the
 * future completes.
 */
package com.lanmedex.bugmanager.tests;

import com.lanmedex.bugmanager.devices.pe990.PE990DeviceService;
import com.lanmedex.bugmanager.model.Record;
import com.lanmedex.bugmanager.service.DeviceService;

import java.util.List;
import java.util.concurrent.Future;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class PE990Tests extends TestCase {

	public void testIsReachable() {
		DeviceService pe = new PE990DeviceService();

		boolean result = pe.isReachable();
		Assert.assertTrue(result);
	}

	public void testReadSerialNumber() throws Exception {
		DeviceService pe = new PE990DeviceService();
		Assert.assertTrue(pe.isReachable());

		String sn = pe.getSerialNumber();
		Assert.assertNotNull(sn);
		// Rejects an empty serial number as well as a null one.
		Assert.assertFalse("".equals(sn));
	}

	public void testReadPending() throws Exception {
		DeviceService pe = new PE990DeviceService();
		Assert.assertTrue(pe.isReachable());

		pe.readPendingData();
	}

	public void testReadPendingAsync() throws Exception {
		PE990DeviceService pe = new PE990DeviceService();
		// The read runs on the executor, which the program's Spring context injects.
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Initialize must run before the executor is handed over, because a ThreadPoolTaskExecutor
		// has no thread pool to accept tasks until then.
		executor.initialize();
		pe.setExecutor(executor);
		Assert.assertTrue(pe.isReachable());

		// The read is submitted to the executor, and the future is returned at once.
		Future<List<? extends Record>> records = pe.readPendingDataAsync();
		while (!records.isDone()) {
			// Polls every 100 ms and prints the progress scaled by 100, so 0.25 prints as 25.0%
			// done.
			System.out.println("Reading records, " + (pe.getCurrentOperationProgress() * 100.0) + "% done.");
			Thread.sleep(100);
		}
		// Throws the read's own failure, if any.
		records.get();
		executor.shutdown();
	}
}
