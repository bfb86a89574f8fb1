/*
 * Builds the admin "send-activation-key" call from a licensed product seat id and the target
 * e-mail address, both exposed with the action name through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "send-activation-key" action.
 */
public class SendActivationKeyRequest extends AbstractAdminRequest {

	public static final String SEND_ACTIVATION_KEY = "send-activation-key";

	private int licensedProductSeatId;
	private String activationKeyTargetEmail;

	/**
	 * The address is stored as given; its format is not checked here.
	 */
	public SendActivationKeyRequest(int licensedProductSeatId, String activationKeyTargetEmail) {
		this.licensedProductSeatId = licensedProductSeatId;
		this.activationKeyTargetEmail = activationKeyTargetEmail;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductSeatId() {
		return licensedProductSeatId;
	}

	@RequestObject.RequestParameter
	public String getActivationKeyTargetEmail() {
		return activationKeyTargetEmail;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return SEND_ACTIVATION_KEY;
	}
}
