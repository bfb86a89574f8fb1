/*
 * Asks for the details of one FastShare file, named by its file UID within a product and feature.
 * All three values and the action name are marked as required request parameters.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-file-info" action.
 */
public class GetFileInfoRequest extends AbstractClientRequest {

	/**
	 * This identifies the file. Unlike in InitFastShareFileRequest, it is not optional here.
	 */
	private String fileUID;
	private String product;
	private String feature;

	public GetFileInfoRequest(String fileUID, String product, String feature) {
		this.fileUID = fileUID;
		this.product = product;
		this.feature = feature;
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

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "get-file-info";
	}
}
