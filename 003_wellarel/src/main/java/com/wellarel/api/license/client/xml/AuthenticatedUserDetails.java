package com.wellarel.api.license.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Answer to login-via-email: status 0 means the login holds the requested permission.
 */
@Root(strict = false)
public class AuthenticatedUserDetails {

	@Attribute
	private int status;

	/**
	 * Left false when the attribute is absent, the default of a boolean field.
	 */
	@Attribute(required = false)
	private boolean superAdmin;

	public int getStatus() {
		return status;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}
}
