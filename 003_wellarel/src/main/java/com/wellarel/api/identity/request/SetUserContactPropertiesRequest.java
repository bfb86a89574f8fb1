package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the "set-user-properties" action; sends name/value pairs to store on one contact of
 * a user.
 */
public class SetUserContactPropertiesRequest extends AbstractUserRequest {

	public static final String SET_USER_PROPERTIES = "set-user-properties";

	private String userId;
	private int contactId;
	private Map<String, String> properties = new HashMap<>();

	@SuppressWarnings("unused")
	protected SetUserContactPropertiesRequest() {
	}

	/**
	 *
	 * @param userId   the id of the user whose contact details to update
	 * @param contactId the contact details id for the user whose properties to update
	 */
	public SetUserContactPropertiesRequest(String userId, int contactId) {
		this.userId = userId;
		this.contactId = contactId;
	}

	/**
	 *
	 * @param userId   the id of the user whose contact details to update
	 * @param contactId the contact details id for the user whose properties to update
	 * @param properties map of the properties that need to be updated
	 */
	public SetUserContactPropertiesRequest(String userId, int contactId, Map<String, String> properties) {
		this.userId = userId;
		this.contactId = contactId;
		// The map is kept by reference, so setProperty writes into the caller's map; a null map
		// makes setProperty throw.
		this.properties = properties;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@RequestObject.RequestParameter
	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	/**
	 * Each map entry is sent under the parameter name "property".
	 */
	@RequestObject.RequestParameter(name = "property")
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Putting an existing key replaces its earlier value, so only the last value per key is sent.
	 */
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return SET_USER_PROPERTIES;
	}
}
