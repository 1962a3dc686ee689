/*
 * Drives a PE990 device through static PEDLLWrapper calls: it checks that the device answers,
 * reads and checks its id, downloads stored data, and marks days as read or as pending again.
 * readPendingData reads a 14-byte flag table, then fetches six 64-byte slots for today and for
 * each earlier day whose flag is pending. Each slot is wrapped in a PE990Record stamped with the
 * slot's start time. purge and unpurge turn record dates back into day offsets and write that
 * day's flag. Read progress sits in a volatile field, so another thread can poll it while
 * readPendingDataAsync runs the read on the injected executor.
 */
package com.lanmedex.bugmanager.devices.pe990;

import com.lanmedex.bugmanager.exceptions.DeviceCommunicationException;
import com.lanmedex.bugmanager.exceptions.DeviceNotConnectedException;
import com.lanmedex.bugmanager.model.Record;
import com.lanmedex.bugmanager.service.DeviceOperations;
import com.lanmedex.bugmanager.service.DeviceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class PE990DeviceService implements DeviceService {
	
	private static Logger logger = Logger.getLogger(PE990DeviceService.class);		
	
	/**
	 * Flag byte values: DATA_PENDING is matched against the flag table and written back by
	 * unpurge, and DATA_READ is written by purge.
	 */
	private static final int DATA_PENDING = 0;
	
	private static final int DATA_READ = 1;
	
	private static final int NO_DATA = 255;
	
	/**
	 * Fraction from 0 to 1 of the running read; volatile so a thread polling
	 * getCurrentOperationProgress sees updates made on the executor thread.
	 */
	private volatile double currentOperationProgress;
	
	/**
	 * Set through setExecutor, which must happen before readPendingDataAsync is called.
	 */
	private ThreadPoolTaskExecutor executor;
	
	@Override
    public Set<DeviceOperations> getSupportedOperations() {
	    Set<DeviceOperations> supportedOperations = new HashSet<DeviceOperations>();
	    supportedOperations.add(DeviceOperations.READ);
	    supportedOperations.add(DeviceOperations.PURGE);
	    supportedOperations.add(DeviceOperations.UNPURGE);
	    supportedOperations.add(DeviceOperations.GET_SERIAL_NUMBER);
	    supportedOperations.add(DeviceOperations.GET_TIME);
	    return supportedOperations;
    }

	@Override
	public boolean isReachable() {
		// The answer comes only from initDevice setting the USB ids and initializing the device;
		// no command is sent.
		if (!PEDLLWrapper.initDevice()) {
			return false;
		}
		return true;
	}
	
	@Override
    public String getSerialNumber() throws DeviceCommunicationException,
            DeviceNotConnectedException {
		
		// Delay before querying the device.
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
		}
		
		// The 15 returned bytes become text up to the first zero byte; a
		// DeviceCommunicationException from the wrapper passes straight through.
		String serialNumber = PEDLLWrapper.sendCommand(
                PEDLLCommands.READ_DEVICE_ID);
		
		// An id without the PE990 prefix is reported as no device connected, not as a
		// communication error.
		if (!serialNumber.matches("PE990.*")) {
			logger.error("Got illegal serial num for device: " + serialNumber);
			throw new DeviceNotConnectedException();
		}
		
		logger.info("Read device id, result is " + serialNumber);
		
		return serialNumber;
	}

	@Override
	public List<PE990Record> readPendingData()
			throws DeviceCommunicationException,
			DeviceNotConnectedException {
		this.currentOperationProgress = 0;
		int numOfDays = 0;
		// A failed init here means no device, so nothing else is sent.
		if (!PEDLLWrapper.initDevice()) {
			throw new DeviceNotConnectedException();
		}
		byte[] flags = PEDLLWrapper.sendCommandGetBytes(
		        PEDLLCommands.READ_FLAG_STATUS);
		// flags[i] describes the day i+1 days ago; each pending day later adds six records.
		for (int i=0; i < 14; i++) {
			if (flags[i] == DATA_PENDING) {
				logger.trace("Flag read from bug for: " + (i+1) + " day ago: DATA_PENDING");
				numOfDays++;
			} else {
				logger.trace("Flag read from bug for: " + (i+1) + " day ago: NO_DATA_PENDING");
			}
		}
		logger.debug("Total days with outstanding data on device: " +
				numOfDays);
		
		DateTime now = new DateTime();
		// Device records are split into 6 timeframes per day.
		List<PE990Record> records = new ArrayList<PE990Record>(numOfDays * 6);
		byte[] qWordBuffer;
		// Offset 0 is today and offset i checks flag byte i-1; the offset is also the command
		// parameter choosing which day the device returns.
		for (int i=0; i < 15; i++) {
			DateTime dateTime = now.minusDays(i).withTimeAtStartOfDay();
			
			// Today is always read; earlier days only when data is pending.
			if ((i != 0) && (flags[i-1] != DATA_PENDING)) {
				continue;
			}
			
			logger.debug("Attempting to read records for " +
					i + " days ago.");
			
			// If any slot still fails after the wrapper's retries, the exception leaves this
			// method and the records read so far are lost.
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_12AM, (byte)i);
			// dateTime is the day's start, so withHourOfDay stamps each slot at its start, e.g. 04:00.
			records.add(new PE990Record(
			        dateTime.withHourOfDay(0).toDate(), qWordBuffer));
			
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_4AM, (byte)i);
			records.add(new PE990Record(
			        dateTime.withHourOfDay(4).toDate(), qWordBuffer));
			
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_8AM, (byte)i);
			records.add(new PE990Record(
			        dateTime.withHourOfDay(8).toDate(), qWordBuffer));
			
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_12PM, (byte)i);
			records.add(new PE990Record(
			        dateTime.withHourOfDay(12).toDate(), qWordBuffer));
			
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_4PM, (byte)i);
			records.add(new PE990Record(
			        dateTime.withHourOfDay(16).toDate(), qWordBuffer));
			
			qWordBuffer = PEDLLWrapper.sendCommandGetBytes(
			        PEDLLCommands.READ_FROM_8PM, (byte)i);
			records.add(new PE990Record(
			        dateTime.withHourOfDay(20).toDate(), qWordBuffer));
			
			// Today plus numOfDays days are read, so each adds 1/(numOfDays+1); e.g. with 2
			// pending days, three reads each add a third.
			this.currentOperationProgress += (1.0 / (numOfDays + 1));
			
		}
		// Set exactly to 1.0 because the summed fractions can fall just short.
		this.currentOperationProgress = 1.0;
		return records;
	}
	
	@Override
    public Future<List<? extends Record>> readPendingDataAsync()
            throws DeviceCommunicationException, DeviceNotConnectedException {
	
		// Runs readPendingData on a pool thread; its exceptions reach the caller from Future.get
		// wrapped in an ExecutionException.
		return this.executor.getThreadPoolExecutor().submit(
				new Callable<List<? extends Record>>() {

					@Override
                    public List<? extends Record> call()
                            throws DeviceCommunicationException,
                            DeviceNotConnectedException {
						return readPendingData();
                    }
				});		
	}


	@Override
	public void purge(List<? extends Record> records)
			throws DeviceCommunicationException,
			DeviceNotConnectedException {
		// One entry per day offset 0 to 14, the range readPendingData walks; e.g. 12 records from
		// today and yesterday send two commands, for offsets 0 and 1.
		boolean[] purged = new boolean[15];
		DateTime now = new DateTime();
		for (Record record : records) {
			// Calendar days between the record date and today. Today's records give 0, the same
			// offset readPendingData used.
			int daysAgo = Days.daysBetween(new DateTime(record.getDate()).toLocalDate(), now.toLocalDate()).getDays();
			// Six records share each day, so SET_FLAG_STATUS goes once per distinct day. Days past
			// the device's 15 have no flag left to set.
			if (daysAgo >= purged.length || purged[daysAgo]) continue;
			logger.info("Purging records for " + daysAgo + " days ago.");
			PEDLLWrapper.sendCommand(
                    PEDLLCommands.SET_FLAG_STATUS, (byte)daysAgo, (byte)DATA_READ);					
			purged[daysAgo] = true;
		}
	}

	@Override
	public void unpurge(List<? extends Record> records)
			throws DeviceCommunicationException,
			DeviceNotConnectedException {

		DateTime now = new DateTime();

		for (Record record : records) {
			// Same offset calculation as purge, but with no range check or per-day dedup, so each
			// record sends its own command.
			int daysAgo = Days.daysBetween(new DateTime(record.getDate()).toLocalDate(), now.toLocalDate()).getDays();
			PEDLLWrapper.sendCommand(
                    PEDLLCommands.SET_FLAG_STATUS, (byte)daysAgo, (byte)DATA_PENDING);
		}
		
	}
	
	@Override
    public void setSerialNumber(String serialNumber)
            throws DeviceCommunicationException {
		// Intentionally a no-op.
    }

	@Override
    public synchronized double getCurrentOperationProgress() {
		return this.currentOperationProgress;
    }
	
	@Override
    public void resetCurrentOperationProgress() {
		// readPendingData also zeroes progress when it starts, so this clears a value left over
		// from a finished read.
		this.currentOperationProgress = 0;
    }

	public void setExecutor(ThreadPoolTaskExecutor executor) {
    	this.executor = executor;
    }
}
