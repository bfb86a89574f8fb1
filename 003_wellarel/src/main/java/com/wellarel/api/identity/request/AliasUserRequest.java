/*
 * Carries the parameters that link a source user to a recipient user under a given identity.
 * sourceUserId and userIdentity are marked required. recipientUserId, confirmationCode and
 * sessionId are marked optional. The short constructor leaves confirmationCode and sessionId null,
 * and the long one sets them too.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "alias-user" action.
 */
public class AliasUserRequest extends AbstractUserRequest {

	public static final String ALIAS_USER = "alias-user";

	private String sourceUserId;
	private String recipientUserId;
	private String confirmationCode;
	private String sessionId;
	private String userIdentity;

	public AliasUserRequest(String sourceUserId, String recipientUserId, String userIdentity) {
		this.sourceUserId = sourceUserId;
		this.recipientUserId = recipientUserId;
		this.userIdentity = userIdentity;
	}

	/**
	 * Use this form when a confirmation code and a session id are available; all five values are
	 * stored as given.
	 */
	public AliasUserRequest(String sourceUserId, String recipientUserId, String confirmationCode, String sessionId, String userIdentity) {
		this.sourceUserId = sourceUserId;
		this.recipientUserId = recipientUserId;
		this.confirmationCode = confirmationCode;
		this.sessionId = sessionId;
		this.userIdentity = userIdentity;
	}

	@RequestObject.RequestParameter
	public String getSourceUserId() {
		return sourceUserId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getRecipientUserId() {
		return recipientUserId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getConfirmationCode() {
		return confirmationCode;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSessionId() {
		return sessionId;
	}

	@RequestObject.RequestParameter
	public String getUserIdentity() {
		return userIdentity;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ALIAS_USER;
	}
}
