/*
 * Lists the FastShare files of one product and feature. Both values and the action name are marked
 * as required request parameters.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "list-fast-share-files" action.
 */
public class ListFastShareFilesRequest extends AbstractClientRequest {

	/**
	 * Together with feature this is sent with the listing action. Neither can be marked absent,
	 * because both getters are marked required.
	 */
	private String product;
	private String feature;

	public ListFastShareFilesRequest(String product, String feature) {
		this.product = product;
		this.feature = feature;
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
		return "list-fast-share-files";
	}
}
