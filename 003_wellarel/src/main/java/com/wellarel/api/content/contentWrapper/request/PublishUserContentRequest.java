/*
 * Holds the four values shared by the publish requests. contentType, userId and name are plain
 * parameters, and description is marked optional = true. getAction stays abstract, so each
 * subclass must name its own action and add its payload getters.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Publishes user content of a given type; subclasses add the payload and name the action.
 */
public abstract class PublishUserContentRequest extends AbstractContentRequest {

    private String contentType;
    private String userId;
    private String name;
    private String description;

    /**
     * The fields are private and have no setters, so a subclass using this constructor gets null
     * from all four getters.
     */
    protected PublishUserContentRequest() {
    }

    protected PublishUserContentRequest(String contentType, String userId, String name, String description) {
        this.contentType = contentType;
        this.userId = userId;
        this.name = name;
        this.description = description;
    }

    @RequestObject.RequestParameter
    public String getContentType() {
        return contentType;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getName() {
        return name;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getDescription() {
        return description;
    }
}
