package com.wellarel.api.contentStore.request;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request definition for downloading FastDraw content.
 */
public class DownloadFastDrawContentRequest extends AbstractContentStoreRequest {

    /**
     * No-argument constructor for the request framework; id stays 0 and format stays BINARY until
     * set.
     */
    protected DownloadFastDrawContentRequest() {
    }

    /**
     * Creates a request intended to download FastDraw content.
     *
     * @param id     ID of the FastDraw content to download
     * @param format Format of the downloaded content
     */
    public DownloadFastDrawContentRequest(int id, DataFormat format) {
        this.id = id;
        this.format = format;
    }

    /**
     * Sent as a required parameter, so an unset id goes out as 0 rather than being left off.
     */
    private int id;

    /**
     * Returns the ID of the FastDraw content to download.
     *
     * @return int containing the content ID
     */
    @RequestObject.RequestParameter
    public int getId() {
        return id;
    }

    /**
     * Sets the ID of the FastDraw content to download.
     *
     * @param id int containing the ID to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Defaults to BINARY for requests built through the no-argument constructor; the two-argument
     * constructor overwrites it, even with null.
     */
    private DataFormat format = DataFormat.BINARY;

    /**
     * Returns the format of the downloaded content.
     *
     * @return <code>DataFormat</code> specifying the format of the downloaded content.
     */
    @RequestParameter
    public DataFormat getFormat() {
        return format;
    }

    /**
     * Sets the format of the downloaded content.
     *
     * @param format <code>DataFormat</code> containing the format to set
     */
    public void setFormat(DataFormat format) {
        this.format = format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequestParameter
    public String getAction() {
        // Fixed action value that selects the download operation on the content-store endpoint.
        return "download-fastdraw-content";
    }
}
