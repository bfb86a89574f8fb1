/*
 * Maps an account user element with the Simple XML framework, ignoring unknown content; only the
 * string accountUserId is required.
 */
package com.wellarel.api.license.admin.xml;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AccountUser {

	@Attribute
	private String accountUserId;

	/**
	 * If absent, accountId stays 0 and active stays false, so a missing value cannot be told apart
	 * from a real 0 or false.
	 */
	@Attribute(required = false)
	private int accountId;

	@Attribute(required = false)
	private String userId;

	@Attribute(required = false)
	private Date startDate;

	@Attribute(required = false)
	private Date expirationDate;

	@Attribute(required = false)
	private boolean active;

	public String getAccountUserId() {
		return accountUserId;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public boolean isActive() {
		return active;
	}
}
