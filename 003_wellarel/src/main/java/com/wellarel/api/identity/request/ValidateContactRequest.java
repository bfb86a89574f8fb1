/*
 * Describes a "validate-contact" call for one user, where each constructor fills a different
 * subset of the optional fields. Only userId and the action are required. Every field a
 * constructor does not set stays null, and that is the value its optional getter returns.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "validate-contact" action.
 */
public class ValidateContactRequest extends AbstractUserRequest {

	public static final String VALIDATE_CONTACT = "validate-contact";

	private String userId;
	private String email;
	private String validationCode;
	private String messageTemplate;
	private String confirmationCode;
	private String sessionId;

	/**
	 * Sets only the user and the address; validationCode, messageTemplate, confirmationCode and
	 * sessionId stay null.
	 */
	public ValidateContactRequest(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	/**
	 * Adds a validation code and a message template to the user and address; the confirmation code
	 * and session id stay null.
	 */
	public ValidateContactRequest(String userId, String email, String validationCode, String messageTemplate) {
		this.userId = userId;
		this.email = email;
		this.validationCode = validationCode;
		this.messageTemplate = messageTemplate;
	}

	/**
	 * Overloads differ only by argument count, since all are strings: three strings select this
	 * one, which leaves email null and sets confirmationCode and sessionId instead.
	 */
	public ValidateContactRequest(String userId, String confirmationCode, String sessionId) {
		this.userId = userId;
		this.confirmationCode = confirmationCode;
		this.sessionId = sessionId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getEmail() {
		return email;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getValidationCode() {
		return validationCode;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getMessageTemplate() {
		return messageTemplate;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getConfirmationCode() {
		return confirmationCode;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSessionId() {
		return sessionId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return VALIDATE_CONTACT;
	}
}
