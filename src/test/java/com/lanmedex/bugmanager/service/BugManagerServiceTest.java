/*
 * Runs BugManagerService against LanmedexServiceStandIn and a device plugged in setUp with records
 * on two days. It covers pairing and authentication, reading to local files and sending them, what
 * a failed read or a refused upload leaves behind, the connection test, and reading back the
 * records of one day. Records are checked as files under TestEnvironment.RECORD_DIR and uploads in
 * the service's upload log.
 */
package com.lanmedex.bugmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.lanmedex.bugmanager.TestEnvironment;
import com.lanmedex.bugmanager.devices.pe990.PE990Record;
import com.lanmedex.bugmanager.exceptions.AuthenticationException;
import com.lanmedex.bugmanager.exceptions.CommunicationTimeoutException;
import com.lanmedex.bugmanager.exceptions.DataTransmissionFailedException;
import com.lanmedex.bugmanager.exceptions.DeviceNotConnectedException;
import com.lanmedex.bugmanager.exceptions.StorageException;
import com.lanmedex.bugmanager.model.Record;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BugManagerServiceTest {

	/**
	 * The second of the fourteen flags is 0, which the tests expect to become 1 once that day is
	 * sent.
	 */
	private static final String PENDING_TWO_DAYS_AGO = "255 0 255 255 255 255 255 255 255 255 255 255 255 255";

	private TestEnvironment environment;

	private BugManagerService bugManagerService;

	@Before
	public void setUp() throws Exception {
		environment = new TestEnvironment();
		bugManagerService = environment.bean("bugManagerService");
		// Blocks are "day slot text": day 0 has text in slots 0 and 5, and day 2 has text in slot
		// 3.
		TestEnvironment.plug(TestEnvironment.SERIAL, PENDING_TWO_DAYS_AGO, "0 0 TODAY-A", "0 5 TODAY-F", "2 3 TWO-DAYS-AGO");
	}

	@After
	public void tearDown() {
		environment.close();
	}

	@Test
	public void pairingLetsTheDeviceAuthenticate() throws Exception {
		// Before pairing, the service has no entry for this device, so authentication is expected
		// to fail.
		assertThrows(AuthenticationException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				bugManagerService.authenticateDevice();
			}
		});
		assertThrows(AuthenticationException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				bugManagerService.pairDevice("demo", "wrong");
			}
		});
		bugManagerService.pairDevice("demo", "demo123");
		bugManagerService.authenticateDevice();
	}

	@Test
	public void sendReadsStoresUploadsAndCleansUp() throws Exception {
		bugManagerService.pairDevice("demo", "demo123");

		// get() waits for the read to finish; the test expects true and a progress of 1.0
		// afterwards.
		assertTrue(bugManagerService.readFromDeviceAndWriteToLocalFiles().get());
		assertEquals(1.0, bugManagerService.getCurrentOperationProgress(), 0);
		// One file for each day with data: today and two days ago.
		assertEquals(2, TestEnvironment.RECORD_DIR.list().length);
		// each day's six records are stamped at their slots' starts
		Set<LocalTime> slotStarts = new TreeSet<LocalTime>();
		for (Record record : environment.<FileStorageService>bean("fileStorageService").readAllRecordsFromWorkingDir("PE990")) {
			slotStarts.add(new LocalTime(record.getDate()));
		}
		assertEquals("[00:00:00.000, 04:00:00.000, 08:00:00.000, 12:00:00.000, 16:00:00.000, 20:00:00.000]", slotStarts.toString());

		bugManagerService.readLocalFilesAndSendToLanmedexWeb();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String uploads = FileUtils.readFileToString(environment.service.getUploadLog(), "UTF-8");
		// Each day is sent as one item from 00:00 to 23:59, with its slots' texts joined in slot
		// order and the zero padding dropped by the service.
		assertTrue(uploads, uploads.contains(today + " 00:00 - " + today + " 23:59: TODAY-ATODAY-F\n"));
		assertTrue(uploads, uploads.contains(" 23:59: TWO-DAYS-AGO\n"));
		// Sent files are removed and the sent day's flag becomes 1, while the other flags stay as
		// plugged.
		assertEquals(0, TestEnvironment.RECORD_DIR.list().length);
		assertEquals(Arrays.asList("255", "1", "255"), TestEnvironment.flags().subList(0, 3));
	}

	@Test
	public void failedReadStoresNothingToSend() throws Exception {
		TestEnvironment.DEVICE.delete();
		ExecutionException failure = assertThrows(ExecutionException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				// The read fails inside the future, so get() wraps the device error in an
				// ExecutionException.
				bugManagerService.readFromDeviceAndWriteToLocalFiles().get();
			}
		});
		assertEquals(DeviceNotConnectedException.class, failure.getCause().getClass());
		// Nothing was stored, so sending finds no files and fails with StorageException.
		assertThrows(StorageException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				bugManagerService.readLocalFilesAndSendToLanmedexWeb();
			}
		});
	}

	@Test
	public void refusedUploadKeepsTheFiles() throws Exception {
		// Without pairing, the service refuses the upload.
		bugManagerService.readFromDeviceAndWriteToLocalFiles().get();
		assertThrows(DataTransmissionFailedException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				bugManagerService.readLocalFilesAndSendToLanmedexWeb();
			}
		});
		// Both day files stay and the day's flag stays 0, so the data can be sent again.
		assertEquals(2, TestEnvironment.RECORD_DIR.list().length);
		assertEquals("0", TestEnvironment.flags().get(1));
	}

	@Test
	public void connectionTestTellsAnUnreachableService() throws Exception {
		bugManagerService.testConnection();
		// Stopping the endpoint and its Jetty port makes the next connection test time out.
		environment.stopService();
		assertThrows(CommunicationTimeoutException.class, new ThrowingRunnable() {
			public void run() throws Throwable {
				bugManagerService.testConnection();
			}
		});
	}

	@Test
	public void showLanmedexDirectoryRunsTheFileBrowser() throws Exception {
		// Passes as long as no exception is thrown.
		bugManagerService.showLanmedexDirectory();
	}

	@Test
	public void recordsOfOneDayWithOtherMillisecondsAllComeBack() throws Exception {
		FileStorageService storage = environment.bean("fileStorageService");
		DateTime day = new DateTime().withDate(2026, 3, 10);
		// The two records fall on one day and differ in hour and milliseconds; both must be read
		// back.
		List<PE990Record> records = Arrays.asList(
				new PE990Record(day.withTime(10, 0, 0, 250).toDate(), new byte[64]),
				new PE990Record(day.withTime(14, 0, 0, 500).toDate(), new byte[64]));
		storage.storeRecordsToFile("PE990", records);
		List<? extends Record> read = storage.readAllRecordsFromWorkingDir("PE990");
		assertEquals(2, read.size());
	}
}
