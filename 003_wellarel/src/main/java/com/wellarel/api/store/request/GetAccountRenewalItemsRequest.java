/*
 * Asks for the renewal items of one account, identified by salesforceId. That id is the single
 * required value besides the action name.
 */
package com.wellarel.api.store.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-account-renewal-items" action.
 */
public class GetAccountRenewalItemsRequest extends AbstractUserRequest {

    /**
     * This is public so the action name can be shared, and getAction returns it.
     */
    public static final String GET_ACCOUNT_RENEWAL_ITEMS = "get-account-renewal-items";

    private String salesforceId;

    public GetAccountRenewalItemsRequest(String salesforceId) {
        this.salesforceId = salesforceId;
    }

    @RequestObject.RequestParameter
    public String getSalesforceId() {
        return salesforceId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_ACCOUNT_RENEWAL_ITEMS;
    }
}
