/*
 * Checked exception carrying a numeric application error code, which each subclass fixes.
 */
package com.lanmedex.bugmanager.exceptions;

public class ApplicativeException extends Exception {
	
	private final int code;
	
	public ApplicativeException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
}
