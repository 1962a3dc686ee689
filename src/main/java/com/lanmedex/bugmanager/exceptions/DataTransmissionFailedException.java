/*
 * Applicative exception with the fixed code 3006 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class DataTransmissionFailedException extends ApplicativeException {
	
	public DataTransmissionFailedException() {
		super(3006);
	}

}
