package com.wellarel.api.identity;

import com.wellarel.api.identity.request.AliasUserRequest;
import com.wellarel.api.identity.request.CreateUserContactRequest;
import com.wellarel.api.identity.request.CreateUserRequest;
import com.wellarel.api.identity.request.DisableUserRequest;
import com.wellarel.api.identity.request.FindUserRequest;
import com.wellarel.api.identity.request.FindUsersRequest;
import com.wellarel.api.identity.request.ListCommunicationPreferencesRequest;
import com.wellarel.api.identity.request.ListUserContactPropertiesRequest;
import com.wellarel.api.identity.request.ListUserContactPropertyDefinitions;
import com.wellarel.api.identity.request.ListUserContactsRequest;
import com.wellarel.api.identity.request.ListUserPropertiesRequest;
import com.wellarel.api.identity.request.ListUserPropertyDefinitions;
import com.wellarel.api.identity.request.ModifyUserContactRequest;
import com.wellarel.api.identity.request.ModifyUserPasswordRequest;
import com.wellarel.api.identity.request.ModifyUserRequest;
import com.wellarel.api.identity.request.RemoveUserContactPropertiesRequest;
import com.wellarel.api.identity.request.RemoveUserContactRequest;
import com.wellarel.api.identity.request.RemoveUserPropertiesRequest;
import com.wellarel.api.identity.request.SendPasswordResetMessageRequest;
import com.wellarel.api.identity.request.SetCommunicationPreferenceRequest;
import com.wellarel.api.identity.request.SetUserContactPropertiesRequest;
import com.wellarel.api.identity.request.SetUserPropertiesRequest;
import com.wellarel.api.identity.request.UserDetailsRequest;
import com.wellarel.api.identity.request.ValidateContactRequest;
import com.wellarel.api.identity.request.ValidateOptOutRequest;
import com.wellarel.api.identity.request.VerifyPasswordResetCodeRequest;
import com.wellarel.api.identity.xml.AliasUserResponse;
import com.wellarel.api.identity.xml.CommunicationPreference;
import com.wellarel.api.identity.xml.CreateUserContactResponse;
import com.wellarel.api.identity.xml.CreateUserResponse;
import com.wellarel.api.identity.xml.FindUserResponse;
import com.wellarel.api.identity.xml.FindUsersResponse;
import com.wellarel.api.identity.xml.ListCommunicationPreferencesResponse;
import com.wellarel.api.identity.xml.ListDefinitionsResponse;
import com.wellarel.api.identity.xml.UserContactDetails;
import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.identity.xml.ValidateContactResponse;
import com.wellarel.api.identity.xml.ValidateOptOutResponse;
import com.wellarel.api.identity.xml.VerifyPasswordResetResponse;
import com.wellarel.api.webapi.APIConnector;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.RequestObject;
import com.wellarel.api.webapi.SignatureConfig;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.List;
import java.util.Map;

import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Client for API interactions with the identity profile server.
 */
public class IdentityServerClient extends AbstractAPIClient {

    public static final Double API_VERSION = 1.11;

    public static final String PROFILE_API_ENDPOINT = "/profile";

    private BasicTextEncryptor passwordEncryptor;

    /**
     * Create a new client.
     *
     * @param server The server that will fulfill the API calls
     * @param appId The ID of the current application profile
     * @param key The symmetric key shared with the server that will be used for authentication
     * @throws GeneralSecurityException
     */
    public IdentityServerClient(String server, String appId, String key) throws GeneralSecurityException {
        super(server, appId, key);
        // A null key skips the encryptor, so any later password call before setKey fails inside
        // prepPassword.
        if (key != null) {
            this.initEncryptor(key);
        }
    }

    /**
     * Set the symmetric key that is used for authentication and for encrypting passwords.
     *
     * @param key symmetric key shared with the server
     * @throws GeneralSecurityException
     */
    @Override
    public void setKey(String key) throws GeneralSecurityException {
        // The superclass key is set first; if it throws, the encryptor keeps the old key and stays
        // matched to the old signature key.
        super.setKey(key);
        this.initEncryptor(key);
    }

