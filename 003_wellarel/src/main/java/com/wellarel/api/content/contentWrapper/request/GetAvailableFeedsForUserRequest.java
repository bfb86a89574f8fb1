/*
 * Asks which feeds a user can get, given the product, its level and the sport. All four values and
 * the action name come from getters marked RequestParameter, and none is flagged optional.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-available-feeds-for-user" action.
 */
public class GetAvailableFeedsForUserRequest extends AbstractContentRequest {

    public static final String GET_AVAILABLE_FEEDS_FOR_USER = "get-available-feeds-for-user";

    /**
     * All four are set once in the constructor and never change, since the class has no setters.
     */
    private String userId;
    private String product;
    private String productLevel;
    private String sport;

    public GetAvailableFeedsForUserRequest(String userId, String product, String productLevel, String sport) {
        this.userId = userId;
        this.product = product;
        this.productLevel = productLevel;
        this.sport = sport;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getProduct() {
        return product;
    }

    @RequestObject.RequestParameter
    public String getProductLevel() {
        return productLevel;
    }

    @RequestObject.RequestParameter
    public String getSport() {
        return sport;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_AVAILABLE_FEEDS_FOR_USER;
    }
}
