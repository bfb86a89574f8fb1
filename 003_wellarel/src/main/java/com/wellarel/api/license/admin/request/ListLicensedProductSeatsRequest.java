/*
 * Wraps one licensed product id for the admin "list-licensed-product-seats" call; the id and the
 * fixed action name are returned by getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-licensed-product-seats" action.
 */
public class ListLicensedProductSeatsRequest extends AbstractAdminRequest {

	public static final String LIST_LICENSED_PRODUCT_SEATS = "list-licensed-product-seats";

	private int licensedProductId;

	/**
	 * The id is stored unchecked; any int, including zero, is accepted.
	 */
	public ListLicensedProductSeatsRequest(int licensedProductId) {
		this.licensedProductId = licensedProductId;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductId() {
		return licensedProductId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_LICENSED_PRODUCT_SEATS;
	}
}
