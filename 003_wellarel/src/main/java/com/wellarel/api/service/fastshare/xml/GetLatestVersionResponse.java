/*
 * Plain holder filled through setters. The file UID, payload format and bytes are null until set,
 * and setData keeps the array as given without copying it.
 */
package com.wellarel.api.service.fastshare.xml;

import com.wellarel.api.service.DataFormat;

/**
 * Built by the client from the downloaded bytes.
 */
public class GetLatestVersionResponse {

	private String fileUID;
	private DataFormat format;
	private byte[] data;

	public String getFileUID() {
		return fileUID;
	}

	public void setFileUID(String fileUID) {
		this.fileUID = fileUID;
	}

	public DataFormat getFormat() {
		return format;
	}

	public void setFormat(DataFormat format) {
		this.format = format;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
