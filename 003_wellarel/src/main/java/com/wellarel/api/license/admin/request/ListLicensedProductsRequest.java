/*
 * Builds the admin "list-licensed-products" call from an account id and a flag for expired
 * products, exposing both, plus the action name, through getters marked as request parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-licensed-products" action.
 */
public class ListLicensedProductsRequest extends AbstractAdminRequest {

	public static final String LIST_LICENSED_PRODUCTS = "list-licensed-products";

	private int accountId;
	private boolean includeExpiredProducts;

	/**
	 * Both values are stored as given; being primitives, neither can be null or left unset.
	 */
	public ListLicensedProductsRequest(int accountId, boolean includeExpiredProducts) {
		this.accountId = accountId;
		this.includeExpiredProducts = includeExpiredProducts;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter
	public boolean getIncludeExpiredProducts() {
		return includeExpiredProducts;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_LICENSED_PRODUCTS;
	}
}
