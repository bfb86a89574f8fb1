/*
 * Declares the calls of the older trade service: fetching, sending and posting a trade's bytes,
 * and reading inbox counts and entries per account. The single default method routes a FastPlan
 * send through sendTrade.
 */
package com.wellarel.commons.trade;

import com.wellarel.commons.dictionary.Sport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The older trade service, addressed by e-mail and trade id.
 */
public interface IFastTradeClient {

	byte[] getTrade(String email, long recipientId) throws FastTradeException;

	long sendTrade(String email, String senderName, List<String> recipientList, String subject, String message,
			byte[] fdb) throws FastTradeException, InvalidAccountException;

	long postTrade(String email, String senderName, String subject, String message, byte[] fdb)
			throws FastTradeException, InvalidAccountException;

	/**
	 * Sends the trade to the FastPlan trade address.
	 */
	default long sendTradeToFastPlan(String email, String senderName, String tradeSecret, String fastPlanTradeEmail,
			String subject, String message, Sport sport, byte[] fdb) throws FastTradeException, InvalidAccountException {
		// Delegates to sendTrade with a one-element recipient list holding the FastPlan address,
		// so it throws whatever sendTrade throws.
		return sendTrade(email, senderName, Collections.singletonList(fastPlanTradeEmail), subject, message, fdb);
	}

	/**
	 * The map is keyed by the same user objects passed in, one entry per account that has a count.
	 */
	Map<IFastTradeUser, Integer> getInboxStatus(List<IFastTradeUser> users) throws FastTradeException;

	List<IFastTradeInboxEntry> getInboxContents(IFastTradeUser user) throws FastTradeException,
			InvalidAccountException;
}
