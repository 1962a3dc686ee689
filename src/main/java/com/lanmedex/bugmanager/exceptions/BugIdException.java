/*
 * Applicative exception with the fixed code 3002 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class BugIdException extends ApplicativeException {

	public BugIdException() {
		super(3002);
	}
}
