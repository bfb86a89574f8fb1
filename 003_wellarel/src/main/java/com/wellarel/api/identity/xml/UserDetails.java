/*
 * Holds one user's details as mapped to XML by the Simple XML framework, with strict = false so
 * unknown content is ignored on read: userId and the flags are attributes, names, dates and source
 * optional elements, and contacts and properties repeated inline "contact" and "property" entries.
 * getProperty reads a Property value by name, getPrimaryEmailAddress scans Email contacts, and
 * toString builds a label from the name fields, falling back to that email address.
 */
package com.wellarel.api.identity.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UserDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String USER_LOCALE_PROPERTY = "UserLocale";
	public static final String TIMEZONE_PROPERTY = "Timezone";

	@Attribute
	private String userId;

	@Element(required = false)
	private String firstName;

	@Element(required = false)
	private String lastName;

	@Element(required = false)
	private String displayName;

	@Element(required = false)
	private String requestedId;

	@Element(required = false)
	private Date createDate;

	@Element(required = false)
	private Date modifyDate;

	@Element(required = false)
	private String source;

	/**
	 * Defaults to true, so a document without this attribute yields an active user.
	 */
	@Attribute(required = false)
	private boolean isActive = true;

	@Attribute
	private boolean hasProfile;

	@ElementList(inline = true, entry = "contact", type = UserContactDetails.class, required = false)
	private List<UserContactDetails> contacts = new ArrayList<UserContactDetails>();

	@ElementMap(inline = true, entry = "property", key = "name", attribute = true, required = false)
	private Map<String, Property> properties = new HashMap<String, Property>();

	private UserDetails() {
	}

	private UserDetails(String userId) {
		this.userId = userId;
	}

	public UserDetails(String userId, String displayName, String firstName, String lastName, boolean isActive,
		boolean hasProfile, Date createDate, Date modifyDate, String source) {
		this.userId = userId;
		this.displayName = displayName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.isActive = isActive;
		this.hasProfile = hasProfile;
		this.createDate = createDate;
		this.modifyDate = modifyDate;
		this.source = source;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getRequestedId() {
		return requestedId;
	}

	public void setRequestedId(String requestedId) {
		this.requestedId = requestedId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean hasProfile() {
		return hasProfile;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public String getSource() {
		return source;
	}

	public List<UserContactDetails> getContacts() {
		return contacts;
	}

	public void setContacts(List<UserContactDetails> contacts) {
		this.contacts = contacts;
	}

	public Map<String, Property> getProperties() {
		return properties;
	}

	/**
	 * Returns null both when nothing is stored under the key and when the stored Property has a
	 * null value.
	 */
	public String getProperty(String key) {
		Property property = properties.get(key);
		return property == null ? null : property.getValue();
	}

	/**
	 * Takes the first Email contact's "email" property, replaces it only with a primary contact's
	 * and stops at the first primary; e.g. Email contacts [non-primary A, primary B, primary C]
	 * give B. The type match here is case-sensitive, unlike getContacts(String).
	 */
	public String getPrimaryEmailAddress() {
		String result = null;
		for (UserContactDetails contact : getContacts()) {
			if (contact.getType().equals("Email")) {
				if (contact.isPrimary() || result == null) {
					result = contact.getProperty("email");
					if (contact.isPrimary()) {
						break;
					}
				}
			}
		}
		// With assertions disabled, a user without any Email contact gets null here, which
		// toString can then return or embed.
		assert result != null : "User without a primary email address!";
		return result;
	}

	/**
	 * Matches the contact type ignoring case and returns null rather than an empty list when
	 * nothing matches, so callers must check for null.
	 */
	public List<UserContactDetails> getContacts(String filter) {
		List<UserContactDetails> result = new ArrayList<>();
		for (UserContactDetails contact : getContacts()) {
			if (contact.getType().equalsIgnoreCase(filter)) {
				result.add(contact);
			}
		}
		return result.size() > 0 ? result : null;
	}

	/**
	 * Prefers a non-empty displayName; otherwise "last, first" when both names exist, or the
	 * single name with the primary email in parentheses. For example firstName "Ann" and lastName
	 * "Lee" give "Lee, Ann".
	 */
	@Override
	public String toString() {
		String name = displayName;
		if (name == null || name.length() == 0) {
			if (lastName != null && firstName != null)
				name = String.format("%s, %s", lastName, firstName);
			else if (lastName != null)
				name = String.format("%s(%s)", lastName, getPrimaryEmailAddress());
			else if (firstName != null)
				name = String.format("%s (%s)", firstName, getPrimaryEmailAddress());
		}
		// Reached with a null or empty name when displayName is empty and both name fields are
		// null, leaving the primary email as the label.
		if (name == null || name.length() == 0) {
			name = getPrimaryEmailAddress();
		}
		return name;
	}

	/**
	 * A named property value; required and exposed are boxed so they can be absent from the XML,
	 * and their getters read a missing value as false.
	 */
	public static class Property implements Serializable {
		private static final long serialVersionUID = 1L;

		@Attribute
		private String key;

		@Attribute
		private String value;

		@Attribute(required = false)
		private String description;

		@Attribute(required = false)
		private Boolean required;

		@Attribute(required = false)
		private Boolean exposed;

		protected Property() {
		}

		public Property(String key, String value, String description, Boolean required, Boolean exposed) {
			this.key = key;
			this.value = value;
			this.description = description;
			this.required = required;
			this.exposed = exposed;
		}

		public String getDescription() {
			return description;
		}

		public boolean isExposed() {
			return exposed == null ? false : exposed;
		}

		public String getKey() {
			return key;
		}

		public boolean isRequired() {
			return required == null ? false : required;
		}

		public String getValue() {
			return value;
		}
	}
}
