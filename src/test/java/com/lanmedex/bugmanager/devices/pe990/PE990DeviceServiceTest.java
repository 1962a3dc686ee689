/*
 * Checks DeviceService and DeviceConnectionPollingService against the device state file that
 * TestEnvironment writes. It covers errors with no device or a foreign serial, how unpurge and
 * purge change the per-day flags, and how often polling reports plugging and unplugging. Each test
 * gets a fresh TestEnvironment, so the device starts unplugged.
 */
package com.lanmedex.bugmanager.devices.pe990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lanmedex.bugmanager.TestEnvironment;
import com.lanmedex.bugmanager.exceptions.DeviceCommunicationException;
import com.lanmedex.bugmanager.exceptions.DeviceNotConnectedException;
import com.lanmedex.bugmanager.service.DeviceConnectionListener;
import com.lanmedex.bugmanager.service.DeviceService;
import com.lanmedex.bugmanager.service.impl.DeviceConnectionPollingService;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class PE990DeviceServiceTest {

	/**
	 * Holds fourteen values, one for each flag the tests read.
	 */
	private static final String ALL_READ = "1 1 1 1 1 1 1 1 1 1 1 1 1 1";

	private TestEnvironment environment;

	private DeviceService deviceService;

	@Before
	public void setUp() throws Exception {
		environment = new TestEnvironment();
		deviceService = environment.bean("deviceService");
	}

	@After
	public void tearDown() {
		environment.close();
	}

	@Test
	public void deviceErrors() throws Exception {
		ThrowingRunnable readSerial = new ThrowingRunnable() {
			public void run() throws Throwable {
				deviceService.getSerialNumber();
			}
		};
		// With no device file, reading the serial number is expected to fail as a communication
		// error, while reading data fails as not connected.
		assertThrows(DeviceCommunicationException.class, readSerial);
		assertThrows(DeviceNotConnectedException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				deviceService.readPendingData();
			}
		});
		TestEnvironment.plug("XX100-0001", ALL_READ);
		// A present device whose serial differs from SERIAL counts as not connected.
		assertThrows(DeviceNotConnectedException.class, readSerial);
	}

	@Test
	public void unpurgeAndPurgeFlagOnlyTheDayOfTheirRecords() throws Exception {
		TestEnvironment.plug(TestEnvironment.SERIAL, ALL_READ);
		DateTime twoDaysAgo = new DateTime().minusDays(2);
		PE990Record first = new PE990Record(twoDaysAgo.withTime(0, 0, 0, 0).toDate(), new byte[64]);
		deviceService.unpurge(Arrays.asList(first,
				new PE990Record(twoDaysAgo.withTime(23, 59, 59, 999).toDate(), new byte[64])));
		assertEquals(Arrays.asList("1", "0", "1"), TestEnvironment.flags().subList(0, 3));
		// a day older than the device keeps has no flag to set
		deviceService.purge(Arrays.asList(first, new PE990Record(twoDaysAgo.minusDays(18).toDate(), new byte[64])));
		assertEquals(Arrays.asList("1", "1", "1"), TestEnvironment.flags().subList(0, 3));
	}

	@Test
	public void pollingTellsEachConnectionChangeOnce() throws Exception {
		DeviceConnectionPollingService polling = environment.bean("deviceConnectionPollingService");
		final AtomicInteger connected = new AtomicInteger();
		final AtomicInteger disconnected = new AtomicInteger();
		// At 20 ms per poll, each 300 ms sleep covers many polls, so a repeated report would show
		// up in the counts.
		polling.setPollingIntervalInMilliseconds(20);
		polling.addListener(new DeviceConnectionListener() {
			public void deviceConnected() {
				connected.incrementAndGet();
			}

			public void deviceDisconnected() {
				disconnected.incrementAndGet();
			}
		});
		new Thread(polling).start();
		try {
			Thread.sleep(300);
			TestEnvironment.plug(TestEnvironment.SERIAL, ALL_READ);
			Thread.sleep(300);
			assertEquals(1, connected.get());
			TestEnvironment.DEVICE.delete();
			Thread.sleep(300);
			assertEquals(1, connected.get());
			// Expects two disconnects: one for the device being absent when polling starts and one
			// for its removal.
			assertEquals(2, disconnected.get());
		} finally {
			// Placed in finally so the polling thread stops even when an assertion fails.
			polling.shutdown();
		}
	}
}
