/*
 * Describes a "set-user-properties" call that writes a map of named properties onto the user given
 * by userId; both values are required parameters alongside the action.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Map;

/**
 * Request for the "set-user-properties" action.
 */
public class SetUserPropertiesRequest extends AbstractUserRequest {

	public static final String SET_USER_PROPERTIES = "set-user-properties";

	private String userId;
	private Map<String, String> properties;

	/**
	 * The map is kept by reference, not copied, so changes the caller makes before the request is
	 * sent show up in it.
	 */
	public SetUserPropertiesRequest(String userId, Map<String, String> properties) {
		this.userId = userId;
		this.properties = properties;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	/**
	 * The map getter carries the parameter name "property" instead of having no name.
	 */
	@RequestObject.RequestParameter(name = "property")
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return SET_USER_PROPERTIES;
	}
}
