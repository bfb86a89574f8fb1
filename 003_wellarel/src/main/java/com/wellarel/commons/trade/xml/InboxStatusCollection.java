/*
 * Holds the inboxStatus elements that sit directly under the root, one per account.
 */
package com.wellarel.commons.trade.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of tradeGetInboxStatus.jsp.
 */
@Root(name = "inboxStatusCollection", strict = false)
public class InboxStatusCollection {

	/**
	 * Inline means there is no wrapper element. Because the list is not required and starts empty
	 * here, an answer without entries yields an empty list.
	 */
	@ElementList(inline = true, required = false)
	private List<InboxStatus> inboxStatus = new ArrayList<InboxStatus>();

	public List<InboxStatus> getInboxStatus() {
		return inboxStatus;
	}
}
