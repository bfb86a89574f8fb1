/*
 * Carries renewal data for one user as a Simple XML element: user details, a default account id,
 * the user's accounts, a status code and an optional message. strict=false lets Simple skip
 * elements and attributes in the input that have no matching field.
 */
package com.wellarel.api.store.xml;

import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.license.admin.xml.AccountDetail;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class UserRenewalInfo  {

	@Element(required=false)
	UserDetails userDetails;
	
	@Attribute(required=false)
	String defaultSalesForceAccountId;
	
	/**
	 * Starts as an empty list, so the getter never returns null unless setUserAccounts is given
	 * null.
	 */
	@ElementList(inline = true, entry = "accountDetail", required=false, type = AccountDetail.class)
	Collection<AccountDetail> userAccounts = new ArrayList<AccountDetail>();

	/**
	 * status is the only required attribute here, so input without it fails to deserialize.
	 */
	@Attribute
	int status;
	
	@Attribute(required = false)
	String message;

	public UserRenewalInfo()
	{
	}

	public String getDefaultSalesForceAccountId() {
		return defaultSalesForceAccountId;
	}

	public UserDetails getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}

	public void setDefaultSalesForceAccountId(String defaultSalesForceAccountId) {
		this.defaultSalesForceAccountId = defaultSalesForceAccountId;
	}

	public Collection<AccountDetail> getUserAccounts() {
		return userAccounts;
	}

	public void setUserAccounts(Collection<AccountDetail> userAccounts) {
		this.userAccounts = userAccounts;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
