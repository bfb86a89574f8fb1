package com.wellarel.api.webapi;

/**
 * The server base URL and the signature config shared by all endpoint connectors of one client.
 */
public class ServerConnector 
{
    /**
     * May be null; sending then fails with "No server URL".
     */
    private String baseURL;

    private SignatureConfig signatureConfig;

    public ServerConnector(String baseURL, SignatureConfig signatureConfig) 
    {
        this.baseURL = baseURL;
        this.signatureConfig = signatureConfig;
    }

    public String getBaseURL() 
    {
        return baseURL;
    }

    public void setBaseURL(String baseURL) 
    {
        this.baseURL = baseURL;
    }

    public SignatureConfig getSignatureConfig() 
    {
        return signatureConfig;
    }

    /**
     * One instance is shared by all connectors of a client, so a new config or URL applies to
     * their next request.
     */
    public void setSignatureConfig(SignatureConfig signatureConfig) 
    {
        this.signatureConfig = signatureConfig;
    }
}
