/*
 * Lists the device commands, each pairing the command byte sent to the native call with the number
 * of result bytes expected; PEDLLWrapper sizes its buffer from that number and, on Windows, checks
 * the returned count against it.
 */
package com.lanmedex.bugmanager.devices.pe990;

public enum PEDLLCommands {

	READ_HEADER(0x02, 6),
	
	READ_DEVICE_ID(0x03, 15),
	
	READ_FROM_12AM(0x04, 64),
	
	READ_FROM_4AM(0x05, 64),
	
	READ_FROM_8AM(0x06, 64),
	
	READ_FROM_12PM(0x07, 64),
	
	READ_FROM_4PM(0x08, 64),
	
	READ_FROM_8PM(0x09, 64),
	
	SET_FLAG_STATUS(0x0c, 1),
	
	READ_FLAG_STATUS(0x0d, 14);
	
	private final byte command;
	private final int expectedReturnLength;
	
	private PEDLLCommands(int command, int expectedReturnLength) {
		this.command = (byte) command;
		this.expectedReturnLength = expectedReturnLength;
			
	}
	
	public byte getCommand() {
		return this.command;
	}
	
	public int getExpectedReturnLength() {
		return this.expectedReturnLength;
	}
}
