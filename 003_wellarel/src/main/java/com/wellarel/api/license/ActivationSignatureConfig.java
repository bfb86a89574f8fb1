package com.wellarel.api.license;

import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.license.License;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Signs requests with HmacSHA256, identified by the "activationId" parameter.
 */
public class ActivationSignatureConfig implements SignatureConfig {

	public static final String SIGNATURE_ALGORITHM = "HmacSHA256";
	public static final String SIGNATURE_PARAM = "signature";
	public static final String APP_ID_PARAM = "activationId";

	private String activationId;
	private Key key;

	/**
	 * Loads id and secret from the configured license; if decoding the secret fails the error goes
	 * to the handler and the key stays null. Without a configured license both fields stay null.
	 */
	public ActivationSignatureConfig() {
		if (License.getInstance().isConfigured()) {
			setActivationId(License.getInstance().getActivationId());
			try {
				setKeyString(License.getInstance().getSecret());
			} catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
		}
	}

	/**
	 * Create a new signature config for the specified activation id and key.
	 * 
	 * @param activationId the id of the activation to issue the signature for
	 * @param key the key value to be used when signing the client request
	 */
	public ActivationSignatureConfig(String activationId, Key key) {
		this.activationId = activationId;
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
		return activationId;
	}

	public void setActivationId(String activationId) {
		this.activationId = activationId;
	}

	/**
	 * Replaces the key with the one decoded from the string; on failure the previous key is kept.
	 */
	public void setKeyString(String key) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
		this.key = KeyUtil.decode(key);
	}
}
