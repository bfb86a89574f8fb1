/*
 * Describes a "validate-opt-out" call that names no user; it identifies the target only by a
 * message id and a hash, and both are required parameters.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "validate-opt-out" action.
 */
public class ValidateOptOutRequest extends AbstractUserRequest {

	public static final String VALIDATE_OPT_OUT = "validate-opt-out";

	private String messageId;
	private String hash;

	public ValidateOptOutRequest(String messageId, String hash) {
		this.messageId = messageId;
		this.hash = hash;
	}

	@RequestObject.RequestParameter
	public String getMessageId() {
		return messageId;
	}

	@RequestObject.RequestParameter
	public String getHash() {
		return hash;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return VALIDATE_OPT_OUT;
	}
}
