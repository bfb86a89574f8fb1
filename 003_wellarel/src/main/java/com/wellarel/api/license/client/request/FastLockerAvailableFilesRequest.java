package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-available-fastlocker-files" action: the FastLocker files of the activation's account for one product and sport.
 */
public class FastLockerAvailableFilesRequest extends AbstractClientRequest {

	private String productName;
	private String sport;

	/**
	 * Both values are required parameters; one listing covers a single product and sport pair.
	 */
	public FastLockerAvailableFilesRequest(String productName, String sport) {
		this.productName = productName;
		this.sport = sport;
	}

	@RequestObject.RequestParameter
	public String getProductName() {
		return productName;
	}

	@RequestObject.RequestParameter
	public String getSport() {
		return sport;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "get-available-fastlocker-files";
	}
}
