/*
 * Asks for the details of one account user, named by a required accountUserId string.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "account-user-detail" action.
 */
public class AccountUserDetailRequest extends AbstractAdminRequest {

	public static final String ACCOUNT_USER_DETAIL = "account-user-detail";

	private String accountUserId;

	public AccountUserDetailRequest(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ACCOUNT_USER_DETAIL;
	}
}
