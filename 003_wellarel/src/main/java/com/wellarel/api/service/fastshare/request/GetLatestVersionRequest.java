/*
 * Describes a request for the latest fastshare version of a file. It holds a file UID, a feature,
 * a data format and an optional share id, and its fixed action name is "get-latest-version". The
 * getters marked with RequestObject.RequestParameter supply the parameters; the share id is the
 * only one marked optional.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * The request class for getting the latest fastshare version from the server.
 */
public class GetLatestVersionRequest extends AbstractClientRequest {

	private String fileUID;
	private String feature;
	private DataFormat format;
	private String shareId;

	public GetLatestVersionRequest() {
		super();
	}

	public GetLatestVersionRequest(String fileUID, String feature, DataFormat format, String shareId) {
		super();
		this.fileUID = fileUID;
		this.feature = feature;
		this.format = format;
		this.shareId = shareId;
	}

	@RequestObject.RequestParameter
	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	@RequestObject.RequestParameter
	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	@RequestObject.RequestParameter
	public String getFormat() {
		// Sends the enum constant's name, so the format must be set before this is called, or
		// format.name() throws a NullPointerException.
		return format.name();
	}

	public void setFormat(String format) {
		// The name is upper-cased before DataFormat.valueOf, so "abc" is looked up as "ABC". A
		// name with no matching constant throws IllegalArgumentException, and a null string throws
		// NullPointerException.
		this.format = DataFormat.valueOf(format.toUpperCase());
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "get-latest-version";
	}

	public DataFormat getFormatData() {
		return format;
	}

	public void setFormatData(DataFormat format) {
		this.format = format;
	}

	/**
	 * Optional parameter, and the only field that the no-argument constructor and a null argument
	 * both leave null.
	 */
	@RequestObject.RequestParameter(optional = true)
	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
}
