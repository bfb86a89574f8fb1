package com.wellarel.commons.trade;

/**
 * A FastTrade account.
 */
public interface IFastTradeUser {

	String getEmail();

	String getTradeSecret();

	/**
	 * @return the highest inbox entry id already fetched
	 */
	long getMaxId();
}
