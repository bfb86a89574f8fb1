package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "validate-email" action: starts the confirmation of an e-mail address.
 */
public class ValidateEmailRequest extends AbstractClientRequest {

	private String email;

	public ValidateEmailRequest(String email) {
		this.email = email;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		// Sent as the action parameter; the address goes in the email parameter.
		return "validate-email";
	}
}
