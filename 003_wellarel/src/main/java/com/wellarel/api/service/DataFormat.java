package com.wellarel.api.service;

/**
 * Payload formats of the FastShare, FastTrade, FastLocker and content store services.
 */
public enum DataFormat {
	/**
	 * Request getters send these names through name(), so renaming a constant changes the value
	 * the server receives.
	 */
	BINARY,
	XML
}