    /**
     * Set the password encryptor with the new key.
     *
     * @param key The symmetric key provided by the server
     */
    private void initEncryptor(String key) {
        // A fresh encryptor is built because its password is set once; the same shared key both
        // signs requests and encrypts passwords.
        this.passwordEncryptor = new BasicTextEncryptor();
        this.passwordEncryptor.setPassword(key);
    }

    @Override
    protected SignatureConfig createSignatureConfig(String appId, Key key) {
        return new IdentityAPISignatureConfig(appId, key);
    }

    @Override
    protected void initConnectors() throws GeneralSecurityException {
        // The endpoint path and the version text, here "1.11", are passed on to set up the
        // connectors.
        this.initConnectors(IdentityServerClient.PROFILE_API_ENDPOINT, API_VERSION.toString());
    }

    /**
     * Check if the identity server is running
     *
     * @return true if the identity server is running, false otherwise
     * @throws IOException
     */
    public boolean statusCheck() throws IOException {
        // Uses its own connector on "/healthcheck" rather than the versioned profile connector.
        APIConnector connector = new APIConnector(this.getServer(), "/healthcheck");
        String result = connector.get(new RequestObject() {});
        // Any non-null body counts as running; whether a server failure throws or returns null is
        // up to APIConnector.
        return result != null;
    }

    /**
     * Combined get user information and get user details into the same method call
	 *
	 * @param username The case-insensitive identity of the user to find. Typically an email address
	 * @return UserDetails object containing the found users information
     * @throws IOException
     */
    public UserDetails findUserDetails(String username) throws IOException {
        FindUserResponse fur = this.findUser(username);
        // A null find response gives null here instead of an exception, unlike getUserIdForEmail.
        if (fur == null) return null;
        return this.getUserDetails(fur.getUserId());
    }

    /**
	 * Convenience method specific to finding users by email address.  If the user exists, the method will return
	 * the user's ID.  But, if the user is not found, this method will create one using the email address, and return
	 * the id of the new user.
	 *
	 * @param email The case-insensitive identity of the user to find. Typically an email address
	 * @return String guid of the user to be found/created
	 * @throws IOException
	 */
	public String getUserIdForEmail(String email) throws IOException {
		FindUserResponse fur = this.findUser(email);
		// A null response means the server could not be reached, while a null user id inside a
		// response means no such user.
		if (fur == null) {
			throw new IOException("Cannot access Identity Server");
		}
		// Lookup and creation are two separate calls, so another client could create the same
		// email in between.
		if (fur.getUserId() == null) {
			// user not found, create and return id
			CreateUserResponse cur = this.createUser(email, null, null, null, null);
			if (cur == null) {
				throw new IOException("Cannot access Identity Server");
			}
			return cur.getUserId();
		} else {
			return fur.getUserId();
		}
	}
	
	/**
	 * Find a give user based on the provided username. Username should be an email address because that is
	 * how the user is tracked.
	 *
	 * @param email The username of the user. Typically an email address
	 * @return The find response; its user id is null if the user was not found
	 * @throws IOException
	 */
	public FindUserResponse findUser(String email) throws IOException {
		FindUserRequest findUser = new FindUserRequest(email);
		return this.connector.get(findUser, FindUserResponse.class);
	}

    /**
     * Returns a list of matching UserDetails objects based on a query string
     *
     * @param usernameQuery The query to search for
     * @return A {@link FindUsersResponse} object listing the matching users
     * @throws IOException
     */
    public FindUsersResponse findUsers(String usernameQuery) throws IOException {
        FindUsersRequest findUsers = new FindUsersRequest(usernameQuery);
        return connector.get(findUsers, FindUsersResponse.class);
    }

	/**
	 * Returns the almost everything that the system knows about the specified user
	 *
	 * @param userId The guid associated with the specified user
	 * @return All or the user's information
	 */
	public UserDetails getUserDetails(String userId) throws IOException {
		UserDetailsRequest getDetails = new UserDetailsRequest(userId);
		return this.connector.get(getDetails, UserDetails.class);
	}

	/**
	 * Create a new user with the provided information.
	 *
	 * @param username The case-insensitive identity of the user to create. Typically an email address
	 * @param password The password of the new user. If not specified, the user will not be able to login using password authentication
	 * @param firstName The first name of the new user.
	 * @param lastName The last name of the new user.
	 * @param displayName The 'nick name' or what the new user should be called.
	 * @return The response object of the add user service
	 */
	public CreateUserResponse createUser(String username, String password, String firstName, String lastName,
			String displayName) throws IOException {
		return createUser(username, password, firstName, lastName, displayName, null);
	}

