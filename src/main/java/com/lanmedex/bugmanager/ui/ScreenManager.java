package com.lanmedex.bugmanager.ui;

/**
 * Manager of the screens (device download, pairing and waiting screens).
 */
public interface ScreenManager {

	/**
	 * Changes the displayed screen.
	 */
	void requestScreenChange(Screens screenEnum);
}
