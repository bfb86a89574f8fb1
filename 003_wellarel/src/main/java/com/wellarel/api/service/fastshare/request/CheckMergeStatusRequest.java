/*
 * Asks for the merge state of one share. The share id is sent with the action name that getAction
 * returns.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "check-merge-status" action.
 */
public class CheckMergeStatusRequest extends AbstractClientRequest {

	/**
	 * This is a required parameter and is passed on unchanged.
	 */
	private String shareId;

	public CheckMergeStatusRequest(String shareId) {
		this.shareId = shareId;
	}

	@RequestObject.RequestParameter
	public String getShareId() {
		return shareId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "check-merge-status";
	}
}
