/*
 * Reads the required valid flag of a reset-code check and the optional userId, which is null when
 * absent.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VerifyPasswordResetResponse {

	@Attribute
	private boolean valid;

	@Attribute(required = false)
	private String userId;

	public boolean isValid() {
		return valid;
	}

	public String getUserId() {
		return userId;
	}
}
