/*
 * Records one opt-in choice for a user and a category. It can be built from raw values, or from a
 * UserDetails and a CommunicationPreference whose fields the second constructor copies into the
 * first. contactId and forward are boxed and marked optional, so they may be null. optedIn is a
 * primitive and always holds true or false.
 */
package com.wellarel.api.identity.request;

import com.wellarel.api.identity.xml.CommunicationPreference;
import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "set-communication-preference" action.
 */
public class SetCommunicationPreferenceRequest extends AbstractUserRequest {

	public static final String SET_COMMUNICATION_PREFERENCE = "set-communication-preference";

	private String userId;
	private String category;
	private Integer contactId;
	private boolean optedIn;
	private Boolean forward;

	public SetCommunicationPreferenceRequest(String userId, String category, Integer contactId, boolean optedIn, Boolean forward) {
		this.userId = userId;
		this.category = category;
		this.contactId = contactId;
		this.optedIn = optedIn;
		this.forward = forward;
	}

	public SetCommunicationPreferenceRequest(UserDetails user, CommunicationPreference preference) {
		// Delegates to the main constructor. A null user or preference throws NullPointerException
		// here, because their getters are called at once.
		this(user.getUserId(), preference.getCategory(), preference.getContactId(), preference.isOptedIn(),
				preference.getForward());
	}

	@RequestObject.RequestParameter
	public String getUserId() {
		return userId;
	}

	@RequestObject.RequestParameter
	public String getCategory() {
		return category;
	}

	@RequestObject.RequestParameter(optional = true)
	public Integer getContactId() {
		return contactId;
	}

	@RequestObject.RequestParameter
	public boolean getOptedIn() {
		return optedIn;
	}

	@RequestObject.RequestParameter(optional = true)
	public Boolean getForward() {
		return forward;
	}

	@Override
	@RequestObject.RequestParameter
	public String getAction() {
		return SET_COMMUNICATION_PREFERENCE;
	}
}
