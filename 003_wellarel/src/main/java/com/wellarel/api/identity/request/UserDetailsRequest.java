/*
 * Asks for one user's details: the user id and the fixed action "user-details" are exposed through
 * getters marked as request parameters.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

public class UserDetailsRequest extends AbstractUserRequest {

	private String userId;
	public static final String USER_DETAILS = "user-details";

	/**
	 * Leaves userId null until setUserId is called.
	 */
	public UserDetailsRequest() {
	}

	/**
	 * 
	 * @param userId for which to retrieve the details
	 */
	public UserDetailsRequest(String userId) {
		this.userId = userId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return USER_DETAILS;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
