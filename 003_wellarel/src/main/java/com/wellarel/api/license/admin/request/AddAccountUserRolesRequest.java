/*
 * Grants one or more role ids to an account user. The roles are sent under the parameter name
 * "role", and both the user and the role list are required.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Collections;
import java.util.List;

/**
 * Request for the "add-account-user-roles" action.
 */
public class AddAccountUserRolesRequest extends AbstractAdminRequest {

	public static final String ADD_ACCOUNT_USER_ROLES = "add-account-user-roles";

	private String accountUserId;
	private List<Integer> roles;

	/**
	 * The list is kept by reference; later changes made by the caller show up in the request.
	 */
	public AddAccountUserRolesRequest(String accountUserId, List<Integer> roles) {
		this.accountUserId = accountUserId;
		this.roles = roles;
	}

	public AddAccountUserRolesRequest(String accountUserId, int roleId) {
		// Wraps a single role id, autoboxed, in an immutable one-element list, so getRoles callers
		// cannot add to it.
		this(accountUserId, Collections.singletonList(roleId));
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	@RequestObject.RequestParameter(name = "role")
	public List<Integer> getRoles() {
		return roles;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ADD_ACCOUNT_USER_ROLES;
	}
}
