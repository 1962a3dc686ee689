/*
 * Wraps the native PEDLL library, loaded once through JNA when the class is first used, behind
 * static calls. initDevice sets the device's USB ids and initializes it. Every command goes
 * through sendCommandGetBytes, which sizes the result buffer from the command, tries up to three
 * times with a 250 ms pause after each attempt, and throws DeviceCommunicationException when all
 * of them fail. The sendCommand variants return the bytes as text up to the first zero byte.
 */
package com.lanmedex.bugmanager.devices.pe990;

import com.lanmedex.bugmanager.exceptions.DeviceCommunicationException;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class PEDLLWrapper {
	
	private static final PEDLL dll;
	
	private static final Logger logger = 
		  Logger.getLogger(PEDLLWrapper.class);
	
	private static final int NUM_OF_RETRIES = 3;
	
	static {
		dll = Native.loadLibrary("PEDLL", PEDLL.class);
	}
	
	public static boolean initDevice() {
		dll.USB_SetPVID((short)0x010d, (short)0x0fde);
		return dll.tDeviceIni(null);
	}
	
	public static byte[] sendCommandGetBytes(PEDLLCommands command,
            byte... params) throws DeviceCommunicationException {
		
		boolean success = false;
		int numOfAttempts = 0;
		byte[] ret = new byte[command.getExpectedReturnLength()];
		int expectedLength = command.getExpectedReturnLength();
		// The length passed is one more than the parameter count; e.g. one day-offset byte gives
		// 2, and a null array gives 1.
		int paramLength = params == null ? 1 : (params.length + 1);
		byte commandId = command.getCommand();
		int actualLength = 0;
		while(!success && numOfAttempts < NUM_OF_RETRIES) {
			logger.trace("SendCommand(" + commandId + ", " + 
					Arrays.toString(params) + ", "
						+ paramLength + 
					", ret, " + expectedLength + ")");
			actualLength = dll.SendCommand(commandId, params,
					paramLength, ret, expectedLength);
			// Applicative-level delay between consecutive commands to device.
			
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
			}	
			
			// Success is judged per platform: on Windows the returned count must equal the
			// expected length, elsewhere the call must return 0.
			if ((Platform.isWindows() && actualLength == expectedLength) ||
			    (!Platform.isWindows() && actualLength == 0)) {
					logger.trace("SendCommand read " + actualLength + 
						" bytes, result " + Arrays.toString(ret));
				success = true;
			} else {
			    if (!Platform.isWindows()) {
			        // Resets device in case it isn't responding. 
			        dll.tDeviceIni(null);
			    }
				logger.warn("SendCommand expected " + expectedLength +
						" bytes, got " + actualLength);
				numOfAttempts++;
			}


		}
		
		if (success) {
			return ret;
		} else {
			logger.error("SendCommand failed after " + numOfAttempts +
					" attempts.");
			throw new DeviceCommunicationException();
		}
		
	}
	
	public static byte[] sendCommandGetBytes(PEDLLCommands command)
			throws DeviceCommunicationException {
	    return sendCommandGetBytes(command, (byte[])null);
	}
	
	public static String sendCommand(PEDLLCommands command,
	        byte... params) throws DeviceCommunicationException {
	    return Native.toString(sendCommandGetBytes(command, params));
	}
	
	public static String sendCommand(PEDLLCommands command)
			throws DeviceCommunicationException {
	    return sendCommand(command, (byte[])null);
	}
}
