package com.wellarel.api.service.fasttrade;

import com.wellarel.api.service.fasttrade.request.GetFastTradeRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxStatusRequest;
import com.wellarel.api.service.fasttrade.request.PostNewTradeRequest;
import com.wellarel.api.service.fasttrade.request.ResendTradeRequest;
import com.wellarel.api.service.fasttrade.request.SendNewTradeRequest;
import com.wellarel.api.service.fasttrade.request.UpdateFastTradeRequest;
import com.wellarel.api.service.fasttrade.xml.GetFastTradeResponse;
import com.wellarel.api.service.fasttrade.xml.GetInboxEntriesResponse;
import com.wellarel.api.service.fasttrade.xml.GetInboxStatusResponse;
import com.wellarel.api.service.fasttrade.xml.PostNewTradeResponse;
import com.wellarel.api.service.fasttrade.xml.ResendTradeResponse;
import com.wellarel.api.service.fasttrade.xml.SendNewTradeResponse;
import com.wellarel.api.service.fasttrade.xml.UpdateFastTradeResponse;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;

import java.io.IOException;

/**
 * The {@link IFastTradeAPI} interface handles fast trades on the api. (fasttrade)
 */
public interface IFastTradeAPI {

	/**
	 * The {@link Action} interface contains the actions in the fast trade api.
	 */
	public interface Action {

		/** The get fast trade action. */
		public static final String getFastTrade = "get-fast-trade";

		/** The send new trade action. */
		public static final String sendNewTrade = "send-new-trade";

		/** The post new trade action. */
		public static final String postNewTrade = "post-new-trade";

		/** The resend trade action. */
		public static final String resendTrade = "resend-trade";

		/** The get inbox status action. */
		public static final String getInboxStatus = "get-inbox-status";

		/** The get the actual entries in the inbox. */
		public static final String getInboxEntries = "get-inbox-entries";

		/** The update fast trade action. */
		public static final String updateFastTrade = "update-fast-trade";
	}

	/**
	 * Gets the fast trade specified in the request.
	 * 
	 * @param request
	 *            the request
	 * 
	 * @return the fast trade
	 * @throws FastTradeException
	 *             the fast trade exception
	 */
	public GetFastTradeResponse getFastTrade(GetFastTradeRequest request) throws FastTradeException;

	/**
	 * Sends a new trade.
	 * 
	 * @param request
	 *            the request
	 * @return the send new trade response
	 * @throws FastTradeException
	 *             a general fast trade exception / server error / network error occurred.
	 * @throws InvalidAccountException
	 *             the user specified a non-registered user account
	 */
	public SendNewTradeResponse sendNewTrade(SendNewTradeRequest request) throws FastTradeException, InvalidAccountException;

	/**
	 * Posts a new trade.
	 * 
	 * @param request
	 *            the request
	 * @return the post new trade response
	 * @throws FastTradeException
	 *             a fast trade exception occurred.
	 * @throws InvalidAccountException
	 *             the invalid account exception
	 */
	public PostNewTradeResponse postNewTrade(PostNewTradeRequest request) throws FastTradeException, InvalidAccountException;

	/**
	 * Resends an existing trade.
	 * 
	 * @param request
	 *            the request
	 * @return the resend trade response
	 * @throws FastTradeException
	 *             the fast trade exception
	 * @throws IOException
	 *             any I/O exception
	 */
	public ResendTradeResponse resendTrade(ResendTradeRequest request) throws FastTradeException, IOException;

	/**
	 * Gets the inbox status.
	 * 
	 * @param request
	 *            the request
	 * @return the current status of the inbox
	 * @throws FastTradeException
	 *             the fast trade exception
	 */
	public GetInboxStatusResponse getInboxStatus(GetInboxStatusRequest request) throws FastTradeException;

	/**
	 * Gets the inbox entries.
	 * 
	 * @param request
	 *            the request
	 * @return the inbox entries
	 * @throws FastTradeException
	 *             the fast trade exception
	 * @throws InvalidAccountException
	 *             the email id is not registered on the trade server (so the inbox cannot be displayed).
	 */
	public GetInboxEntriesResponse getInboxEntries(GetInboxEntriesRequest request) throws FastTradeException, InvalidAccountException;

	/**
	 * Update fast trade.
	 * 
	 * @param request
	 *            a POST request containing the fast trade to update
	 * @return the update fast trade response
	 * @throws FastTradeException
	 *             this exception is thrown only when the fast trade fails to update due to an error.
	 * @throws InvalidAccountException
	 *             the invalid account exception
	 */
	public UpdateFastTradeResponse updateFastTrade(UpdateFastTradeRequest request) throws FastTradeException, InvalidAccountException;
}
