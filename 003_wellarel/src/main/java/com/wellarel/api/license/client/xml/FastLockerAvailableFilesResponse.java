/*
 * Reads the FastLocker file entries in an answer into a list, one entry for each "file" element
 * directly under the root.
 */
package com.wellarel.api.license.client.xml;

import com.wellarel.commons.fastlocker.FastLockerFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer to get-available-fastlocker-files.
 */
@Root(strict = false)
public class FastLockerAvailableFilesResponse {

	/**
	 * Inline means the entries have no wrapping element. Because required is false and the list
	 * starts empty, an answer with no file elements leaves an empty list, not null.
	 */
	@ElementList(inline = true, entry = "file", required = false)
	private List<FastLockerFileInfo> fastLockerFileInfos = new ArrayList<FastLockerFileInfo>();

	public List<FastLockerFileInfo> getFastLockerFileInfos() {
		return fastLockerFileInfos;
	}
}
