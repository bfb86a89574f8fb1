/*
 * Maps the answer to a user creation; userId is optional and stays null when the attribute is
 * absent.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CreateUserResponse {

	@Attribute(required = false)
	private String userId;

	/**
	 * Simple XML builds the object through this no-argument constructor by reflection, which is
	 * why it is marked unused.
	 */
	@SuppressWarnings("unused")
	private CreateUserResponse() {
	}

	public CreateUserResponse(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
