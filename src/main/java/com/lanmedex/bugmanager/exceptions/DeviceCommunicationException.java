/*
 * Code 3005; PEDLLWrapper throws it when a command fails every attempt.
 */
package com.lanmedex.bugmanager.exceptions;

public class DeviceCommunicationException extends ApplicativeException {

	public DeviceCommunicationException() {
		super(3005);
	}
}
