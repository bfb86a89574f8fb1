/*
 * Reads the licensable-content reply with Simple XML and ignores unknown XML. The content entries
 * reuse the UserContentWrapper mapping from the content-wrapper package.
 */
package com.wellarel.api.content.licensableContent.xml;

import com.wellarel.api.content.contentWrapper.xml.UserContentWrapper;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetLicensableContentResponse {

    @Attribute(required = false)
    private String errMessage;

    /**
     * Entries appear as inline userContentWrapper children. The list may be null when none arrive.
     */
    @ElementList(inline = true, entry = "userContentWrapper", required = false)
    private List<UserContentWrapper> contents;

    public String getErrMessage() {
        return errMessage;
    }

    public List<UserContentWrapper> getContents() {
        return contents;
    }
}