	/**
	 * @param username The case-insensitive identify of the user to create. Typically an email address
	 * @param password The password of the new user. If not specified the user will not be able to login using password authentication
	 * @param firstName First name of the new user
	 * @param lastName
	 * @param displayName
	 * @param source the source that this user came from
	 * @return new user's details
	 */
	public CreateUserResponse createUser(String username, String password, String firstName, String lastName,
			String displayName, String source) throws IOException {

		// Encryption happens before the request is built, so the request only ever holds the
		// prepared form.
		password = this.prepPassword(password);

		CreateUserRequest createUser = new CreateUserRequest(username, password, firstName, lastName, displayName,
				source);
		return this.connector.get(createUser, CreateUserResponse.class);
	}

	/**
	 * Prepare the password for sending. Encrypts the password unless it is already a salted hash.
	 *
	 * @param password - the password of the user
	 * @return encrypted password, or the given one if it is null or already salted
	 */
	private String prepPassword(String password) {
		// if the password is already salted then do not encrypt it
		if (password != null && !password.startsWith("$shiro")) {
			// Throws NullPointerException when the client was built with a null key and setKey has
			// not been called.
			password = this.passwordEncryptor.encrypt(password);
		}
		return password;
	}

	/** Modify the existing user based on the provided information.
	 * All parameters should be present (but can be null).  If a parameter is not null, it will be one of the
	 * fields modified.
	 *
	 * @param userId The guid of the user which will be modified
	 * @param password The password of the user. If null password will not be modified
	 * @param firstName First name of the user. If null firstName will not be modified
	 * @param lastName Last name of the user. If null lastName will not be modified
	 * @param displayName Display name of the user. If null displayName will not be modified
	 */
	public void modifyUser(String userId, String password, String firstName, String lastName, String displayName)
			throws IOException {
		// Only the non-null arguments below are set, so null means leave the field as it is on the
		// server.
		ModifyUserRequest modifyUser = new ModifyUserRequest(userId, null);
		if (password != null) {
			modifyUser.setPassword(this.prepPassword(password));
		}
		if (firstName != null) {
			modifyUser.setFirstName(firstName);
		}
		if (lastName != null) {
			modifyUser.setLastName(lastName);
		}
		if (displayName != null) {
			modifyUser.setDisplayName(displayName);
		}
		this.connector.send(modifyUser);
	}

	/**
	 * Change the password of the given user.
	 *
	 * @param userId The guid of the user whose password will be modified
	 * @param password The new password of the user.
	 */
	public void modifyUserPassword(String userId, String password) throws IOException {
		ModifyUserPasswordRequest modifyUserPassword = new ModifyUserPasswordRequest(userId, null);
		// Unlike modifyUser, null is not skipped here; a null password goes to the request as
		// null.
		modifyUserPassword.setPassword(this.prepPassword(password));
		this.connector.send(modifyUserPassword);
	}

	/**
	 * Disable a given the user. This keeps the user in the identity profile system, but makes it so that
	 * the user is unable to login.
	 *
	 * @param userId The guid of the user to be disabled
	 */
	public void disableUser(String userId) throws IOException {
		DisableUserRequest disableUser = new DisableUserRequest(userId);
		this.connector.send(disableUser);
	}

    /**
     * Set the properties for the given user. If a property already exists, it's value is modified to the new value.
     * The existing properties are unchanged.
     *
     * @param userId The guid of the user to create the property on.
     * @param properties Map of the properties to be modified or created
     */
    public void setUserProperties(String userId, Map<String, String> properties) throws IOException {
        SetUserPropertiesRequest setProperties = new SetUserPropertiesRequest(userId, properties);
        this.connector.send(setProperties);
    }

    /**
     * Remove specific properties from a given user.
     *
     * @param userId The guid of the user to remove properties from
     * @param properties The list of properties to be removed
     */
    public void removeUserProperties(String userId, List<String> properties) throws IOException {
        RemoveUserPropertiesRequest removeProperties = new RemoveUserPropertiesRequest(userId, properties);
        this.connector.send(removeProperties);
    }

