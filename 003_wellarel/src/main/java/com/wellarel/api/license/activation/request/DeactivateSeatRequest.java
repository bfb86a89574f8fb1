/*
 * Names the seat to remove by activation id, sport and machine id, all three required.
 * ActivationClient.deactivateSeat builds it with its own arguments in the same order.
 */
package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Sport;

/**
 * Request for the "deactivate-seat" action; signed with the secret of the activation to remove.
 */
public class DeactivateSeatRequest extends AbstractActivationRequest {

	private String activationId;
	private Sport sport;
	private String machineId;

	/**
	 * Any of the three may be null at construction. Nothing here checks them, even though the
	 * getters mark them as required.
	 */
	public DeactivateSeatRequest(String activationId, Sport sport, String machineId) {
		this.activationId = activationId;
		this.sport = sport;
		this.machineId = machineId;
	}

	@RequestObject.RequestParameter
	public String getActivationId() {
		return activationId;
	}

	@RequestObject.RequestParameter
	public Sport getSport() {
		return sport;
	}

	@RequestObject.RequestParameter
	public String getMachineId() {
		return machineId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "deactivate-seat";
	}
}
