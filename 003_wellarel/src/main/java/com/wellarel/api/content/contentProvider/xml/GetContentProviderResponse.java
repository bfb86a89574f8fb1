/*
 * Holds the answer to a provider request: an optional errMessage attribute and any number of
 * contentProvider elements, each read into a ContentProvider. It has a private no-argument
 * constructor for the Simple framework to use when reading.
 */
package com.wellarel.api.content.contentProvider.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetContentProviderResponse {

    @Attribute(required = false)
    private String errMessage;

    /**
     * inline = true puts each contentProvider entry straight under the root with no wrapping
     * element. When none is present, the list can stay null.
     */
    @ElementList(inline = true, entry = "contentProvider", required = false)
    private List<ContentProvider> contentProviders;

    @SuppressWarnings("unused")
    private GetContentProviderResponse() {
    }

    public GetContentProviderResponse(String errMessage, List<ContentProvider> contentProviders) {
        this.errMessage = errMessage;
        this.contentProviders = contentProviders;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public List<ContentProvider> getContentProviders() {
        return contentProviders;
    }
}
