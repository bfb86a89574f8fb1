/*
 * Reads the answer to an alias call, with `strict = false` so unknown XML is ignored. The status
 * attribute must be present, while confirmationCode and sessionId stay null when absent.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AliasUserResponse {

	@Attribute
	private int status;

	@Attribute(required = false)
	private String confirmationCode;

	@Attribute(required = false)
	private String sessionId;

	public int getStatus() {
		return status;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	public String getSessionId() {
		return sessionId;
	}
}
