package com.wellarel.api.license.activation.xml;

import com.wellarel.api.license.admin.xml.SeatActivation;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer to activate-seat and refresh-activation: the encoded license, or the error message and,
 * when all seats are taken, the account's activations.
 */
@Root(strict = false)
public class SeatActivationResponse {

	/**
	 * Each element is optional and is left null when absent; strict = false also lets unknown
	 * elements through without failing the parse.
	 */
	@Element(required = false)
	private String license;

	@Element(required = false)
	private String errorMsg;

	@Element(required = false)
	private String salesForceId;

	/**
	 * Null, not an empty list, when the answer holds no activations.
	 */
	@ElementList(required = false)
	private List<SeatActivation> activations;

	public String getLicense() {
		return license;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getSalesForceId() {
		return salesForceId;
	}

	public List<SeatActivation> getActivations() {
		return activations;
	}
}
