package com.wellarel.api.service.fastshare.xml;

import java.util.List;

/**
 * The sub-project files of a master FastShare file; its entries are read as {@link FastShareFileEx}.
 */
public class ListSubProjectFilesResponse extends ListFastShareFilesResponse {

	public ListSubProjectFilesResponse() {
		super();
	}

	public ListSubProjectFilesResponse(List<FastShareFile> files) {
		super(files);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<FastShareFileEx> getFilesEx() {
		// The raw cast checks no element; an entry that is a plain FastShareFile fails with
		// ClassCastException only when read as FastShareFileEx.
		return (List) getFiles();
	}
}
