package com.wellarel.api.license.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to add-email: status 1 means a confirmation code was sent for the session.
 */
@Root(strict = false)
public class AddEmailResponse {

	/**
	 * Required: an answer without status fails the parse. sessionId and sourceUserId stay null
	 * when absent.
	 */
	@Attribute
	private int status;

	@Element(required = false)
	private String sessionId;

	@Element(required = false)
	private String sourceUserId;

	public int getStatus() {
		return status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}
}
