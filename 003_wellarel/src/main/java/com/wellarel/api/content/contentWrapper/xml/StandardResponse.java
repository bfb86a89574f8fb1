/*
 * Reads replies that carry only an optional errMessage attribute. Any other content is ignored
 * because strict is false.
 */
package com.wellarel.api.content.contentWrapper.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class StandardResponse {

    @Attribute(required = false)
    private String errMessage;

    public String getErrMessage() {
        return errMessage;
    }
}
