package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Sport;

/**
 * Request for the "check-key" action: asks the server who an activation key belongs to.
 */
public class CheckKeyRequest extends AbstractActivationRequest {

	private String activationKey;
	private Sport sport;

	/**
	 * Key and sport are both required. ActivationClient.checkKey sends this through the
	 * application-signed connector.
	 */
	public CheckKeyRequest(String activationKey, Sport sport) {
		this.activationKey = activationKey;
		this.sport = sport;
	}

	@RequestObject.RequestParameter
	public String getActivationKey() {
		return activationKey;
	}

	@RequestObject.RequestParameter
	public Sport getSport() {
		return sport;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "check-key";
	}
}
