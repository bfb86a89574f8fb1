package com.wellarel.api.service;

/**
 * Outcome of a service call, carried by {@link StatusResponse}.
 */
public enum Status {
	/**
	 * Read from the status attribute by constant name, so an unknown value fails the parse.
	 */
	OK,
	INVALID,
	ERROR
}
