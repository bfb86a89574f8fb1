/*
 * Asks for renewal info either by user id or by e-mail and password. Each constructor fills one of
 * these two ways and leaves the other fields null, so all three parameters are marked optional.
 */
package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-user-renewal-info" action.
 */
public class GetUserRenewalInfoRequest extends AbstractUserRequest {

    public static final String GET_USER_RENEWAL_INFO = "get-user-renewal-info";

    private String userId;
    private String email;
    private String password;

    /**
     * Identifies the user by id alone; email and password stay null.
     */
    public GetUserRenewalInfoRequest(String userId) {
        this.userId = userId;
    }

    /**
     * Identifies the user by e-mail and password; userId stays null.
     */
    public GetUserRenewalInfoRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getEmail() {
        return email;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getPassword() {
        return password;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_USER_RENEWAL_INFO;
    }
}
