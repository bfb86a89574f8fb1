/*
 * Maps a response whose required contactId attribute holds the id of the new contact.
 */
package com.wellarel.api.identity.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CreateUserContactResponse {

	@Attribute
	private int contactId;

	public int getContactId() {
		return contactId;
	}
}
