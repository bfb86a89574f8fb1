/*
 * Maps one contact of a user. contactId and type are required attributes. The three flags are
 * optional primitives, so a missing one reads as false, not null.
 */
package com.wellarel.api.identity.xml;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UserContactDetails {

	@Attribute
	private int contactId;

	@Attribute
	private String type;

	@Attribute(required = false)
	private boolean isPrimary;

	@Attribute(required = false)
	private boolean isPublic;

	@Attribute(required = false)
	private boolean isValidated;

	/**
	 * Each entry looks like `<property name="k">v</property>` directly under the root; the name
	 * attribute becomes the map key and the text becomes the value.
	 */
	@ElementMap(inline = true, entry = "property", key = "name", attribute = true, required = false)
	private Map<String, String> properties;

	public int getContactId() {
		return contactId;
	}

	public String getType() {
		return type;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Null-safe lookup: returns null both when no properties were sent and when the key is
	 * missing, so callers cannot tell those cases apart here.
	 */
	public String getProperty(String key) {
		return properties == null ? null : properties.get(key);
	}
}
