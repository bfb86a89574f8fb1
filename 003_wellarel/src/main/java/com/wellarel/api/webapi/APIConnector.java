package com.wellarel.api.webapi;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * A simple connector that appends an endpoint path to the server's base URL and,
 * optionally, adds an API version request parameter.
 * <p/>
 */
public class APIConnector extends AbstractAPIConnector 
{

    /**
     * The HTTP method parameter name for the API version.
     */
    public static final String API_VERSION_PARAM = "apiVer";

    /**
     * Endpoint path appended to the base URL.
     */
    private String endpoint;

    /**
     * Optional HTTP method parameter for the API version.
     */
    private String apiVer;

    /**
     * Constructs a new APIConnector without an apiVer value.
     *
     * @param server             connector representing the server
     * @param endpoint           non-version specific URL path
     */
    public APIConnector(ServerConnector server, String endpoint) 
    {
        // With a null version, getRequestParameters adds no apiVer parameter.
        this(server, endpoint, null);
    }

    /**
     * Constructs a new APIConnector with an accompanying API version value.
     * If this value is set, it is added to the query parameters.
     *
     * @param server             connector representing the server
     * @param endpoint           non-version specific URL path
     * @param apiVer             API version, or null
     */
    public APIConnector(ServerConnector server, String endpoint, String apiVer) 
    {
    	super(server);
        this.endpoint = endpoint;
        this.apiVer = apiVer;
    }

    @Override
    protected StringBuilder composeBaseURL(RequestObject ro) throws APIException 
    {
        StringBuilder url = super.composeBaseURL(ro);

        // Adds the separator only when the endpoint lacks one, so "tx" and "/tx" give the same
        // path after the base URL. The endpoint must not be null.
        if (!endpoint.startsWith("/")) 
        {
            url.append("/");
        }
        url.append(endpoint);

        return url;
    }

    /**
     * {@inheritDoc}<p/>
     * If an API version is set, the returned list also
     * contains the API version parameter.
     *
     * @param ro  the request object containing request parameters
     * @return list of request parameters
     * @see com.wellarel.api.webapi.APIConnector#API_VERSION_PARAM
     */
    @Override
    protected List<BasicNameValuePair> getRequestParameters(RequestObject ro) 
    {
        // The version goes into the same list the superclass returned, after all parameters
        // collected from the request object.
        List<BasicNameValuePair> params = super.getRequestParameters(ro);
        if (apiVer != null) 
        {
            params.add(new BasicNameValuePair(API_VERSION_PARAM, apiVer));
        }
        return params;
    }

    /**
     * Returns the endpoint that will be appended
     * to the base URL to create a connection.
     *
     * @return endpoint string
     */
    public String getEndpoint() 
    {
        return endpoint;
    }

    /**
     * Sets the endpoint that will be appended to the base URL to create a connection.
     *
     * @param endpoint endpoint string
     */
    public void setEndpoint(String endpoint) 
    {
        // The endpoint is read on every composeBaseURL call, so a change applies to all later
        // requests made through this connector.
        this.endpoint = endpoint;
    }

    /**
     * Returns the API version.
     *
     * @return API version or null if not set
     */
    public String getApiVer() 
    {
        return apiVer;
    }
}
