/*
 * Looks up one user by email address, which is a required parameter alongside the find-user action
 * name.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "find-user" action.
 */
public class FindUserRequest extends AbstractUserRequest {

	public static final String FIND_USER = "find-user";

	private String email;

	public FindUserRequest(String email) {
		this.email = email;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return FIND_USER;
	}
}
