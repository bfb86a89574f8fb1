package com.wellarel.api.identity.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Base of the identity, store and transaction requests; each names its server action.
 */
public abstract class AbstractUserRequest implements RequestObject {

	protected AbstractUserRequest() {
	}

	/**
	 * Each subclass annotates its override again, as the content requests do.
	 */
	@RequestObject.RequestParameter
	public abstract String getAction();
}