	/**
	 * Create a contact for the specified user on the identity server based on the provided information.
	 * Type examples - email, phone, postalAddress
	 *
	 * @param userId the userId of the user to add a contact for
	 * @param contactType the category of the contact
	 * @param properties Map of the properties to be set on the new contact
	 * @param isPublic true when this contact is 'public' information
	 * @param isPrimary If true, this contact is the primary for the given type
	 * @return The response from the create contact request
	 */
	public CreateUserContactResponse createUserContact(String userId, String contactType,
			Map<String, String> properties, boolean isPublic, boolean isPrimary) throws IOException {
		CreateUserContactRequest createContact = new CreateUserContactRequest(userId, contactType, properties, isPublic,
				isPrimary);
		return this.connector.get(createContact, CreateUserContactResponse.class);
	}

	/**
	 * Change a contact information for a given user, on the identity server, based on the provided information.
	 * Type examples - email, phone, postalAddress
	 *
	 * @param userId the userId of the user who's contact is to be modified
	 * @param contactId indicates which contact is to be modified
	 * @param setProperties map of the properties to be modified
	 * @param isPublic true when this contact is 'public' information
	 * @param isPrimary if true, this contact is the primary for the given type
	 */
	public void modifyUserContact(String userId, int contactId, Map<String, String> setProperties, boolean isPublic,
			boolean isPrimary) throws IOException {
		ModifyUserContactRequest modifyContact = new ModifyUserContactRequest(userId, contactId);
		// All three values are always sent, so isPublic and isPrimary overwrite the stored flags
		// even when only properties should change.
		modifyContact.setProperties(setProperties);
		modifyContact.setPublic(isPublic);
		modifyContact.setPrimary(isPrimary);
		this.connector.send(modifyContact);
	}

	/**
	 * Remove the selected contact from the given user.
	 *
	 * @param userId the userId of the user who's contact is to be removed
	 * @param contactId the id of the specific contact to be removed
	 */
	public void removeUserContact(String userId, int contactId) throws IOException {
		RemoveUserContactRequest removeContact = new RemoveUserContactRequest(userId, contactId);
		this.connector.send(removeContact);
	}

    /**
     * Set the contact properties for the given user. If a property already exists, it's value is modified to the new value.
     * The existing properties are unchanged.
     *
     * @param userId The guid of the user to create the property on.
     * @param contactId The number of the contact to set the properties on
     * @param properties Map of the properties to be modified or created
     */
    public void setUserContactProperties(String userId, int contactId, Map<String, String> properties) throws IOException {
        SetUserContactPropertiesRequest setProperties = new SetUserContactPropertiesRequest(userId, contactId, properties);
        this.connector.send(setProperties);
    }

    /**
     * Remove specific properties from a given user contact.
     *
     * @param userId The guid of the user to remove properties from
     * @param contactId The contact's id to remove the properties from.
     * @param properties The list of properties to be removed
     */
    public void removeUserContactProperties(String userId, int contactId, List<String> properties) throws IOException {
        RemoveUserContactPropertiesRequest removeProperties = new RemoveUserContactPropertiesRequest(userId, contactId, properties);
        this.connector.send(removeProperties);
    }

	/**
	 * Returns all of the user's contact details
	 *
	 * @param userId userId of the user's contact details to be returned
	 * @param filterCategory Optional filter on the contact type
	 */
	public UserDetails listUserContacts(String userId, String filterCategory) throws IOException {
		ListUserContactsRequest listContact = new ListUserContactsRequest(userId, filterCategory);
		return this.connector.get(listContact, UserDetails.class);
	}

    /**
     * list the properties of the specified user
     *
     * @param userId ID of the user whose properties should be listed
     * @param filter an optional filter on the properties to show
     * @return the requested users details
     * @throws IOException
     */
    public UserDetails listUserProperties(String userId, String filter) throws IOException {
        ListUserPropertiesRequest listProperties = new ListUserPropertiesRequest(userId, filter);
        return this.connector.get(listProperties, UserDetails.class);
    }

