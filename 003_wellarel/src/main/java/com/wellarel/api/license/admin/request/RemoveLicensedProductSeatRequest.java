/*
 * Builds the admin "remove-licensed-product-seat" call from a seat id together with the id of its
 * licensed product, both exposed with the action name through getters marked as request
 * parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "remove-licensed-product-seat" action.
 */
public class RemoveLicensedProductSeatRequest extends AbstractAdminRequest {

	public static final String REMOVE_LICENSED_PRODUCT_SEAT = "remove-licensed-product-seat";

	private int licensedProductSeatId;
	private int licensedProductId;

	/**
	 * Argument order is seat id first, product id second; both are ints, so swapping them still
	 * compiles.
	 */
	public RemoveLicensedProductSeatRequest(int licensedProductSeatId, int licensedProductId) {
		this.licensedProductSeatId = licensedProductSeatId;
		this.licensedProductId = licensedProductId;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductSeatId() {
		return licensedProductSeatId;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductId() {
		return licensedProductId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return REMOVE_LICENSED_PRODUCT_SEAT;
	}
}
