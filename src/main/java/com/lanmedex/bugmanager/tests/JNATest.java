/*
 * Plays rising beeps through the Windows kernel32 Beep function loaded with JNA, starting at 440
 * and stopping once the frequency reaches 20000.
 */
package com.lanmedex.bugmanager.tests;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

import junit.framework.TestCase;

public class JNATest extends TestCase {

	public void testBeep() throws IllegalAccessException {
		int freq = 440;
		while (freq < 20000) {
			Kernel32.INSTANCE.Beep(freq, 50);
			// The compound assignment truncates back to int, so 440 becomes 476 and then 515.
			freq *= 1.0833333333333333;
		}
	}

	public static interface Kernel32 extends StdCallLibrary {
		Kernel32 INSTANCE = Native.loadLibrary("kernel32", Kernel32.class);

		void Beep(int frequency, int duration);
	}
}
