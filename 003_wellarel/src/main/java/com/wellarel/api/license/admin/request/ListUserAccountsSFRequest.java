/*
 * Same shape as the "list-user-accounts" request, but sends the action name
 * "list-user-accounts-sf" with the same single user identity string.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-accounts-sf" action.
 */
public class ListUserAccountsSFRequest extends AbstractAdminRequest {

	public static final String LIST_USER_ACCOUNTS_SF = "list-user-accounts-sf";

	private String userIdentity;

	/**
	 * Stored as given; null is not rejected here.
	 */
	public ListUserAccountsSFRequest(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	@RequestObject.RequestParameter
	public String getUserIdentity() {
		return userIdentity;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_ACCOUNTS_SF;
	}
}
