/*
 * Builds the parameters of the admin "list-account-users" call from an account id and a
 * retrieve-all flag, each read back through a getter marked as a request parameter.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-account-users" action.
 */
public class ListAccountUsersRequest extends AbstractAdminRequest {

	public static final String LIST_ACCOUNT_USERS = "list-account-users";

	private int accountId;
	private boolean retrieveAll;

	/**
	 * Values are stored as given with no range checks, so zero or negative ids pass through.
	 */
	public ListAccountUsersRequest(int accountId, boolean retrieveAll) {
		this.accountId = accountId;
		this.retrieveAll = retrieveAll;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter
	public boolean getRetrieveAll() {
		return retrieveAll;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_ACCOUNT_USERS;
	}
}
