/*
 * Describes a list-account-roles call whose only field parameter is the account id; getAction
 * supplies the action name.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Returns the account roles for this account.
 */
public class ListAccountRolesRequest extends AbstractAdminRequest {
	public static final String LIST_ACCOUNT_ROLES = "list-account-roles";

	/**
	 * A primitive int, so it is 0 when the no-argument constructor is used and no setter is
	 * called.
	 */
	private int accountId;

	protected ListAccountRolesRequest() {
	}

	public ListAccountRolesRequest( int accountId) {
		this.accountId = accountId;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_ACCOUNT_ROLES;
	}

	
}
