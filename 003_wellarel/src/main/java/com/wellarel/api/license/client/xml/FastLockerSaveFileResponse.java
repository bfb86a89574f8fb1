package com.wellarel.api.license.client.xml;

import com.wellarel.commons.fastlocker.FastLockerFileInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to save-fastlocker-file: the server's record of the saved file.
 */
@Root(strict = false)
public class FastLockerSaveFileResponse {

	/**
	 * Read from the file element; null when the answer carries none.
	 */
	@Element(name = "file", required = false)
	private FastLockerFileInfo fastLockerFileInfo;

	public FastLockerFileInfo getFastLockerFileInfo() {
		return fastLockerFileInfo;
	}
}
