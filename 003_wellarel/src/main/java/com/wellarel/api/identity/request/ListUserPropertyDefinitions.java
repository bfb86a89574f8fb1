/*
 * Has no fields of its own. The implicit no-argument constructor creates it, and getAction is its
 * only parameter.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-user-property-definitions" action.
 */
public class ListUserPropertyDefinitions extends AbstractUserRequest {

	public static final String LIST_USER_PROPERTY_DEFINITIONS = "list-user-property-definitions";

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_PROPERTY_DEFINITIONS;
	}
}
