/*
 * Builds the admin "remove-account-user-roles" call from a string account user id and a list of
 * integer role ids, exposed with the action name through annotated getters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Collections;
import java.util.List;

/**
 * Request for the "remove-account-user-roles" action.
 */
public class RemoveAccountUserRolesRequest extends AbstractAdminRequest {

	public static final String REMOVE_ACCOUNT_USER_ROLES = "remove-account-user-roles";

	private String accountUserId;
	private List<Integer> roles;

	public RemoveAccountUserRolesRequest(String accountUserId, List<Integer> roles) {
		this.accountUserId = accountUserId;
		this.roles = roles;
	}

	/**
	 * Convenience form for one role: wraps the id in an immutable singleton list, so role 7
	 * becomes [7].
	 */
	public RemoveAccountUserRolesRequest(String accountUserId, int roleId) {
		this(accountUserId, Collections.singletonList(roleId));
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	/**
	 * The getter is named for the plural field, but the parameter name given to the annotation is
	 * "role".
	 */
	@RequestObject.RequestParameter(name = "role")
	public List<Integer> getRoles() {
		return roles;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_ACCOUNT_USER_ROLES;
	}
}
