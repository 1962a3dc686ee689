/*
 * Exposes the process environment variables as Commons Configuration properties.
 */
package com.lanmedex.bugmanager.configuration;

import org.apache.commons.configuration.MapConfiguration;

public class EnvironmentConfiguration extends MapConfiguration {

	public EnvironmentConfiguration() {
		super(System.getenv());
	}
}
