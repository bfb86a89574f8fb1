package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "status-check" action; answered with "SUCCESS" when the server is reachable and
 * the keys match.
 */
public class StatusCheckRequest extends AbstractActivationRequest {

	private String locale;

	/**
	 * Locale is the only value carried besides the action, and it may be null because its getter
	 * is optional.
	 */
	public StatusCheckRequest(String locale) {
		this.locale = locale;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getLocale() {
		return locale;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "status-check";
	}
}
