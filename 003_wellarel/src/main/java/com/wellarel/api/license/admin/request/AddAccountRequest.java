/*
 * Describes one add-account call: each getter marked with RequestParameter exposes one value, and
 * getAction names the action as "add-account".
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * AddAccount "add-account"
 */
public class AddAccountRequest extends AbstractAdminRequest {
	public static final String ADD_ACCOUNT = "add-account";
	
	/**
	 * Neither constructor sets this, so it stays null until setSalesForceId is called.
	 */
	private String salesForceId;
	
	private String accountName;
	
	private String organizationName;

	protected AddAccountRequest() {
	}

	public AddAccountRequest( String accountName,  String organizationName) {
		this.accountName = accountName;
		this.organizationName = organizationName;
	}

	@RequestObject.RequestParameter
	public String getSalesForceId() {
		return salesForceId;
	}

	public void setSalesForceId(String salesForceId) {
		this.salesForceId = salesForceId;
	}

	@RequestObject.RequestParameter
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Marked optional, unlike every other parameter of this request.
	 */
	@RequestObject.RequestParameter(optional=true)
	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	/**
	 * Also marked as a request parameter, so the action name is exposed the same way as the field
	 * values.
	 */
	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ADD_ACCOUNT;
	}

	
}
