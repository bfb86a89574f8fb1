/*
 * Builds the admin "modify-account-user" call from a string account user id, start and expiration
 * dates and an active flag, all exposed with the action name through annotated getters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.Date;

/**
 * Request for the "modify-account-user" action.
 */
public class ModifyAccountUserRequest extends AbstractAdminRequest {

	public static final String MODIFY_ACCOUNT_USER = "modify-account-user";

	private String accountUserId;
	private Date startDate;
	private Date expirationDate;
	private boolean active;

	/**
	 * The two dates are stored by reference, so changing a passed Date afterwards changes what
	 * this request returns.
	 */
	public ModifyAccountUserRequest(String accountUserId, Date startDate, Date expirationDate, boolean active) {
		this.accountUserId = accountUserId;
		this.startDate = startDate;
		this.expirationDate = expirationDate;
		this.active = active;
	}

	@RequestObject.RequestParameter
	public String getAccountUserId() {
		return accountUserId;
	}

	/**
	 * Both dates carry optional = true, while the id and the active flag do not.
	 */
	@RequestObject.RequestParameter(optional = true)
	public Date getStartDate() {
		return startDate;
	}

	@RequestObject.RequestParameter(optional = true)
	public Date getExpirationDate() {
		return expirationDate;
	}

	@RequestObject.RequestParameter
	public boolean getActive() {
		return active;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_ACCOUNT_USER;
	}
}
