/*
 * Maps one preference element. The optional contactId and forward are boxed so that a missing
 * attribute stays null, while category and the primitive optedIn are required.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CommunicationPreference {

	@Attribute
	private String category;

	@Attribute(required = false)
	private Integer contactId;

	@Attribute
	private boolean optedIn;

	@Attribute(required = false)
	private Boolean forward;

	public String getCategory() {
		return category;
	}

	public Integer getContactId() {
		return contactId;
	}

	public boolean isOptedIn() {
		return optedIn;
	}

	public Boolean getForward() {
		return forward;
	}
}
