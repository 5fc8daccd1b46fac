package com.zalmevia.ampslib;

/**
 * The AMPS servers. A host is read from a system property, so a run points it at its server
 * (e.g. -Damps.host=http://localhost:8765/); it must end with '/'.
 */
public enum Environment {
	PROD("amps.host");

	private final String hostProperty;

	Environment(String hostProperty) {
		this.hostProperty = hostProperty;
	}

	public String getHost() {
		// This is null when the property is unset.
		return System.getProperty(hostProperty);
	}
}
