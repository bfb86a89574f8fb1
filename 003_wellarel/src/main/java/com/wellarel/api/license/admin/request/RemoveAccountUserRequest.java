/*
 * Wraps one string account user id for the admin "remove-account-user" call, returned with the
 * fixed action name by getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "remove-account-user" action.
 */
public class RemoveAccountUserRequest extends AbstractAdminRequest {

	public static final String REMOVE_ACCOUNT_USER = "remove-account-user";

	private String accountUserId;

	/**
	 * Stored as given; null is not rejected here.
	 */
	public RemoveAccountUserRequest(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_ACCOUNT_USER;
	}
}
