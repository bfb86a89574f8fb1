/*
 * Asks for a user's renewal info by user id, with accountSalesforceId as an optional second value.
 * Both are fixed at construction, and the action name comes from the public constant.
 */
package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-user-renewal-info-from-app" action.
 */
public class GetUserRenewalInfoFromAppRequest extends AbstractUserRequest {

    public static final String GET_USER_RENEWAL_INFO_FROM_APP = "get-user-renewal-info-from-app";

    private String userId;
    /**
     * Marked optional, unlike userId, so null is an accepted value here.
     */
    private String accountSalesforceId;

    public GetUserRenewalInfoFromAppRequest(String userId, String accountSalesforceId) {
        this.userId = userId;
        this.accountSalesforceId = accountSalesforceId;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getAccountSalesforceId() {
        return accountSalesforceId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_USER_RENEWAL_INFO_FROM_APP;
    }
}
