/*
 * Gathers the details for registering a user. Only username is marked required. Password, first
 * and last name, display name and source are marked optional and may be null. There are no
 * setters, so all six values are fixed by the constructor.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "create-user" action.
 */
public class CreateUserRequest extends AbstractUserRequest {

	/**
	 * Value returned by getAction.
	 */
	public static final String CREATE_USER = "create-user";

	private String username;
	private String password;
	private String firstName;
	private String lastName;
	private String displayName;
	private String source;

	public CreateUserRequest(String username, String password, String firstName, String lastName, String displayName, String source) {
		this.username = username;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.source = source;
	}

	@RequestObject.RequestParameter
	public String getUsername() {
		return username;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getPassword() {
		return password;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFirstName() {
		return firstName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getLastName() {
		return lastName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getDisplayName() {
		return displayName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSource() {
		return source;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return CREATE_USER;
	}
}
