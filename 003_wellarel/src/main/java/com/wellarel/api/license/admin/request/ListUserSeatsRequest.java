/*
 * Describes a list-user-seats call for one user, with optional sport and product filters and an
 * include-expired flag, all exposed by getters marked as request parameters. Each public
 * constructor ends in the four-argument one, which sets every field.
 */
package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;

/**
 * Lists all user seats for this user, optionally filtered by sport or product.
 */
public class ListUserSeatsRequest extends AbstractAdminRequest {
	public static final String LIST_USER_ACCOUNTS = "list-user-seats";

	private String userId;

	private Sport sportFilter;

	private Product productFilter;

	private boolean includeExpired = true;

	protected ListUserSeatsRequest() {
	}

	/**
	 * Passes false for includeExpired, so new ListUserSeatsRequest(id) has both filters null and
	 * includeExpired false, overriding the field's default of true, which only the no-argument
	 * constructor keeps.
	 */
	public ListUserSeatsRequest(String userId) {
		this(userId, null, null, false);
	}

	/**
	 * This and the Product overload differ only in the second argument's type, so a literal null
	 * there is ambiguous at compile time; pass a typed variable or use the four-argument
	 * constructor.
	 */
	public ListUserSeatsRequest(String userId, Sport sportFilter,
			boolean includeExpired) {
		this(userId, sportFilter, null, includeExpired);
	}

	public ListUserSeatsRequest(String userId, Product productFilter,
			boolean includeExpired) {
		this(userId, null, productFilter, includeExpired);
	}

	public ListUserSeatsRequest(String userId, Sport sportFilter,
			Product productFilter, boolean includeExpired) {
		this.userId = userId;
		this.sportFilter = sportFilter;
		this.productFilter = productFilter;
		this.includeExpired = includeExpired;

	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userIdentity) {
		this.userId = userIdentity;
	}

	@RequestObject.RequestParameter
	public Sport getSportFilter() {
		return sportFilter;
	}

	public void setSportFilter(Sport sportFilter) {
		this.sportFilter = sportFilter;
	}

	@RequestObject.RequestParameter
	public Product getProductFilter() {
		return productFilter;
	}

	public void setProductFilter(Product productFilter) {
		this.productFilter = productFilter;
	}

	@RequestObject.RequestParameter
	public boolean getIncludeExpired() {
		return includeExpired;
	}

	public void setIncludeExpired(boolean includeExpired) {
		this.includeExpired = includeExpired;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return LIST_USER_ACCOUNTS;
	}

}
