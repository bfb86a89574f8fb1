/*
 * Gathers each `<preference>` element directly under the root into a list; with no such element
 * the list is null, not empty.
 */
package com.wellarel.api.identity.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ListCommunicationPreferencesResponse {

	@ElementList(inline = true, entry = "preference", required = false)
	private List<CommunicationPreference> preferences;

	public List<CommunicationPreference> getPreferences() {
		return preferences;
	}
}
