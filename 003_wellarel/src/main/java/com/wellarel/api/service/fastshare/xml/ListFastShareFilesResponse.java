/*
 * Holds the list-fastshare-files response as a list of file entries read from XML.
 */
package com.wellarel.api.service.fastshare.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The XML class {@link ListFastShareFilesResponse} represents the list-fastshare-files response.
 */
public class ListFastShareFilesResponse {

	/**
	 * Each list element is deserialized as a FastShareFileEx, while the field is declared as a
	 * list of FastShareFile.
	 */
	@ElementList(type = FastShareFileEx.class)
	private List<FastShareFile> files;

	public ListFastShareFilesResponse() {
		super();
	}

	public ListFastShareFilesResponse(List<FastShareFile> files) {
		super();
		this.files = files;
	}

	public List<FastShareFile> getFiles() {
		return files;
	}

	public void setFiles(List<FastShareFile> files) {
		this.files = files;
	}
}
