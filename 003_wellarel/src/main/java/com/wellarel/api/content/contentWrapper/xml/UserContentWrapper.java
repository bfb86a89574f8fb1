/*
 * Pairs a content item with the access a user has to it, as an XML element for Simple XML: the
 * item and the optional purchase details nest as child elements, while the user id and access
 * grant are attributes. DrillCollection keeps its drills as a list of these.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class UserContentWrapper {
    @Element
    ContentWrapper contentWrapper;

    @Attribute(required = false)
    String userId;

    /**
     * Required attribute holding a ContentDefines.ContentAccessGrant constant; a document without
     * it, or with a name that matches no constant, fails to read.
     */
    @Attribute
    ContentDefines.ContentAccessGrant accessType;

    @Element(required = false)
    ContentPurchaseInfo contentPurchaseInfo;

    public UserContentWrapper() {
    }

    public UserContentWrapper(ContentWrapper contentWrapper, String userId, ContentDefines.ContentAccessGrant accessType, ContentPurchaseInfo contentPurchaseInfo) {
        this.contentWrapper = contentWrapper;
        this.userId = userId;
        this.accessType = accessType;
        this.contentPurchaseInfo = contentPurchaseInfo;
    }

    public ContentWrapper getContentWrapper() {
        return contentWrapper;
    }

    public void setContentWrapper(ContentWrapper contentWrapper) {
        this.contentWrapper = contentWrapper;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ContentDefines.ContentAccessGrant getAccessType() {
        return accessType;
    }

    public void setAccessType(ContentDefines.ContentAccessGrant accessType) {
        this.accessType = accessType;
    }

    public ContentPurchaseInfo getContentPurchaseInfo() {
        return contentPurchaseInfo;
    }

    public void setContentPurchaseInfo(ContentPurchaseInfo contentPurchaseInfo) {
        this.contentPurchaseInfo = contentPurchaseInfo;
    }
}
