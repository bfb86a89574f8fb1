package com.wellarel.commons.trade;

import com.wellarel.api.service.fasttrade.FastTradeAPI;
import com.wellarel.api.service.fasttrade.IFastTradeAPI;

import java.security.GeneralSecurityException;
import java.util.ResourceBundle;

/**
 * Hands out the FastTrade client of the current license.
 */
public class FastTradeClientFactory {

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.trade.Trade");

	/**
	 * @return a client signed with the current license's activation
	 * @throws FastTradeException if the license's secret cannot be used
	 */
	public static IFastTradeAPI getFastTradeClient() throws FastTradeException {
		try {
			// A new client on every call; nothing is cached here.
			return new FastTradeAPI();
		} catch (GeneralSecurityException e) {
			// Only the bundle's generic message reaches the caller; the GeneralSecurityException
			// is not attached as the cause.
			throw new FastTradeException(resourceBundle.getString("an.unknown.error.occurred"));
		}
	}
}
