package com.wellarel.api.identity;

import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.api.webapi.SignatureConfig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * The configuration options required to interact with the API using Signature-based Authentication.
 */
public class IdentityAPISignatureConfig implements SignatureConfig {

	/**
	 * The name is a standard JCA Mac algorithm name, so it must match what the decoded key is used
	 * with.
	 */
	public static final String SIGNATURE_ALGORITHM = "HmacSHA256";
	public static final String SIGNATURE_PARAM = "signature";
	public static final String APP_ID_PARAM = "appId";

	private String appId;
	/**
	 * Null after the empty constructor until setKeyString or the two-argument constructor supplies
	 * one.
	 */
	private Key key;

	/**
	 * Construct an empty configuration to fill with config methods
	 */
	public IdentityAPISignatureConfig() {};

	/**
	 * Construct a configuration with the app ID and signature key.
	 *
	 * @param appId The ID of your app
	 * @param key The signature key for your app
	 */
	public IdentityAPISignatureConfig(String appId, Key key) {
		this.appId = appId;
		this.key = key;
	}

	@Override
	public Key getKey() {
		return this.key;
	}

	@Override
	public String getAlgorithm() {
		return SIGNATURE_ALGORITHM;
	}

	@Override
	public String getSignatureName() {
		return SIGNATURE_PARAM;
	}

	@Override
	public String getIdParameterName() {
		return APP_ID_PARAM;
	}

	@Override
	public String getIdParameterValue() {
		return this.appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Set the key by transforming a given key string into a Key.
	 * @param key String version of the key
	 * @throws InvalidKeyException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 */
	public void setKeyString(String key) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
		// Replaces any earlier key; if decoding throws, the previous key stays in place.
		this.key = KeyUtil.decode(key);
	}
}
