/*
 * Describes a request that uploads changes to a fastshare file under the "post-changes" action. It
 * carries the file UID, a size, a description, the product, the feature, the raw bytes and their
 * format, plus two optional values: whether an asynchronous merge is accepted and a parent share
 * id. The format can be set either by enum name (setFormat) or as a DataFormat value
 * (setFormatData). The getters marked as request parameters supply the fields that are sent.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

public class PostChangesRequest extends AbstractClientRequest {

	private String fileUID;
	private int size;
	private String description;
	private String product;
	private String feature;
	private byte[] data;
	private DataFormat format;
	private boolean acceptAsync;
	private String parentShareId;

	public PostChangesRequest() {
		super();
	}

	public PostChangesRequest(String fileUID, int size, String description, String product, String feature, byte[] data, DataFormat format) {
		// Convenience form that declines asynchronous handling (acceptAsync false). Like the
		// longer constructor, it leaves parentShareId null, so that value can only be set through
		// its setter.
		this(fileUID, size, description, product, feature, data, format, false);
	}

	public PostChangesRequest(String fileUID, int size, String description, String product, String feature, byte[] data, DataFormat format,
			boolean acceptAsync) {
		super();
		this.fileUID = fileUID;
		// The size is stored exactly as given and is never checked against data.length, so the
		// caller must keep the two consistent.
		this.size = size;
		this.description = description;
		this.product = product;
		this.feature = feature;
		// Keeps a reference to the caller's array rather than a copy, so later changes to that
		// array also change what this request carries.
		this.data = data;
		this.format = format;
		this.acceptAsync = acceptAsync;
	}

	@RequestObject.RequestParameter
	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	@RequestObject.RequestParameter
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@RequestObject.RequestParameter
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@RequestObject.RequestParameter
	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	@RequestObject.RequestParameter
	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	@RequestObject.RequestParameter
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@RequestObject.RequestParameter
	public String getFormat() {
		// Requires the format to be set; with a null format, name() throws a NullPointerException.
		return format.name();
	}

	public void setFormat(String format) {
		// Upper-cases the name before DataFormat.valueOf, so "abc" resolves to the constant "ABC".
		// An unknown name throws IllegalArgumentException.
		this.format = DataFormat.valueOf(format.toUpperCase());
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "post-changes";
	}

	public DataFormat getFormatData() {
		return format;
	}

	public void setFormatData(DataFormat format) {
		this.format = format;
	}

	/**
	 * Optional parameter; it keeps its default of false unless the eight-argument constructor or
	 * setAcceptAsync sets it.
	 */
	@RequestObject.RequestParameter(optional = true)
	public boolean isAcceptAsync() {
		return acceptAsync;
	}

	public void setAcceptAsync(boolean acceptAsync) {
		this.acceptAsync = acceptAsync;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getParentShareId() {
		return parentShareId;
	}

	public void setParentShareId(String parentShareId) {
		this.parentShareId = parentShareId;
	}
}
