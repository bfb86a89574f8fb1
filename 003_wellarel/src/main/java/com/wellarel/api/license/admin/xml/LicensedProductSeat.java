/*
 * Maps a licensed product seat element with the Simple XML framework, ignoring unknown content;
 * only the int id is required.
 */
package com.wellarel.api.license.admin.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LicensedProductSeat {

	@Attribute
	private int id;

	/**
	 * Absent int attributes stay 0 and absent strings stay null, so a 0 quantity may mean the
	 * attribute was missing.
	 */
	@Attribute(required = false)
	private int licensedProductId;

	@Attribute(required = false)
	private String userId;

	@Attribute(required = false)
	private int quantity;

	@Attribute(required = false)
	private String activationKey;

	public int getId() {
		return id;
	}

	public int getLicensedProductId() {
		return licensedProductId;
	}

	public String getUserId() {
		return userId;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getActivationKey() {
		return activationKey;
	}
}
