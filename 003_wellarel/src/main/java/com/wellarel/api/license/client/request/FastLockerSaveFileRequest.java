/*
 * Carries one FastLocker upload: file name, optional id, the data bytes, optional description and
 * history note, product name, sport and data format, each exposed with the fixed action name
 * through getters marked as request parameters.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "save-fastlocker-file" action, carrying the compressed file.
 */
public class FastLockerSaveFileRequest extends AbstractClientRequest {

	private String fileName;
	/**
	 * fileId is one of three parameters flagged optional, together with the description and the
	 * history note.
	 */
	private String fileId;
	private byte[] data;
	private String fileDescription;
	private String historyNote;
	private String productName;
	private String sport;
	private DataFormat format;

	public FastLockerSaveFileRequest(String fileName, String fileId, byte[] data, String fileDescription, String historyNote, String productName, String sport, DataFormat format) {
		this.fileName = fileName;
		this.fileId = fileId;
		// The byte array is kept by reference and returned as is, so writing to it after
		// construction changes what getData returns.
		this.data = data;
		this.fileDescription = fileDescription;
		this.historyNote = historyNote;
		this.productName = productName;
		this.sport = sport;
		this.format = format;
	}

	@RequestObject.RequestParameter
	public String getFileName() {
		return fileName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFileId() {
		return fileId;
	}

	@RequestObject.RequestParameter
	public byte[] getData() {
		return data;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getFileDescription() {
		return fileDescription;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getHistoryNote() {
		return historyNote;
	}

	@RequestObject.RequestParameter
	public String getProductName() {
		return productName;
	}

	@RequestObject.RequestParameter
	public String getSport() {
		return sport;
	}

	@RequestObject.RequestParameter
	public DataFormat getFormat() {
		return format;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "save-fastlocker-file";
	}
}
