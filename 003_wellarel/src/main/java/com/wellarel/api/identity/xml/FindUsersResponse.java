/*
 * Collects the `<user>` elements sitting directly under the root, with no wrapper, into the list;
 * it stays null when there are none.
 */
package com.wellarel.api.identity.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class FindUsersResponse {

	@ElementList(inline = true, entry = "user", required = false)
	private List<UserDetails> users;

	public List<UserDetails> getUsers() {
		return users;
	}
}
