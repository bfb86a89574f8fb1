package com.wellarel.fastdraw.trade;

import com.wellarel.api.content.ContentAPIClient;
import com.wellarel.api.identity.IdentityServerClient;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.LicenseManager;

import java.security.GeneralSecurityException;

/**
 * Makes the web-API clients for the server the program was started against (the licence
 * manager's server, set by the "server" argument).
 */
public class ApiClientFactory {
    private static final ApiClientFactory instance = new ApiClientFactory();

    private ApiClientFactory() {
    }

    public static ApiClientFactory getInstance() {
        return instance;
    }

    /**
     * @return the base url of the content server, without a trailing slash
     */
    public String getContentServer() {
        String server = LicenseManager.getInstance().getServerName();
        // Only one trailing "/" is removed, so a name ending in "//" keeps one slash.
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public ContentAPIClient getContentAPIClient() throws GeneralSecurityException {
        // A new client is built on every call, against the current server name and the FASTDRAW
        // product name.
        return new ContentAPIClient(getContentServer(), Product.FASTDRAW.name(), null);
    }

    public IdentityServerClient getIdentityServerClient() throws GeneralSecurityException {
        return new IdentityServerClient(getContentServer(), Product.FASTDRAW.name(), null);
    }
}
