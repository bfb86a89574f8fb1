/*
 * Carries everything the activate-seat action sends: the key, optional account credentials, the
 * product and sport, and a description of the machine and its screen.
 * ActivationClient.activateSeat passes its arguments to the constructor in the same order. Which
 * values are optional is set per getter by the RequestParameter annotation.
 */
package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Sport;

/**
 * Request for the "activate-seat" action. The secret key is the new activation secret the server encodes the license with.
 */
public class ActivateSeatRequest extends AbstractActivationRequest {

	private String activationKey;
	private String userId;
	private String password;
	private String productVersion;
	private Sport sport;
	private String machineName;
	private String machineId;
	private String osName;
	private String osVersion;
	private int screenResolutionX;
	private int screenResolutionY;
	private int screenDpi;
	private String secretKey;
	private String locale;

	/**
	 * Parameters are positional, and several neighbours share a type: the three screen ints, and
	 * the many strings. A call with two of them swapped still compiles and sends wrong values.
	 */
	public ActivateSeatRequest(String activationKey, String userId, String password, String productVersion, Sport sport, String machineName, String machineId, String osName, String osVersion, int screenResolutionX, int screenResolutionY, int screenDpi, String secretKey, String locale) {
		this.activationKey = activationKey;
		this.userId = userId;
		this.password = password;
		this.productVersion = productVersion;
		this.sport = sport;
		this.machineName = machineName;
		this.machineId = machineId;
		this.osName = osName;
		this.osVersion = osVersion;
		this.screenResolutionX = screenResolutionX;
		this.screenResolutionY = screenResolutionY;
		this.screenDpi = screenDpi;
		this.secretKey = secretKey;
		this.locale = locale;
	}

	/**
	 * Required, as are productVersion, sport, machineId, the screen values and secretKey. userId,
	 * password, machineName, osName, osVersion and locale are optional.
	 */
	@RequestObject.RequestParameter
	public String getActivationKey() {
		return activationKey;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getPassword() {
		return password;
	}

	@RequestObject.RequestParameter
	public String getProductVersion() {
		return productVersion;
	}

	@RequestObject.RequestParameter
	public Sport getSport() {
		return sport;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getMachineName() {
		return machineName;
	}

	@RequestObject.RequestParameter
	public String getMachineId() {
		return machineId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getOsName() {
		return osName;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * As primitives the screen values can never be null or absent; a caller with no real value
	 * still has to pass some number.
	 */
	@RequestObject.RequestParameter
	public int getScreenResolutionX() {
		return screenResolutionX;
	}

	@RequestObject.RequestParameter
	public int getScreenResolutionY() {
		return screenResolutionY;
	}

	@RequestObject.RequestParameter
	public int getScreenDpi() {
		return screenDpi;
	}

	/**
	 * Required here. RefreshActivationRequest has no such field.
	 */
	@RequestObject.RequestParameter
	public String getSecretKey() {
		return secretKey;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getLocale() {
		return locale;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		// The action name is a literal here, not a public constant like the one in the identity
		// requests.
		return "activate-seat";
	}
}
