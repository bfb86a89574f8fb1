package com.wellarel.api.webapi;

import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * Base of the signed API clients: holds the server, signs with the config made by
 * {@link #createSignatureConfig(String, Key)} and talks through {@link #connector}.
 */
public abstract class AbstractAPIClient 
{
    /**
     * Connector of the client's endpoint, made by initConnectors(String, String).
     */
    protected APIConnector connector;

    private final ServerConnector server;

    private final String appId;

    /**
     * @param server base URL of the server
     * @param appId  id the server knows the key by (application or activation id)
     * @param key    Base64 secret shared with the server, or null
     * @throws GeneralSecurityException if the key cannot be decoded
     */
    public AbstractAPIClient(String server, String appId, String key) throws GeneralSecurityException 
    {
        // Kept so that setKey can rebuild the config with the same id.
        this.appId = appId;
        // createSignatureConfig runs before the subclass constructor body, so it must not rely on
        // subclass fields. A null key gives unsigned requests.
        this.server = new ServerConnector(server, createSignatureConfig(appId, KeyUtil.decode(key)));
        // This runs after server is set, because the connectors share it. Subclass fields are
        // still unassigned at this point.
        initConnectors();
    }

    /**
     * Creates the signature config for the id and key.
     */
    protected abstract SignatureConfig createSignatureConfig(String appId, Key key);

    /**
     * Creates the connectors, usually by calling initConnectors(String, String).
     */
    protected abstract void initConnectors() throws GeneralSecurityException;

    protected void initConnectors(String endpoint, String apiVer) 
    {
        connector = new APIConnector(server, endpoint, apiVer);
    }

    /**
     * Replaces the secret the requests are signed with.
     *
     * @param key Base64 secret
     * @throws GeneralSecurityException if the key cannot be decoded
     */
    public void setKey(String key) throws GeneralSecurityException 
    {
        // Takes effect at once for every connector of this client, because they read the config
        // from the shared server.
        server.setSignatureConfig(createSignatureConfig(appId, KeyUtil.decode(key)));
    }

    public APIConnector getConnector() 
    {
        return connector;
    }

    public ServerConnector getServer() 
    {
        return server;
    }
}
