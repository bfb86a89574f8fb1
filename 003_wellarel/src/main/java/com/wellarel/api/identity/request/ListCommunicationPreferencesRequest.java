/*
 * Asks for the communication preferences of one user, identified by a required userId that the
 * constructor sets once.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-communication-preferences" action.
 */
public class ListCommunicationPreferencesRequest extends AbstractUserRequest {

	public static final String LIST_COMMUNICATION_PREFERENCES = "list-communication-preferences";

	private String userId;

	public ListCommunicationPreferencesRequest(String userId) {
		this.userId = userId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_COMMUNICATION_PREFERENCES;
	}
}
