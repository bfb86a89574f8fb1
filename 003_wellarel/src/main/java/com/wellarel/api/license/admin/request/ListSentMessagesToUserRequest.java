/*
 * Builds the admin "list-sent-messages-to-user" call from a user id and a flag for including
 * message bodies, each exposed with the action name through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-sent-messages-to-user" action.
 */
public class ListSentMessagesToUserRequest extends AbstractAdminRequest {

	public static final String LIST_SENT_MESSAGES_TO_USER = "list-sent-messages-to-user";

	private String userId;
	private boolean includeBody;

	/**
	 * userId is stored as given; null or empty is not rejected here.
	 */
	public ListSentMessagesToUserRequest(String userId, boolean includeBody) {
		this.userId = userId;
		this.includeBody = includeBody;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public boolean getIncludeBody() {
		return includeBody;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_SENT_MESSAGES_TO_USER;
	}
}
