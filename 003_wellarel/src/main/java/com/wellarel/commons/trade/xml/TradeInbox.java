/*
 * Holds the inbox entries that sit directly under the root element of the answer.
 */
package com.wellarel.commons.trade.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of tradeGetInboxEntries.jsp.
 */
@Root(name = "tradeInbox", strict = false)
public class TradeInbox {

	/**
	 * Not required and with no initial list, so an answer without entries leaves getInboxEntries
	 * returning null.
	 */
	@ElementList(inline = true, required = false)
	private List<TradeInboxEntry> inboxEntries;

	public List<TradeInboxEntry> getInboxEntries() {
		return inboxEntries;
	}
}
