/*
 * Reads repeated role child elements under the root into a list of Role objects, left null when
 * none are present.
 */
package com.wellarel.api.license.admin.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RoleList {

	@ElementList(inline = true, entry = "role", required = false)
	private List<Role> roles;

	public List<Role> getRoles() {
		return roles;
	}

	/**
	 * Unlike most attributes in these mapped types, both id and name are required.
	 */
	public static class Role {

		@Attribute
		private int id;

		@Attribute
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
