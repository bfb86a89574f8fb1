/*
 * Carries an email address and a URL for a password recovery request; the getters marked with
 * RequestObject.RequestParameter, getAction included, expose both values and the fixed action name
 * "send-password-recovery-message".
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

public class SendPasswordResetMessageRequest extends AbstractUserRequest {

	public static final String SEND_PASSWORD_RECOVERY_MESSAGE = "send-password-recovery-message";

	private String email;
	private String url;

	/**
	 * This constructor leaves email and url null until the setters fill them.
	 */
	@SuppressWarnings("unused")
	protected SendPasswordResetMessageRequest() {
	}

	/**
	 *
	 * @param email The email address for the user that needs a reset
	 */
	public SendPasswordResetMessageRequest(String email, String url) {
		this.email = email;
		this.url = url;
	}

	@RequestObject.RequestParameter
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@RequestObject.RequestParameter
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return SEND_PASSWORD_RECOVERY_MESSAGE;
	}
}
