package com.wellarel.api.license.activation.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to check-key and get-upgrade-key: the key with its owner, or the server's error.
 */
@Root(strict = false)
public class CheckKeyResponse {

	/**
	 * Error sent for a key of an older product generation.
	 */
	public static final String OLD_KEY = "OLD_KEY";

	/**
	 * Every element is optional, so any getter may return null; test getError against OLD_KEY
	 * before using the key.
	 */
	@Element(required = false)
	private String key;

	@Element(required = false)
	private String error;

	@Element(required = false)
	private String userId;

	@Element(required = false)
	private String userEmail;

	public String getKey() {
		return key;
	}

	public String getError() {
		return error;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserEmail() {
		return userEmail;
	}
}
