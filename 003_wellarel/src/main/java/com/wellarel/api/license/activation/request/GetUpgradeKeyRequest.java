package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Sport;

/**
 * Request for the "get-upgrade-key" action: asks for the current key of an old activation; signed with the old activation secret.
 */
public class GetUpgradeKeyRequest extends AbstractActivationRequest {

	/**
	 * Id of the old activation whose key is asked for; the request is signed with that
	 * activation's secret, not a new one.
	 */
	private String activationId;
	private Sport sport;

	public GetUpgradeKeyRequest(String activationId, Sport sport) {
		this.activationId = activationId;
		this.sport = sport;
	}

	@RequestObject.RequestParameter
	public String getActivationId() {
		return activationId;
	}

	@RequestObject.RequestParameter
	public Sport getSport() {
		return sport;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "get-upgrade-key";
	}
}
