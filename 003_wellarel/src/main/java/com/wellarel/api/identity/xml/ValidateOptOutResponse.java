/*
 * Holds the required status of an opt-out check, plus the userId, which stays null when the
 * attribute is absent.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ValidateOptOutResponse {

	@Attribute
	private int status;

	@Attribute(required = false)
	private String userId;

	public int getStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
