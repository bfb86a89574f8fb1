/*
 * Maps an account element read with the Simple XML framework; strict = false lets unknown
 * attributes and elements be ignored, and only accountId must be present.
 */
package com.wellarel.api.license.admin.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AccountDetail {

	@Attribute
	private int accountId;

	/**
	 * Absent optional attributes leave these strings null.
	 */
	@Attribute(required = false)
	private String accountName;

	@Attribute(required = false)
	private String organizationName;

	@Attribute(required = false)
	private String salesForceId;

	public int getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getSalesForceId() {
		return salesForceId;
	}
}
