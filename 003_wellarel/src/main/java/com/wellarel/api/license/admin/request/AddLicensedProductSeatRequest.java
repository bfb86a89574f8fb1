/*
 * Adds seats to an existing licensed product for the user given by userId. All three values are
 * required.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "add-licensed-product-seat" action.
 */
public class AddLicensedProductSeatRequest extends AbstractAdminRequest {

	public static final String ADD_LICENSED_PRODUCT_SEAT = "add-licensed-product-seat";

	private int licensedProductId;
	private String userId;
	/**
	 * Nothing here checks the quantity, so zero or negative values are passed through as given.
	 */
	private int quantity;

	public AddLicensedProductSeatRequest(int licensedProductId, String userId, int quantity) {
		this.licensedProductId = licensedProductId;
		this.userId = userId;
		this.quantity = quantity;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductId() {
		return licensedProductId;
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public int getQuantity() {
		return quantity;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ADD_LICENSED_PRODUCT_SEAT;
	}
}
