/*
 * Changes a user's password. userId is set by the constructor and marked required. password is
 * marked optional and can be replaced through setPassword before the request is used.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "modify-user-password" action.
 */
public class ModifyUserPasswordRequest extends AbstractUserRequest {

	public static final String MODIFY_USER_PASSWORD = "modify-user-password";

	private String userId;
	private String password;

	public ModifyUserPasswordRequest(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getPassword() {
		return password;
	}

	/**
	 * Overwrites the value the constructor set; passing null leaves the parameter null.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_USER_PASSWORD;
	}
}
