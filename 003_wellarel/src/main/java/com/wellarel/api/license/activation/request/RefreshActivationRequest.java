/*
 * Carries what refresh-activation sends for an existing activation: its id, the sport, the machine
 * id, and a description of the machine, screen, product version and locale. Unlike
 * ActivateSeatRequest it holds no activation key, credentials or secret key.
 * ActivationClient.refreshActivation passes its arguments to the constructor in the same order.
 */
package com.wellarel.api.license.activation.request;

import com.wellarel.api.webapi.RequestObject;
import com.wellarel.commons.dictionary.Sport;

/**
 * Request for the "refresh-activation" action; signed with the secret of the activation.
 */
public class RefreshActivationRequest extends AbstractActivationRequest {

	private String activationId;
	private Sport sport;
	private String machineId;
	private String machineName;
	private String osName;
	private String osVersion;
	private int screenResolutionX;
	private int screenResolutionY;
	private int screenDpi;
	private String productVersion;
	private String locale;

	/**
	 * The order differs from ActivateSeatRequest: productVersion comes after screenDpi here
	 * instead of after the credentials. Code copied between the two constructors must be reordered
	 * to match.
	 */
	public RefreshActivationRequest(String activationId, Sport sport, String machineId, String machineName, String osName, String osVersion, int screenResolutionX, int screenResolutionY, int screenDpi, String productVersion, String locale) {
		this.activationId = activationId;
		this.sport = sport;
		this.machineId = machineId;
		this.machineName = machineName;
		this.osName = osName;
		this.osVersion = osVersion;
		this.screenResolutionX = screenResolutionX;
		this.screenResolutionY = screenResolutionY;
		this.screenDpi = screenDpi;
		this.productVersion = productVersion;
		this.locale = locale;
	}

	/**
	 * Required, as are sport, machineId, the three screen ints and productVersion. machineName,
	 * osName, osVersion and locale are optional.
	 */
	@RequestObject.RequestParameter
	public String getActivationId() {
		return activationId;
	}

	@RequestObject.RequestParameter
	public Sport getSport() {
		return sport;
	}

	@RequestObject.RequestParameter
	public String getMachineId() {
		return machineId;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getMachineName() {
		return machineName;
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
	 * Primitive ints cannot be absent, so a caller without real screen data must still pass a
	 * number.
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

	@RequestObject.RequestParameter
	public String getProductVersion() {
		return productVersion;
	}

	@RequestObject.RequestParameter(optional = true)
	public String getLocale() {
		return locale;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return "refresh-activation";
	}
}
