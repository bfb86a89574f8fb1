package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The user id is null when no user was found.
 */
@Root(strict = false)
public class FindUserResponse {

	/**
	 * Optional, so an answer without a userId attribute still parses and leaves null.
	 */
	@Attribute(required = false)
	private String userId;

	public String getUserId() {
		return userId;
	}
}
