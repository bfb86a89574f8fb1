/*
 * Carries an e-mail, password and permission name for the "login-via-email" call, plus an optional
 * product version and operating system name, all exposed with the action name through getters
 * marked as request parameters.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "login-via-email" action: checks a support login for a permission.
 */
public class LoginViaEmailRequest extends AbstractClientRequest {

	private String email;
	/**
	 * The password is held as a plain String for the life of this object.
	 */
	private String password;
	private String permission;
	private String productVersion;
	private String osName;

	public LoginViaEmailRequest(String email, String password, String permission, String productVersion, String osName) {
		this.email = email;
		this.password = password;
		this.permission = permission;
		this.productVersion = productVersion;
		this.osName = osName;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	@RequestObject.RequestParameter
	public String getPassword() {
		return password;
	}

	@RequestObject.RequestParameter
	public String getPermission() {
		return permission;
	}

	/**
	 * Only the product version and OS name are flagged optional; the e-mail, password and
	 * permission are not.
	 */
	@RequestObject.RequestParameter(optional = true)
	public String getProductVersion() {
		return productVersion;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getOsName() {
		return osName;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "login-via-email";
	}
}
