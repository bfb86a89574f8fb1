/*
 * Holds a single message id for the admin "get-sent-message" call and exposes it, with the fixed
 * action name, through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-sent-message" action.
 */
public class GetSentMessageRequest extends AbstractAdminRequest {

	public static final String GET_SENT_MESSAGE = "get-sent-message";

	private int messageId;

	public GetSentMessageRequest(int messageId) {
		this.messageId = messageId;
	}

	@RequestObject.RequestParameter
	public int getMessageId() {
		return messageId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return GET_SENT_MESSAGE;
	}
}
