/*
 * Adds a product to an account with its sport, feature level and seat count. Every value is
 * required except expirationDate, which stays null when the caller passes none.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Date;

/**
 * Request for the "add-licensed-product" action.
 */
public class AddLicensedProductRequest extends AbstractAdminRequest {

	public static final String ADD_LICENSED_PRODUCT = "add-licensed-product";

	private int accountId;
	private String productName;
	/**
	 * The sport is a plain name string here, not the Sport enum the activation requests use, so
	 * nothing checks it against known sports.
	 */
	private String sportName;
	private String featureLevel;
	/**
	 * A primitive int, so a count is always present. Zero or negative values pass through
	 * unchecked.
	 */
	private int seatQty;
	/**
	 * java.util.Date is mutable and is stored by reference, so changing the caller's Date before
	 * sending changes the request.
	 */
	private Date expirationDate;

	public AddLicensedProductRequest(int accountId, String productName, String sportName, String featureLevel, int seatQty, Date expirationDate) {
		this.accountId = accountId;
		this.productName = productName;
		this.sportName = sportName;
		this.featureLevel = featureLevel;
		this.seatQty = seatQty;
		this.expirationDate = expirationDate;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter
	public String getProductName() {
		return productName;
	}

	@RequestObject.RequestParameter
	public String getSportName() {
		return sportName;
	}

	@RequestObject.RequestParameter
	public String getFeatureLevel() {
		return featureLevel;
	}

	@RequestObject.RequestParameter
	public int getSeatQty() {
		return seatQty;
	}

	@RequestObject.RequestParameter(optional = true)
	public Date getExpirationDate() {
		return expirationDate;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ADD_LICENSED_PRODUCT;
	}
}
