package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request definition for getting FastDraw content.
 */
public class GetFastDrawContentRequest extends AbstractContentStoreRequest {

    /**
     * No-argument constructor for the request framework; id is 0 and both optional fields are null
     * until set.
     */
    protected GetFastDrawContentRequest() {
    }

    /**
     * Creates a request intended to get FastDraw content.
     *
     * @param id           ID of the FastDraw content to get
     * @param stripMarkup  If set to true, the FastDraw content will be returned without markup
     * @param userId       ID of the requesting user
     */
    public GetFastDrawContentRequest(int id, Boolean stripMarkup, String userId) {
        this.id = id;
        this.stripMarkup = stripMarkup;
        this.userId = userId;
    }

    private int id;

    /**
     * Returns the ID of the FastDraw content to be returned.
     *
     * @return int containing the content ID
     */
    @RequestObject.RequestParameter
    public int getId() {
        return id;
    }

    /**
     * Sets the ID of the FastDraw content to be returned.
     *
     * @param id int containing the ID to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Kept as a nullable Boolean so that "not specified" stays distinct from false and the
     * optional parameter can be left off.
     */
    private Boolean stripMarkup;

    /**
     * If set to true, the FastDraw content will be returned without markup.
     *
     * @return True or false
     */
    @RequestObject.RequestParameter(optional = true)
    public Boolean getStripMarkup() {
        return stripMarkup;
    }

    /**
     * If set to true, the FastDraw content will be returned without markup.
     *
     * @param stripMarkup True or false
     */
    public void setStripMarkup(Boolean stripMarkup) {
        this.stripMarkup = stripMarkup;
    }

    /**
     * Gets the state of the strip markup flag.
     *
     * @return boolean indicating whether to strip markup, false if not specified
     */
    public boolean stripMarkup() {

        // Null is read as false, so callers get a primitive without a null check while the getter
        // still reports the unset state.
        return (stripMarkup == null) ? false : stripMarkup.booleanValue();
    }

    /**
     * Optional; null leaves the parameter off the request.
     */
    private String userId;

    /**
     * UserId can be passed in to stripMarkup.
     *
     * @return The string value of the userId
     */
    @RequestObject.RequestParameter(optional = true)
    public String getUserId() {
        return userId;
    }

    /**
     * UserId can be passed in to stripMarkup.
     *
     * @param userId The string value of userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        // Fixed action value that selects the single FastDraw content fetch on the content-store
        // endpoint.
        return "get-fastdraw-content";
    }
}
