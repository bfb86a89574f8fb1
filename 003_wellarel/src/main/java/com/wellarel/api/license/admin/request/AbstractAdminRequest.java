package com.wellarel.api.license.admin.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Base of the licence admin requests; each names its server action.
 */
public abstract class AbstractAdminRequest implements RequestObject {

	protected AbstractAdminRequest() {
	}

	@RequestObject.RequestParameter
	public abstract String getAction();
}
