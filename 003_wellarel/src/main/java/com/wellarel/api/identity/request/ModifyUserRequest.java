/*
 * Updates a user's account fields. The constructor sets only userId and username. Password, first
 * name, last name and display name stay null until their setters are called. Every getter except
 * getUserId is marked optional.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "modify-user" action.
 */
public class ModifyUserRequest extends AbstractUserRequest {

	public static final String MODIFY_USER = "modify-user";

	private String userId;
	private String username;
	private String password;
	private String firstName;
	private String lastName;
	private String displayName;

	/**
	 * username may be passed as null, since its getter is marked optional.
	 */
	public ModifyUserRequest(String userId, String username) {
		this.userId = userId;
		this.username = username;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getUsername() {
		return username;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_USER;
	}
}
