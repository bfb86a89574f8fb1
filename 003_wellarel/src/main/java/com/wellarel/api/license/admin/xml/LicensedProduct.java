/*
 * Maps a licensed product element with the Simple XML framework, ignoring unknown content; only
 * the int id is required.
 */
package com.wellarel.api.license.admin.xml;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LicensedProduct {

	@Attribute
	private int id;

	@Attribute(required = false)
	private String productName;

	@Attribute(required = false)
	private String sportName;

	@Attribute(required = false)
	private String featureLevel;

	/**
	 * An absent seatQty reads as 0 and an absent expirationDate as null, the field defaults, so a
	 * product with no expiration attribute has a null date.
	 */
	@Attribute(required = false)
	private int seatQty;

	@Attribute(required = false)
	private Date expirationDate;

	public int getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public String getSportName() {
		return sportName;
	}

	public String getFeatureLevel() {
		return featureLevel;
	}

	public int getSeatQty() {
		return seatQty;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
}
