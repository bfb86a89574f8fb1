/*
 * Maps one inboxStatus XML element, read with Simple XML, to an account's e-mail and its count of
 * waiting trades. Unknown attributes and elements are ignored.
 */
package com.wellarel.commons.trade.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Number of waiting trades of one account.
 */
@Root(name = "inboxStatus", strict = false)
public class InboxStatus {

	@Attribute
	private String email;

	@Attribute
	private Integer messageCount;

	public String getEmail() {
		return email;
	}

	public Integer getMessageCount() {
		return messageCount;
	}
}
