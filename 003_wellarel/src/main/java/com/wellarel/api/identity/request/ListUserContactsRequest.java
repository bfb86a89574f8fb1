/*
 * Lists a user's contacts by a required userId, with an optional filterCategory that may be null.
 * The constructor fixes both values.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-contacts" action.
 */
public class ListUserContactsRequest extends AbstractUserRequest {

	public static final String LIST_USER_CONTACTS = "list-user-contacts";

	private String userId;
	private String filterCategory;

	public ListUserContactsRequest(String userId, String filterCategory) {
		this.userId = userId;
		this.filterCategory = filterCategory;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFilterCategory() {
		return filterCategory;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_CONTACTS;
	}
}
