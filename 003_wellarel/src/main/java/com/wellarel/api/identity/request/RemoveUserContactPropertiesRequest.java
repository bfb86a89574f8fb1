package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for the "remove-user-contact-properties" action; carries a user id, a contact id and the
 * names of the properties to drop from that contact.
 */
public class RemoveUserContactPropertiesRequest extends AbstractUserRequest {

	public static final String REMOVE_USER_CONTACT_PROPERTIES = "remove-user-contact-properties";

	private String userId;
	private int contactId;
	private List<String> properties = new ArrayList<>();

	@SuppressWarnings("unused")
	protected RemoveUserContactPropertiesRequest() {
	}

	/**
	 *
	 * @param userId   The name of the user to remove the properties from
	 * @param contactId The user's contact details id
	 */
	public RemoveUserContactPropertiesRequest(String userId, int contactId) {
		this.userId = userId;
		this.contactId = contactId;
	}

	/**
	 *
	 * @param userId   The name of the user to remove the properties from
	 * @param contactId The user's contact details id
	 * @param properties list of properties to remove from the contact details
	 */
	public RemoveUserContactPropertiesRequest(String userId, int contactId, List<String> properties) {
		this.userId = userId;
		this.contactId = contactId;
		// The given list is stored as is, not copied, so later changes by the caller show up here;
		// passing null makes the indexed accessors throw.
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
	 * Optional: an empty list is allowed. Each entry is sent under the parameter name "property".
	 */
	@RequestObject.RequestParameter(optional = true, name = "property")
	public List<String> getProperties() {
		return properties;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	public String getProperty(int i) {
		return properties.get(i);
	}

	/**
	 * Sparse assignment, e.g. setProperty(3, "x") on an empty list yields [null, null, null, "x"];
	 * gaps stay null until set.
	 */
	public void setProperty(int i, String property) {
		// grow the list with empty slots until index i exists
		while (properties.size() <= i) {
			properties.add(null);
		}
		properties.set(i, property);
	}

	@Override
	public String getAction() {
		return REMOVE_USER_CONTACT_PROPERTIES;
	}
}
