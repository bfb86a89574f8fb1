/*
 * Builds the admin "modify-account" call from an account id, a new account name and an
 * organization name, exposing them with the action name through getters marked as request
 * parameters.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "modify-account" action.
 */
public class ModifyAccountRequest extends AbstractAdminRequest {

	public static final String MODIFY_ACCOUNT = "modify-account";

	private int accountId;
	private String accountName;
	private String organizationName;

	public ModifyAccountRequest(int accountId, String accountName, String organizationName) {
		this.accountId = accountId;
		this.accountName = accountName;
		this.organizationName = organizationName;
	}

	@RequestObject.RequestParameter
	public int getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Only this parameter carries optional = true; the account id and account name have no such
	 * flag.
	 */
	@RequestObject.RequestParameter(optional = true)
	public String getOrganizationName() {
		return organizationName;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return MODIFY_ACCOUNT;
	}
}
