/*
 * Holds the server's answer to a post-changes request as XML attributes. It always carries a merge
 * status, and may carry a share id, a status message and a version UID.
 */
package com.wellarel.api.service.fastshare.xml;

import org.simpleframework.xml.Attribute;

public class PostChangesResponse {

	/**
	 * The only required attribute; the other three may be missing from the XML and then stay null.
	 */
	@Attribute
	private MergeStatus status;

	@Attribute(required = false)
	private String shareId;

	@Attribute(required = false)
	private String statusMsg;

	/**
	 * Has no setter and no constructor argument, so only the XML deserialization fills it in.
	 */
	@Attribute(required = false)
	private String versionUid;

	public PostChangesResponse() {
		super();
	}

	/**
	 * Leaves versionUid null; only a deserialized response can carry one.
	 */
	public PostChangesResponse(MergeStatus status, String statusMsg, String shareId) {
		super();
		this.status = status;
		this.statusMsg = statusMsg;
		this.shareId = shareId;
	}

	public MergeStatus getStatus() {
		return status;
	}

	public void setStatus(MergeStatus status) {
		this.status = status;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getVersionUid() {
		return versionUid;
	}
}
