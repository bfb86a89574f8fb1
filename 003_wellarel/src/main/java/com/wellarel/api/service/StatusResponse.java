/*
 * Holds an outcome and an optional message, each mapped to an XML attribute.
 */
package com.wellarel.api.service;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class StatusResponse {

	@Attribute
	private Status status;

	@Attribute(required = false)
	private String message;

	/**
	 * The XML reader uses this no-argument constructor to create the object before it fills the
	 * fields.
	 */
	@SuppressWarnings("unused")
	private StatusResponse() {
	}

	public StatusResponse(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
