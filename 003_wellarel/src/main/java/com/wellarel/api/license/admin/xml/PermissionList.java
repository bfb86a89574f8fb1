/*
 * Reads repeated permission child elements under the root as plain strings into a list, left null
 * when none are present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PermissionList {

	@ElementList(inline = true, entry = "permission", required = false)
	private List<String> permissions;

	public List<String> getPermissions() {
		return permissions;
	}
}
