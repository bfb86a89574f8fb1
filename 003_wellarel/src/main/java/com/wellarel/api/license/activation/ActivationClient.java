/*
 * Sends the activation server's actions through one of two kinds of connector. statusCheck,
 * checkKey and activateSeat use the shared connector that the base class builds with a
 * LicenseAPISignatureConfig. refreshActivation, deactivateSeat and getUpgradeKey each build a new
 * connector per call, signed with the activation's own id and decoded secret. Every public call
 * first records the connector it uses in lastConnector, so getLastResponseTimestamp reads the
 * server time from whichever connector made the latest call.
 */
package com.wellarel.api.license.activation;

import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.license.LicenseAPISignatureConfig;
import com.wellarel.api.license.activation.request.ActivateSeatRequest;
import com.wellarel.api.license.activation.request.CheckKeyRequest;
import com.wellarel.api.license.activation.request.DeactivateSeatRequest;
import com.wellarel.api.license.activation.request.GetUpgradeKeyRequest;
import com.wellarel.api.license.activation.request.RefreshActivationRequest;
import com.wellarel.api.license.activation.request.StatusCheckRequest;
import com.wellarel.api.license.activation.xml.CheckKeyResponse;
import com.wellarel.api.license.activation.xml.SeatActivationResponse;
import com.wellarel.api.webapi.APIConnector;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.api.webapi.ServerConnector;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.dictionary.Sport;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;
import java.util.Locale;

/**
 * Client of the activation server. Key checks, activations and status checks are signed with the
 * application id and secret; calls about an existing activation are signed with that
 * activation's id and secret.
 */
public class ActivationClient extends AbstractAPIClient {

	/**
	 * Both the shared connector and every per-activation connector are opened on this endpoint and
	 * API version, so all six actions reach the same path.
	 */
	public static final String ACTIVATION_API_ENDPOINT = "/activation";

	public static final String API_VERSION = "1.0";

	/**
	 * Kept only to be handed back by getAppId and getKey.
	 */
	private final String appId;

	private final String key;

	/**
	 * Connector of the most recent call, for the server time.
	 */
	private APIConnector lastConnector;

	/**
	 * The fields are set after super returns, so the base constructor cannot see them; the two
	 * overrides below work only from their arguments.
	 */
	public ActivationClient(String url, String appId, String key) throws GeneralSecurityException {
		super(url, appId, key);
		this.appId = appId;
		this.key = key;
	}

	@Override
	protected SignatureConfig createSignatureConfig(String appId, Key key) {
		return new LicenseAPISignatureConfig(appId, key);
	}

	@Override
	protected void initConnectors() throws GeneralSecurityException {
		initConnectors(ACTIVATION_API_ENDPOINT, API_VERSION);
		// Points lastConnector at the shared connector once it exists. Until this runs,
		// lastConnector is null and getLastResponseTimestamp would fail.
		lastConnector = connector;
	}

	public String getAppId() {
		return appId;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Changes the base URL on the shared server object. activationConnector reads that URL at each
	 * call, so later per-activation connectors follow the change too.
	 */
	public void setUrl(String url) throws GeneralSecurityException {
		getServer().setBaseURL(url);
	}

	public Date getLastResponseTimestamp() {
		return lastConnector.getLastResponseDate();
	}

	/**
	 * The locale is sent in its toString form, for example Locale.US becomes "en_US"; a null
	 * locale throws before anything is sent. The reply comes back as a raw string rather than a
	 * parsed object.
	 */
	public String statusCheck(Locale locale) throws IOException {
		lastConnector = connector;
		return connector.get(new StatusCheckRequest(locale.toString()));
	}

	public CheckKeyResponse checkKey(String activationKey, Sport sport) throws IOException {
		lastConnector = connector;
		return connector.get(new CheckKeyRequest(activationKey, sport), CheckKeyResponse.class);
	}

	/**
	 * The arguments are passed to ActivateSeatRequest in the same order. Many of them are strings
	 * or ints, so swapping two of them still compiles.
	 */
	public SeatActivationResponse activateSeat(String activationKey, String userId, String password,
			String productVersion, Sport sport, String machineName, String machineId, String osName, String osVersion,
			int screenResolutionX, int screenResolutionY, int screenDpi, String secretKey, String locale)
			throws IOException {
		lastConnector = connector;
		return connector.post(new ActivateSeatRequest(activationKey, userId, password, productVersion, sport,
				machineName, machineId, osName, osVersion, screenResolutionX, screenResolutionY, screenDpi, secretKey,
				locale), SeatActivationResponse.class);
	}

	/**
	 * Unlike activateSeat, this does not use the shared connector. The request is signed with the
	 * activation's id and secret, and a secret that cannot be decoded surfaces as
	 * GeneralSecurityException.
	 */
	public SeatActivationResponse refreshActivation(String activationId, Sport sport, String machineId,
			String activationSecret, String machineName, String osName, String osVersion, int screenResolutionX,
			int screenResolutionY, int screenDpi, String productVersion, String locale) throws IOException,
			GeneralSecurityException {
		return activationConnector(activationId, activationSecret).post(new RefreshActivationRequest(activationId,
				sport, machineId, machineName, osName, osVersion, screenResolutionX, screenResolutionY, screenDpi,
				productVersion, locale), SeatActivationResponse.class);
	}

	/**
	 * Signed with the activation's own id and secret like refreshActivation; the server's answer
	 * is not returned.
	 */
	public void deactivateSeat(String activationId, Sport sport, String machineId, String activationSecret)
			throws IOException, GeneralSecurityException {
		activationConnector(activationId, activationSecret).post(new DeactivateSeatRequest(activationId, sport,
				machineId));
	}

	/**
	 * Signed with the old activation secret; the reply is parsed into the same type that checkKey
	 * returns.
	 */
	public CheckKeyResponse getUpgradeKey(String activationId, String oldActivationSecret, Sport sport)
			throws IOException {
		try {
			return activationConnector(activationId, oldActivationSecret).get(
					new GetUpgradeKeyRequest(activationId, sport), CheckKeyResponse.class);
		} catch (GeneralSecurityException e) {
			// Callers of this method only ever see IOException; a decoding failure is wrapped with
			// its message and cause kept.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * A connector to the activation endpoint signed with the activation's own id and secret.
	 */
	private APIConnector activationConnector(String activationId, String activationSecret)
			throws GeneralSecurityException {
		// A new ServerConnector is built on each call and never cached, so the per-activation
		// signature never replaces the shared connector's.
		ServerConnector server = new ServerConnector(getServer().getBaseURL(), new ActivationSignatureConfig(
				activationId, KeyUtil.decode(activationSecret)));
		// Stored before being returned, so a later getLastResponseTimestamp reads this connector's
		// response date.
		lastConnector = new APIConnector(server, ACTIVATION_API_ENDPOINT, API_VERSION);
		return lastConnector;
	}
}
