/*
 * Checked licensing exception that carries a message for the end user, separate from the technical
 * message, plus an optional account id and support level. ActivationDialog shows
 * getCustomerMessage when a key check throws this exception.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.license.xml.SupportLevel;

public class LicenseException extends Exception {
	
	private String customerMessage;
	private String salesForceId;
	/**
	 * NONE unless the four-argument constructor sets it, and that constructor stores whatever
	 * value it is given.
	 */
	private SupportLevel supportLevel = SupportLevel.NONE;
	
	public LicenseException(String msg,String customerMessage) {
		super(msg);
		this.customerMessage = customerMessage;
	}

	public LicenseException(String msg,String customerMessage,Throwable cause) {
		super(msg,cause);
		this.customerMessage = customerMessage;
	}

	/**
	 * Unlike the other constructors, this one takes the account id first, then the technical and
	 * customer messages.
	 */
	public LicenseException(String salesForceId, String msg, String customerMessage, SupportLevel supportLevel) {
		super(msg);
		this.salesForceId = salesForceId;
		this.customerMessage = customerMessage;
		this.supportLevel = supportLevel;
	}
	
	public String getCustomerMessage() {
		return customerMessage;
	}

	public String getSalesForceId() {
		return salesForceId;
	}

	public SupportLevel getSupportLevel() {
		return supportLevel;
	}

}
