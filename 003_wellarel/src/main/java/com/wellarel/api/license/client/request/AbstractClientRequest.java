package com.wellarel.api.license.client.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Base of the requests a licensed client sends (FastShare, FastTrade, FastLocker, support).
 */
public abstract class AbstractClientRequest implements RequestObject {

	/**
	 * Java does not carry method annotations over to overrides, so each subclass repeats this one
	 * on its getAction.
	 */
	@RequestObject.RequestParameter
	public abstract String getAction();
}
