/*
 * Names one FastLocker file to fetch by id, product name, sport and data format, each exposed with
 * the fixed action name through getters marked as request parameters.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-fastlocker-file" action; answered with the stored (compressed) bytes.
 */
public class FastLockerGetFileRequest extends AbstractClientRequest {

	private String fileId;
	private String productName;
	private String sport;
	private DataFormat format;

	/**
	 * None of the four parameters is flagged optional and none is checked, so a null fileId or
	 * format is stored as given.
	 */
	public FastLockerGetFileRequest(String fileId, String productName, String sport, DataFormat format) {
		this.fileId = fileId;
		this.productName = productName;
		this.sport = sport;
		this.format = format;
	}

	@RequestObject.RequestParameter
	public String getFileId() {
		return fileId;
	}

	@RequestObject.RequestParameter
	public String getProductName() {
		return productName;
	}

	@RequestObject.RequestParameter
	public String getSport() {
		return sport;
	}

	@RequestObject.RequestParameter
	public DataFormat getFormat() {
		return format;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "get-fastlocker-file";
	}
}
