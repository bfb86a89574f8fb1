/*
 * Builds the admin "transfer-licensed-product-seat" call from a source seat id, the string account
 * user id that receives it and a quantity, all exposed with the action name through annotated
 * getters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "transfer-licensed-product-seat" action.
 */
public class TransferLicensedProductSeatRequest extends AbstractAdminRequest {

	public static final String TRANSFER_LICENSED_PRODUCT_SEAT = "transfer-licensed-product-seat";

	private int sourceLicensedSeatId;
	private String transferToAccountUserId;
	private int qty;

	/**
	 * No value is checked; a zero or negative quantity is passed on unchanged.
	 */
	public TransferLicensedProductSeatRequest(int sourceLicensedSeatId, String transferToAccountUserId, int qty) {
		this.sourceLicensedSeatId = sourceLicensedSeatId;
		this.transferToAccountUserId = transferToAccountUserId;
		this.qty = qty;
	}

	@RequestObject.RequestParameter
	public int getSourceLicensedSeatId() {
		return sourceLicensedSeatId;
	}

	@RequestObject.RequestParameter
	public String getTransferToAccountUserId() {
		return transferToAccountUserId;
	}

	@RequestObject.RequestParameter
	public int getQty() {
		return qty;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return TRANSFER_LICENSED_PRODUCT_SEAT;
	}
}
