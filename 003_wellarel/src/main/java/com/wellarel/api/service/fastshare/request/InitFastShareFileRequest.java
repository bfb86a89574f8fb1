/*
 * Starts a FastShare file for a product and feature, with a project type and a description. The
 * file UID, parent file id and season are marked optional, and the rest are marked required. Every
 * value is fixed at construction, and no setters exist.
 */
package com.wellarel.api.service.fastshare.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "init-fast-share-file" action.
 */
public class InitFastShareFileRequest extends AbstractClientRequest {

	private String fileUID;
	private String product;
	private String feature;
	/**
	 * Unlike the format getters of the FastTrade requests, getType returns the enum itself, not
	 * its name().
	 */
	private FastShareFileEx.Type type;
	private String description;
	/**
	 * This is optional and matches the parentFileId attribute of FastShareFileEx.
	 */
	private String parentFileId;
	/**
	 * This is optional and matches the season attribute of FastShareFileEx.
	 */
	private String season;

	public InitFastShareFileRequest(String fileUID, String product, String feature, FastShareFileEx.Type type, String description, String parentFileId, String season) {
		this.fileUID = fileUID;
		this.product = product;
		this.feature = feature;
		this.type = type;
		this.description = description;
		this.parentFileId = parentFileId;
		this.season = season;
	}

	@RequestObject.RequestParameter(optional = true)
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

	@RequestObject.RequestParameter
	public FastShareFileEx.Type getType() {
		return type;
	}

	@RequestObject.RequestParameter
	public String getDescription() {
		return description;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getParentFileId() {
		return parentFileId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getSeason() {
		return season;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "init-fast-share-file";
	}
}
