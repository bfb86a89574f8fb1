/*
 * Reads repeated accountUser child elements straight under the root into a list, which stays null
 * when none are present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AccountUserList {

	@ElementList(inline = true, entry = "accountUser", required = false)
	private List<AccountUser> accountUsers;

	public List<AccountUser> getAccountUsers() {
		return accountUsers;
	}
}
