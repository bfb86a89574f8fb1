/*
 * Reads a merge state and a message from two attributes. The status must be present, and statusMsg
 * stays null when absent.
 */
package com.wellarel.api.service.fastshare.xml;

import org.simpleframework.xml.Attribute;

public class CheckMergeStatusResponse {

	@Attribute
	private MergeStatus status;

	@Attribute(required = false)
	private String statusMsg;

	public MergeStatus getStatus() {
		return status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}
}
