package com.wellarel.api.service.fastshare.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XML class {@link GetFileInfoResponse} represents the response of the get-file-info API method.
 */
@Root
public class GetFileInfoResponse {

	/**
	 * Not required, so a response with no file element parses and getFileInfo returns null.
	 */
	@Element(required = false, type = FastShareFileEx.class)
	private FastShareFile fileInfo;

	/**
	 * Instantiates a new gets the file info response.
	 */
	public GetFileInfoResponse() {
		super();
	}

	/**
	 * Instantiates a new gets the file info response.
	 * 
	 * @param fileInfo
	 *            the file info
	 */
	public GetFileInfoResponse(FastShareFile fileInfo) {
		super();
		this.fileInfo = fileInfo;
	}

	public FastShareFile getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FastShareFile fileInfo) {
		this.fileInfo = fileInfo;
	}

	public FastShareFileEx getFileInfoEx() {
		return (FastShareFileEx) fileInfo;
	}
}
