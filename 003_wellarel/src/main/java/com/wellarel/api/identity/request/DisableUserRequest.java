/*
 * Names the single user to disable. userId is the only parameter besides the action, and it is
 * marked required.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "disable-user" action.
 */
public class DisableUserRequest extends AbstractUserRequest {

	public static final String DISABLE_USER = "disable-user";

	private String userId;

	public DisableUserRequest(String userId) {
		this.userId = userId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return DISABLE_USER;
	}
}
