/*
 * Builds the admin "remove-seat-activation" call from a string activation id and an int licensed
 * seat id, both exposed with the action name through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "remove-seat-activation" action.
 */
public class RemoveSeatActivationRequest extends AbstractAdminRequest {

	public static final String REMOVE_SEAT_ACTIVATION = "remove-seat-activation";

	private String seatActivationId;
	private int licensedSeatId;

	/**
	 * Neither value is checked; a null activation id is stored as given.
	 */
	public RemoveSeatActivationRequest(String seatActivationId, int licensedSeatId) {
		this.seatActivationId = seatActivationId;
		this.licensedSeatId = licensedSeatId;
	}

	@RequestObject.RequestParameter
	public String getSeatActivationId() {
		return seatActivationId;
	}

	@RequestObject.RequestParameter
	public int getLicensedSeatId() {
		return licensedSeatId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_SEAT_ACTIVATION;
	}
}
