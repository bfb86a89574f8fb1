/*
 * Asks the service to send a welcome message of the given type to one user. The user id, the type
 * and the fixed action name come from getters marked RequestParameter.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "send-welcome-message" action.
 */
public class SendWelcomeMessageRequest extends AbstractContentRequest {

    public static final String SEND_WELCOME_MESSAGE = "send-welcome-message";

    private String userId;
    /**
     * Stored as given; which message types are accepted is not checked here.
     */
    private String welcomeMessageType;

    public SendWelcomeMessageRequest(String userId, String welcomeMessageType) {
        this.userId = userId;
        this.welcomeMessageType = welcomeMessageType;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getWelcomeMessageType() {
        return welcomeMessageType;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return SEND_WELCOME_MESSAGE;
    }
}
