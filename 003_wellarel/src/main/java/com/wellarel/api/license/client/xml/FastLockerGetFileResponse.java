package com.wellarel.api.license.client.xml;

/**
 * Answer to get-fastlocker-file: the stored bytes, still compressed as they were saved.
 */
public class FastLockerGetFileResponse {

	private final byte[] data;

	/**
	 * The array is kept as given and getData hands out the same array.
	 */
	public FastLockerGetFileResponse(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
