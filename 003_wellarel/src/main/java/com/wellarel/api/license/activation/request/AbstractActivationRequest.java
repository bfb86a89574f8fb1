package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Base of the requests sent to the activation server.
 */
public abstract class AbstractActivationRequest implements RequestObject {

	/**
	 * Every activation request sends its action as a required parameter.
	 */
	@RequestObject.RequestParameter
	public abstract String getAction();
}
