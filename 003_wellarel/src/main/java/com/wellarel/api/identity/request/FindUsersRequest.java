/*
 * Searches users by a username query, the one required parameter besides the action. The query
 * text is passed through unchanged.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "find-users" action.
 */
public class FindUsersRequest extends AbstractUserRequest {

	public static final String FIND_USERS = "find-users";

	private String usernameQuery;

	public FindUsersRequest(String usernameQuery) {
		this.usernameQuery = usernameQuery;
	}

	@RequestObject.RequestParameter
	public String getUsernameQuery() {
		return usernameQuery;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return FIND_USERS;
	}
}
