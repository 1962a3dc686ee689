package com.lanmedex.bugmanager.service.impl;

import com.lanmedex.bugmanager.service.Platform;

import java.io.IOException;

/**
 * Launches explorer without waiting; its exit status is never checked.
 */
public class Win32PlatformImpl implements Platform {

	@Override
	public void openFileBrowser(String location) throws IOException {
		// pass the location as a single argument so paths with spaces stay whole
		Runtime.getRuntime().exec(new String[]{"explorer", location});
	}

}
