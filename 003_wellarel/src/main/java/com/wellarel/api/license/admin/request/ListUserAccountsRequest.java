/*
 * Wraps one user identity string for the admin "list-user-accounts" call, returned with the fixed
 * action name by getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-accounts" action.
 */
public class ListUserAccountsRequest extends AbstractAdminRequest {

	public static final String LIST_USER_ACCOUNTS = "list-user-accounts";

	private String userIdentity;

	/**
	 * Stored as given; null is not rejected here.
	 */
	public ListUserAccountsRequest(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	@RequestObject.RequestParameter
	public String getUserIdentity() {
		return userIdentity;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_ACCOUNTS;
	}
}
