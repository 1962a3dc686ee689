/*
 * Applicative exception with the fixed code 3007 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class CommunicationTimeoutException extends ApplicativeException {
	
	public CommunicationTimeoutException() {
		super(3007);
	}

}
