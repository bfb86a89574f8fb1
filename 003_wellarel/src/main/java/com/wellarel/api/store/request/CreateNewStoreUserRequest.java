/*
 * Creates a store user from an e-mail address. First name, last name and password are marked
 * optional, so only the e-mail is required. It extends AbstractUserRequest rather than the client
 * request base that the FastShare and FastTrade requests use.
 */
package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "create-new-store-user" action.
 */
public class CreateNewStoreUserRequest extends AbstractUserRequest {

    /**
     * This is public so other code can refer to the action name without building a request;
     * getAction returns it.
     */
    public static final String CREATE_NEW_STORE_USER = "create-new-store-user";

    private String email;
    private String firstName;
    private String lastName;
    /**
     * Kept as the caller passed it. It is marked optional, so null is accepted.
     */
    private String password;

    public CreateNewStoreUserRequest(String email, String firstName, String lastName, String password) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
    }

    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getFirstName() {
        return firstName;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getLastName() {
        return lastName;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getPassword() {
        return password;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return CREATE_NEW_STORE_USER;
    }
}
