/*
 * Applicative exception with the fixed code 3012 and no message.
 */
package com.lanmedex.bugmanager.exceptions;

public class StorageException extends ApplicativeException {
	
	public StorageException() {
		super(3012);
	}
}
