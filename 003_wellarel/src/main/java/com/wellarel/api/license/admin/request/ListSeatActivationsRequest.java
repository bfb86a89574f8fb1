/*
 * Builds the admin "list-seat-activations" call from an account user id and an all-seats flag,
 * each exposed with the action name through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-seat-activations" action.
 */
public class ListSeatActivationsRequest extends AbstractAdminRequest {

	public static final String LIST_SEAT_ACTIVATIONS = "list-seat-activations";

	/**
	 * Unlike the string account user ids in the modify and remove account user requests, this one
	 * is an int.
	 */
	private int accountUserId;
	private boolean allSeats;

	public ListSeatActivationsRequest(int accountUserId, boolean allSeats) {
		this.accountUserId = accountUserId;
		this.allSeats = allSeats;
	}

	@RequestObject.RequestParameter
	public int getAccountUserId() {
		return accountUserId;
	}

	@RequestObject.RequestParameter
	public boolean getAllSeats() {
		return allSeats;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_SEAT_ACTIVATIONS;
	}
}
