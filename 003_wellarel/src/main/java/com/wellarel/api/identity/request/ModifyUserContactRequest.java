/*
 * Changes one contact of a user. The constructor takes only userId and contactId; the properties
 * map and the two flags are filled in through setters afterwards. isPublic and isPrimary are
 * primitives, so they stay false unless setPublic or setPrimary is called. Both getters are marked
 * required, so those false defaults are reported even when the caller set nothing.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Map;

/**
 * Request for the "modify-user-contact" action.
 */
public class ModifyUserContactRequest extends AbstractUserRequest {

	public static final String MODIFY_USER_CONTACT = "modify-user-contact";

	private String userId;
	private int contactId;
	private Map<String, String> properties;
	private boolean isPublic;
	private boolean isPrimary;

	public ModifyUserContactRequest(String userId, int contactId) {
		this.userId = userId;
		this.contactId = contactId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public int getContactId() {
		return contactId;
	}

	/**
	 * The map is published under the single name property, as in CreateUserContactRequest. It is
	 * null until setProperties is called.
	 */
	@RequestObject.RequestParameter(optional = true, name = "property")
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	@RequestObject.RequestParameter
	public boolean getPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	@RequestObject.RequestParameter
	public boolean getPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_USER_CONTACT;
	}
}
