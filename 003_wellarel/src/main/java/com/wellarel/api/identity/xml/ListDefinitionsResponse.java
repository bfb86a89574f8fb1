/*
 * Reads the `<property>` elements directly under the root into UserDetails.Property entries; it
 * stays null when none appear.
 */
package com.wellarel.api.identity.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ListDefinitionsResponse {

	@ElementList(inline = true, entry = "property", required = false)
	private List<UserDetails.Property> definitions;

	public List<UserDetails.Property> getDefinitions() {
		return definitions;
	}
}
