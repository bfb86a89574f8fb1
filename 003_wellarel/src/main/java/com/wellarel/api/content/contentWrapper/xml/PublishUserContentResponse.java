/*
 * Reads a publish reply in which both the error message and the new content id are optional
 * attributes. Either getter can therefore return null.
 */
package com.wellarel.api.content.contentWrapper.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PublishUserContentResponse {

    @Attribute(required = false)
    private String errMessage;

    @Attribute(required = false)
    private String contentId;

    public String getErrMessage() {
        return errMessage;
    }

    public String getContentId() {
        return contentId;
    }
}
