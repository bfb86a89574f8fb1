/*
 * Adds the user given by userId to the account given by accountId, and both are required.
 * accountId is a primitive int, unlike the boxed id in AccountDetailRequest, so it cannot be null.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "add-account-user" action.
 */
public class AddAccountUserRequest extends AbstractAdminRequest {

	public static final String ADD_ACCOUNT_USER = "add-account-user";

	private int accountId;
	private String userId;

	public AddAccountUserRequest(int accountId, String userId) {
		this.accountId = accountId;
		this.userId = userId;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ADD_ACCOUNT_USER;
	}
}
