/*
 * Builds the admin "modify-licensed-product-seat" call from a seat id, a new quantity and two
 * flags, one for regenerating the key and one for revoking activations, all exposed with the
 * action name through annotated getters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "modify-licensed-product-seat" action.
 */
public class ModifyLicensedProductSeatRequest extends AbstractAdminRequest {

	public static final String MODIFY_LICENSED_PRODUCT_SEAT = "modify-licensed-product-seat";

	private int licensedProductSeatId;
	private int newQuantity;
	private boolean regenKey;
	private boolean revokeActivations;

	/**
	 * None of the four values is optional or checked; a zero or negative quantity is stored as
	 * given.
	 */
	public ModifyLicensedProductSeatRequest(int licensedProductSeatId, int newQuantity, boolean regenKey, boolean revokeActivations) {
		this.licensedProductSeatId = licensedProductSeatId;
		this.newQuantity = newQuantity;
		this.regenKey = regenKey;
		this.revokeActivations = revokeActivations;
	}

	@RequestObject.RequestParameter
	public int getLicensedProductSeatId() {
		return licensedProductSeatId;
	}

	@RequestObject.RequestParameter
	public int getNewQuantity() {
		return newQuantity;
	}

	@RequestObject.RequestParameter
	public boolean getRegenKey() {
		return regenKey;
	}

	@RequestObject.RequestParameter
	public boolean getRevokeActivations() {
		return revokeActivations;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_LICENSED_PRODUCT_SEAT;
	}
}
