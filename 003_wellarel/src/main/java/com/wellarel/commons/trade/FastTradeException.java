package com.wellarel.commons.trade;

/**
 * A FastTrade call failed; the message is meant for the user.
 */
public class FastTradeException extends Exception {

	/**
	 * No cause is kept; the message alone describes the failure.
	 */
	public FastTradeException(String message) {
		super(message);
	}
}
