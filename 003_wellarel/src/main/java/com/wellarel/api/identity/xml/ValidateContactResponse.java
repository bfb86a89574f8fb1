/*
 * Holds the required status of a contact validation and the optional validationSessionId, which is
 * null when the server omits it.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ValidateContactResponse {

	@Attribute
	private int status;

	@Attribute(required = false)
	private String validationSessionId;

	public int getStatus() {
		return status;
	}

	public String getValidationSessionId() {
		return validationSessionId;
	}
}
