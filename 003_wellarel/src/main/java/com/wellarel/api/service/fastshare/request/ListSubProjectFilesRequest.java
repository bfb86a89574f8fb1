/*
 * Asks for the sub-project files under one FastShare file, named by file UID within a product and
 * feature. An optional share id can be sent along.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-sub-project-files" action.
 */
public class ListSubProjectFilesRequest extends AbstractClientRequest {

	private String fileUID;
	private String product;
	private String feature;
	/**
	 * This is the only optional value and may be null at construction. The file UID, product and
	 * feature are marked required.
	 */
	private String shareId;

	public ListSubProjectFilesRequest(String fileUID, String product, String feature, String shareId) {
		this.fileUID = fileUID;
		this.product = product;
		this.feature = feature;
		this.shareId = shareId;
	}

	@RequestObject.RequestParameter
	public String getFileUID() {
		return fileUID;
	}

	@RequestObject.RequestParameter
	public String getProduct() {
		return product;
	}

	@RequestObject.RequestParameter
	public String getFeature() {
		return feature;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getShareId() {
		return shareId;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "list-sub-project-files";
	}
}