    /**
     * List the properties of a specific contact within a user
     *
     * @param userId ID of the user the contact belongs to
     * @param contactId ID of the contact
     * @param filter an optional filter on the properties to show
     * @return the requested contact details
     * @throws IOException
     */
    public UserContactDetails listUserContactProperties(String userId, int contactId, String filter) throws IOException {
        ListUserContactPropertiesRequest listProperties = new ListUserContactPropertiesRequest(userId, contactId, filter);
        return this.connector.get(listProperties, UserContactDetails.class);
    }

	/**
	 * Perform an alias user request in a forced mode (i.e. where no user interaction to confirm alias is required).
	 * @param sourceUserId The source user to alias
	 * @param recipientUserId The destination user of the alias operation
	 * @param userIdentity The identity (typically an email address) of recipientUserId account
	 * @return the alias response
	 */
	public AliasUserResponse aliasUserForced(String sourceUserId, String recipientUserId, String userIdentity)
			throws IOException {
		AliasUserRequest aliasUser = new AliasUserRequest(sourceUserId, recipientUserId, userIdentity);
		// Forced mode: the three-argument request carries no confirmation code or session, so the
		// server does not wait for the user.
		return this.connector.post(aliasUser, AliasUserResponse.class);
	}

	/**
	 * Perform an alias user request in a user mode (i.e. where user interaction to confirm alias is required).
	 * @param sourceUserId The source user to alias
	 * @param recipientUserId The destination user of the alias operation
	 * @param userIdentity The identity (typically an email address) of recipientUserId account
	 * @return AliasUserResponse with appropriate confirmation code
	 */
	public AliasUserResponse aliasUserInitiate(String sourceUserId, String recipientUserId, String userIdentity)
			throws IOException {
		// Confirmation code and session id stay null here; the server returns them for
		// aliasUserConfirmation.
		AliasUserRequest aliasUser = new AliasUserRequest(sourceUserId, recipientUserId, null, null, userIdentity);
		return this.connector.post(aliasUser, AliasUserResponse.class);
	}

	/**
	 * Confirm an alias user request by providing a confirmation code and a sessionID.  This should only be called when
	 * requesting an alias operation with a method that generates a confirmation code.
	 * @param sourceUserId The source user to alias
	 * @param confirmationCode Confirmation code provide by aliasUserInitiate
	 * @param sessionId The session id provided by aliasUserInitiate
	 * @param email
	 * @return the alias response
	 */
	public AliasUserResponse aliasUserConfirmation(String sourceUserId, String confirmationCode, String sessionId,
			String email) throws IOException {
		// The recipient is null here; the server matches this call to the initiated alias through
		// the confirmation code and session id.
		AliasUserRequest aliasUser = new AliasUserRequest(sourceUserId, null, confirmationCode, sessionId, email);
		return this.connector.post(aliasUser, AliasUserResponse.class);
	}

	/**
	 * Mark an email contact for the given user as valid on the server.
	 * @param userId The id of the user whose email can be validated
	 * @param email The email address to add as a valid email contact
	 * @return the validation response
	 */
	public ValidateContactResponse validateContactAutoConfirm(String userId, String email) throws IOException {
		// The two-argument request has no validation code or template, which is the auto-confirm
		// form.
		ValidateContactRequest validateContact = new ValidateContactRequest(userId, email);
		return this.connector.get(validateContact, ValidateContactResponse.class);
	}

	/**
	 * Validate the given email.
	 *
	 * @param userId The user owning the email to validate
	 * @param email The email to validate
	 * @param validationCode the validation code
	 * @param messageTemplate the template of the message to send
	 */
	public ValidateContactResponse validateContact(String userId, String email, String validationCode, String messageTemplate)
			throws IOException {
		ValidateContactRequest validateContact = new ValidateContactRequest(userId, email, validationCode, messageTemplate);
		return this.connector.get(validateContact, ValidateContactResponse.class);
	}

	/**
	 * Confirm the validation of a contact that was previously started via the validateContact method.
	 *
	 * @param userId the id of the user owning the contact
	 * @param confirmationCode the validation code
	 * @param sessionId the session id of the validation
	 */
	public ValidateContactResponse validateContactConfirmation(String userId, String confirmationCode, String sessionId)
			throws IOException {
		// The three-argument request carries the code and session id returned by validateContact.
		ValidateContactRequest validateContact = new ValidateContactRequest(userId, confirmationCode, sessionId);
		return this.connector.get(validateContact, ValidateContactResponse.class);
	}

