/*
 * Applicative exception with the fixed code 3004 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class AuthenticationException extends ApplicativeException {
	
	public AuthenticationException() {
		super(3004);
	}
}
