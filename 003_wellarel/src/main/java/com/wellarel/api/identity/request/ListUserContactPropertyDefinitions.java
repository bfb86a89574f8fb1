/*
 * Lists contact property definitions, optionally narrowed to one contactType. contactType is
 * marked optional and may be null.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-contact-property-definitions" action.
 */
public class ListUserContactPropertyDefinitions extends AbstractUserRequest {

	public static final String LIST_USER_CONTACT_PROPERTY_DEFINITIONS = "list-user-contact-property-definitions";

	private String contactType;

	public ListUserContactPropertyDefinitions(String contactType) {
		this.contactType = contactType;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getContactType() {
		return contactType;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_CONTACT_PROPERTY_DEFINITIONS;
	}
}
