package com.wellarel.api.license;

import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.api.webapi.SignatureConfig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Signs requests with HmacSHA256, identified by the "appId" parameter; the no-arg form needs
 * setAppId and setKeyString before use.
 */
public class LicenseAPISignatureConfig implements SignatureConfig {

	public static final String SIGNATURE_ALGORITHM = "HmacSHA256";
	public static final String SIGNATURE_PARAM = "signature";
	public static final String APP_ID_PARAM = "appId";

	private String appId;
	private Key key;

	public LicenseAPISignatureConfig() {
	}

	/**
	 * Create a new signature config for the specified application id and key.
	 * 
	 * @param appId the id of the application to issue the signature for
	 * @param key the key value to be used when signing the client request
	 */
	public LicenseAPISignatureConfig(String appId, Key key) {
		this.appId = appId;
		this.key = key;
	}

	public Key getKey() {
		return key;
	}

	public String getAlgorithm() {
		return SIGNATURE_ALGORITHM;
	}

	public String getSignatureName() {
		return SIGNATURE_PARAM;
	}

	public String getIdParameterName() {
		return APP_ID_PARAM;
	}

	public String getIdParameterValue() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Replaces the key with the one decoded from the string; a failed decode leaves the previous
	 * key in place.
	 */
	public void setKeyString(String key) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
		this.key = KeyUtil.decode(key);
	}
}
