/*
 * Asks for the providers that match a piece of text. The text is carried next to the fixed action
 * name, each in a getter marked RequestParameter.
 */
package com.wellarel.api.content.contentProvider.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-content-providers-matching-text" action.
 */
public class GetContentProvidersMatchingTextRequest extends AbstractContentRequest {

    public static final String GET_CONTENT_PROVIDERS_MATCHING_TEXT = "get-content-providers-matching-text";

    /**
     * Stored as given, with no trimming or empty check.
     */
    private String textToMatch;

    public GetContentProvidersMatchingTextRequest(String textToMatch) {
        this.textToMatch = textToMatch;
    }

    @RequestObject.RequestParameter
    public String getTextToMatch() {
        return textToMatch;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_CONTENT_PROVIDERS_MATCHING_TEXT;
    }
}
