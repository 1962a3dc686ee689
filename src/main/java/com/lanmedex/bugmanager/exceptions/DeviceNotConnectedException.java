/*
 * Code 3008; thrown when device init fails or the id lacks the PE990 prefix.
 */
package com.lanmedex.bugmanager.exceptions;

public class DeviceNotConnectedException extends ApplicativeException {
	
	public DeviceNotConnectedException() {
		super(3008);
	}

}
