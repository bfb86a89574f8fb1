/*
 * Requests the properties of one contact of a user. userId and contactId are required, and an
 * optional filter may be null.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-contact-properties" action.
 */
public class ListUserContactPropertiesRequest extends AbstractUserRequest {

	public static final String LIST_USER_CONTACT_PROPERTIES = "list-user-contact-properties";

	private String userId;
	/**
	 * A primitive int, so it can never be null. This differs from the optional Integer contactId
	 * in SetCommunicationPreferenceRequest.
	 */
	private int contactId;
	private String filter;

	public ListUserContactPropertiesRequest(String userId, int contactId, String filter) {
		this.userId = userId;
		this.contactId = contactId;
		this.filter = filter;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public int getContactId() {
		return contactId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFilter() {
		return filter;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_CONTACT_PROPERTIES;
	}
}
