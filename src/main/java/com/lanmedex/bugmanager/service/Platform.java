/*
 * Platform-specific hook for opening a location in a file browser.
 */
package com.lanmedex.bugmanager.service;

import java.io.IOException;

public interface Platform {

	void openFileBrowser(String location) throws IOException;

}
