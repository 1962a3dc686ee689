/*
 * Applicative exception with the fixed code 3003 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class LanmedexCommunicationException extends ApplicativeException {
	
	public LanmedexCommunicationException() {
		super(3003);
	}

}
