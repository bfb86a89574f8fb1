/*
 * Requests the properties of one user, keyed by a required userId, with an optional filter string
 * that may be null. Both values come only from the constructor.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-properties" action.
 */
public class ListUserPropertiesRequest extends AbstractUserRequest {

	public static final String LIST_USER_PROPERTIES = "list-user-properties";

	private String userId;
	private String filter;

	public ListUserPropertiesRequest(String userId, String filter) {
		this.userId = userId;
		this.filter = filter;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFilter() {
		return filter;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_PROPERTIES;
	}
}
