/*
 * Describes a "verify-password-reset-code" call that carries a single required code and no user
 * id, so the code alone identifies what is checked.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "verify-password-reset-code" action.
 */
public class VerifyPasswordResetCodeRequest extends AbstractUserRequest {

	public static final String VERIFY_PASSWORD_RESET_CODE = "verify-password-reset-code";

	private String code;

	public VerifyPasswordResetCodeRequest(String code) {
		this.code = code;
	}

	@RequestObject.RequestParameter
	public String getCode() {
		return code;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return VERIFY_PASSWORD_RESET_CODE;
	}
}
