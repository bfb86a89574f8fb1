/*
 * Publish request for a diagram that a user has created. It adds the raw diagram bytes, a format
 * string and a size to the fields kept by the base publish request. The full constructor passes
 * the Diagram type to the base as a string, and getAction returns this request's fixed action
 * name.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.ContentDefines;
import com.wellarel.api.webapi.RequestObject;

public class PublishUserContentDiagramRequest
    extends PublishUserContentRequest
{
    public static final String PUBLISH_USER_CONTENT_DIAGRAM_REQUEST = "publish-user-content-diagram-request";
    byte[] data;

    public PublishUserContentDiagramRequest()
    {
    }

    public PublishUserContentDiagramRequest(String userId, String name, String description, byte[] data, String format, int size)
    {
        // Passes the Diagram enum's string form as the content type, so callers cannot choose
        // another type through this constructor.
        super(ContentDefines.ContentType.Diagram.toString(), userId, name, description);
        this.data = data;
        this.format = format;
        // size is taken as passed and is not computed from data.length, so the two can differ.
        this.size = size;
    }

    @RequestObject.RequestParameter
    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    private String format;

    @RequestObject.RequestParameter
    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    private int size;

    @RequestObject.RequestParameter
    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction()
    {
        return PUBLISH_USER_CONTENT_DIAGRAM_REQUEST;
    }
}
