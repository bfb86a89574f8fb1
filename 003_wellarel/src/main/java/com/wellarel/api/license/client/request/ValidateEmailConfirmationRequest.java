/*
 * Carries the four values the "validate-email-confirmation" action sends to confirm an address:
 * the address, a validation session id, the code received and an optional source user id. Each
 * getter is marked as a request parameter and supplies one value, and getAction supplies the
 * action name.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "validate-email-confirmation" action: confirms an e-mail address with the code sent to it.
 */
public class ValidateEmailConfirmationRequest extends AbstractClientRequest {

	private String email;
	private String validationSessionId;
	private String code;
	/**
	 * This is the only value marked optional; the address, session id and code are marked
	 * required.
	 */
	private String sourceUserId;

	public ValidateEmailConfirmationRequest(String email, String validationSessionId, String code, String sourceUserId) {
		this.email = email;
		this.validationSessionId = validationSessionId;
		this.code = code;
		this.sourceUserId = sourceUserId;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	@RequestObject.RequestParameter
	public String getValidationSessionId() {
		return validationSessionId;
	}

	@RequestObject.RequestParameter
	public String getCode() {
		return code;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSourceUserId() {
		return sourceUserId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "validate-email-confirmation";
	}
}
