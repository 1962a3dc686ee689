package com.lanmedex.bugmanager.ui;

/**
 * The different screens of the application.
 */
public enum Screens {

	// Screen allowing to pair the device with the server.
	DEVICE_PAIRING,

	// Screen used to display the status of the device (should not be displayed
	// unless it is connected), and to download data from it.
	DEVICE_DOWNLOAD,

	// Screen displayed while our services are communicating with the device or
	// the server.
	WAITING
	
}
