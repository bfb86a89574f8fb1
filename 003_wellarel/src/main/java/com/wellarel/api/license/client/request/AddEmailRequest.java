package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "add-email" action: adds an e-mail address to the account.
 */
public class AddEmailRequest extends AbstractClientRequest {

	private String email;

	public AddEmailRequest(String email) {
		this.email = email;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		// Sent as the action parameter; the address itself travels in the separate email
		// parameter.
		return "add-email";
	}
}
