/*
 * Deletes one contact of a user. It needs a required userId and a primitive int contactId, which
 * can never be null.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "remove-user-contact" action.
 */
public class RemoveUserContactRequest extends AbstractUserRequest {

	public static final String REMOVE_USER_CONTACT = "remove-user-contact";

	private String userId;
	private int contactId;

	public RemoveUserContactRequest(String userId, int contactId) {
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

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_USER_CONTACT;
	}
}
