/*
 * Sets a new password for one store user, identified by user id. Both values are required and
 * fixed at construction, and the action name is the public constant.
 */
package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "modify-store-user-password" action.
 */
public class ModifyStoreUserPasswordRequest extends AbstractUserRequest {

    public static final String MODIFY_STORE_USER_PASSWORD = "modify-store-user-password";

    private String userId;
    /**
     * This is the new password exactly as the caller passed it.
     */
    private String password;

    public ModifyStoreUserPasswordRequest(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getPassword() {
        return password;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return MODIFY_STORE_USER_PASSWORD;
    }
}
