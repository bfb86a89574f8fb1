/*
 * Removes a list of named properties from a user. userId is required, and the list getter is also
 * marked required and published under the singular name property.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.List;

/**
 * Request for the "remove-user-properties" action.
 */
public class RemoveUserPropertiesRequest extends AbstractUserRequest {

	public static final String REMOVE_USER_PROPERTIES = "remove-user-properties";

	private String userId;
	private List<String> properties;

	public RemoveUserPropertiesRequest(String userId, List<String> properties) {
		this.userId = userId;
		// The list reference is kept as given, so later edits the caller makes to that list are
		// seen by getProperties.
		this.properties = properties;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(name = "property")
	public List<String> getProperties() {
		return properties;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_USER_PROPERTIES;
	}
}
