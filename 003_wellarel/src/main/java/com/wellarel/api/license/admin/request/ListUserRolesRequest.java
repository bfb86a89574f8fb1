/*
 * Describes a list-user-roles call for one account user, exposing the account user id and the
 * action name through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Returns the roles of the given account user.
 */
public class ListUserRolesRequest extends AbstractAdminRequest {
	public static final String LIST_USER_ROLES = "list-user-roles";

	/**
	 * Null until set when the no-argument constructor is used.
	 */
	private String accountUserId;

	protected ListUserRolesRequest() {
	}

	public ListUserRolesRequest(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	public void setAccountUserId(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_ROLES;
	}

	
}
