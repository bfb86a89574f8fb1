/*
 * Describes a new contact for a user. It has a required userId and contactType, an optional map of
 * contact properties, and two flags. The map reference is stored as passed, so changes made to
 * that map before the request is used show up in getProperties.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Map;

/**
 * Request for the "create-user-contact" action.
 */
public class CreateUserContactRequest extends AbstractUserRequest {

	public static final String CREATE_USER_CONTACT = "create-user-contact";

	private String userId;
	private String contactType;
	private Map<String, String> properties;
	private boolean isPublic;
	private boolean isPrimary;

	public CreateUserContactRequest(String userId, String contactType, Map<String, String> properties, boolean isPublic, boolean isPrimary) {
		this.userId = userId;
		this.contactType = contactType;
		this.properties = properties;
		this.isPublic = isPublic;
		this.isPrimary = isPrimary;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public String getContactType() {
		return contactType;
	}

	/**
	 * The whole map is published under the single name property, not under the field name.
	 */
	@RequestObject.RequestParameter(optional = true, name = "property")
	public Map<String, String> getProperties() {
		return properties;
	}

	@RequestObject.RequestParameter
	public boolean getPublic() {
		return isPublic;
	}

	@RequestObject.RequestParameter
	public boolean getPrimary() {
		return isPrimary;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return CREATE_USER_CONTACT;
	}
}
