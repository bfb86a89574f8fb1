/*
 * Maps a seat activation element with the Simple XML framework, ignoring unknown content; only the
 * string id is required.
 */
package com.wellarel.api.license.admin.xml;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SeatActivation {

	@Attribute
	private String id;

	@Attribute(required = false)
	private String machineId;

	@Attribute(required = false)
	private String secret;

	@Attribute(required = false)
	private String computerName;

	/**
	 * An absent lastLogin stays null, as do any absent string attributes.
	 */
	@Attribute(required = false)
	private Date lastLogin;

	public String getId() {
		return id;
	}

	public String getMachineId() {
		return machineId;
	}

	public String getSecret() {
		return secret;
	}

	public String getComputerName() {
		return computerName;
	}

	public Date getLastLogin() {
		return lastLogin;
	}
}
