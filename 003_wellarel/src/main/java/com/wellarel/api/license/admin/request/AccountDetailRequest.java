/*
 * Looks up one account either by numeric id or by salesForceId. Each constructor sets one
 * identifier and leaves the other null, and both getters are optional.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "account-detail" action.
 */
public class AccountDetailRequest extends AbstractAdminRequest {

	public static final String ACCOUNT_DETAIL = "account-detail";

	private Integer accountId;
	private String salesForceId;

	/**
	 * The id is a boxed Integer, so a null argument is accepted. A bare null literal would not
	 * compile, though, because it matches both constructors.
	 */
	public AccountDetailRequest(Integer accountId) {
		this.accountId = accountId;
	}

	public AccountDetailRequest(String salesForceId) {
		this.salesForceId = salesForceId;
	}

	@RequestObject.RequestParameter(optional = true)
	public Integer getAccountId() {
		return accountId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSalesForceId() {
		return salesForceId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return ACCOUNT_DETAIL;
	}
}