    /**
     * Get the list of all user properties definitions.
	 * 
	 * @return the response containing all property defintitions
     * @throws IOException
     */
    public ListDefinitionsResponse listUserPropertyDefinitions() throws IOException {
        ListUserPropertyDefinitions listRequest = new ListUserPropertyDefinitions();
        return this.connector.get(listRequest, ListDefinitionsResponse.class);
    }

    /**
     * Get the list of all user contact properties definitions.
	 * 
	 * @param contactType The contact type to filter on, may be null
     * @return the response containing all property defintitions
     * @throws IOException
     */
    public ListDefinitionsResponse listUserContactPropertyDefinitions(@Nullable final String contactType) throws IOException {
        // A null contact type asks for definitions across all contact types.
        ListUserContactPropertyDefinitions listRequest = new ListUserContactPropertyDefinitions(contactType);
        return this.connector.get(listRequest, ListDefinitionsResponse.class);
    }

	/**
	 * Tell the identity server to send an appropriate password reset message to the given destination.
	 * @param destination The location to send the message to, typically an email address
	 * @param template The url to direct the password reset to
	 */
	public void sendPasswordResetMessage(String destination, String template) throws IOException {
		SendPasswordResetMessageRequest sendRequest = new SendPasswordResetMessageRequest(destination, template);
		this.connector.send(sendRequest);
	}

	/**
	 * Check if a given password reset code is valid.
	 *
	 * @param code The password reset code
	 * @return the verification response
	 */
	public VerifyPasswordResetResponse verifyPasswordResetCode(String code) throws IOException {
		VerifyPasswordResetCodeRequest verifyRequest = new VerifyPasswordResetCodeRequest(code);
		return this.connector.get(verifyRequest, VerifyPasswordResetResponse.class);
	}

	/**
	 * Get the current user's communication preferences
	 *
	 * @param userId The identifier of the user to look up preferences for
	 * @return All of the user's communication preferences
	 */
	public ListCommunicationPreferencesResponse listCommunicationPreferences(String userId) throws IOException {
		ListCommunicationPreferencesRequest listRequest = new ListCommunicationPreferencesRequest(userId);
		return this.connector.get(listRequest, ListCommunicationPreferencesResponse.class);
	}

	/**
	 * Set the current user's communication preference.
	 *
	 * @param userId The identifier of the user to set the preference for
	 * @param category The category of the preference
	 * @param contactId The contact the preference applies to
	 * @param optedIn If the user opts-in
	 * @param forward the forward flag of the preference
	 */
	public ListCommunicationPreferencesResponse setCommunicationPreference(String userId, String category, Integer contactId,
			boolean optedIn, Boolean forward) throws IOException {
		SetCommunicationPreferenceRequest setRequest = new SetCommunicationPreferenceRequest(userId, category, contactId, optedIn, forward);
		// Sent as a POST, and the response lists the user's preferences after the change.
		return this.connector.post(setRequest, ListCommunicationPreferencesResponse.class);
	}

	/**
	 * Set the current user's communication preference.
	 *
	 * @param user the user object returned from a findUserDetails request.
	 * @param setPreference the preference object to be updated.
	 */
	public ListCommunicationPreferencesResponse setCommunicationPreference(UserDetails user,
			CommunicationPreference setPreference) throws IOException {
		// Builds the request from a user object and a preference object instead of separate
		// fields.
		SetCommunicationPreferenceRequest setRequest = new SetCommunicationPreferenceRequest(user, setPreference);
		return this.connector.post(setRequest, ListCommunicationPreferencesResponse.class);
	}

	/**
	 * Verify a provided opt out message
	 *
	 * @param messageId The unique identifier of the message with the unsubscribe link
	 * @param hash The hash that came with the message
	 * @return the validation response
	 */
	public ValidateOptOutResponse validateOptOut(String messageId, String hash) throws IOException {
		ValidateOptOutRequest request = new ValidateOptOutRequest(messageId, hash);
		return this.connector.get(request, ValidateOptOutResponse.class);
	}
}
