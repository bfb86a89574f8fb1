/*
 * Wraps one role id for the admin "list-role-permissions" call, returned with the fixed action
 * name by getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-role-permissions" action.
 */
public class ListRolePermissionsRequest extends AbstractAdminRequest {

	public static final String LIST_ROLE_PERMISSIONS = "list-role-permissions";

	private int roleId;

	/**
	 * The id is stored without validation.
	 */
	public ListRolePermissionsRequest(int roleId) {
		this.roleId = roleId;
	}

	@RequestObject.RequestParameter
	public int getRoleId() {
		return roleId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_ROLE_PERMISSIONS;
	}
}
