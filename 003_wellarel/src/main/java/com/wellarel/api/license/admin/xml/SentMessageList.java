/*
 * Reads repeated sentMessage child elements under the root into a list of SentMessage objects from
 * the messaging package, left null when none are present.
 */
package com.wellarel.api.license.admin.xml;

import com.wellarel.api.messaging.SentMessage;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SentMessageList {

	@ElementList(inline = true, entry = "sentMessage", required = false)
	private List<SentMessage> messages;

	public List<SentMessage> getMessages() {
		return messages;
	}
}
