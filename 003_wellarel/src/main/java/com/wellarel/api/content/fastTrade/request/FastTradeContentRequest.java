/*
 * Request object for the fast-trade-content action: it carries a content id, content type, email
 * and user tracking id, each exposed through a getter tagged RequestObject.RequestParameter, and
 * it reports its action name through getAction.
 */
package com.wellarel.api.content.fastTrade.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

public class FastTradeContentRequest extends AbstractContentRequest {

    public final static String FAST_TRADE_CONTENT = "fast-trade-content";

    private String contentId;
    private String email;
    private String contentType;
    private String userTrackingId;

    /**
     * Takes userTrackingId first and email last, not in field order; all four are Strings, so a
     * swapped call compiles.
     */
    public FastTradeContentRequest(String userTrackingId, String contentId, String contentType, String email) {
        this.userTrackingId = userTrackingId;
        this.contentId = contentId;
        this.email = email;
        this.contentType = contentType;
    }

    /**
     * The no-argument form leaves every field null until the setters run.
     */
    public FastTradeContentRequest() {
    }

    @RequestObject.RequestParameter
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @RequestObject.RequestParameter
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @RequestObject.RequestParameter
    public String getUserTrackingId() {
        return userTrackingId;
    }

    public void setUserTrackingId(String userTrackingId) {
        this.userTrackingId = userTrackingId;
    }

    /**
     * Returns the fixed constant whatever the fields hold.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return FAST_TRADE_CONTENT;
    }
}
