package com.wellarel.commons.proxy;

/**
 * The user's proxy settings.
 */
public interface IProxyInfo {

    String getProxyHost();

    void setProxyHost(String host);

    /**
     * The port is kept as text and goes into the property unchanged.
     */
    String getProxyPort();

    void setProxyPort(String port);

    String getProxyUser();

    void setProxyUser(String user);

    String getProxyPassword();

    void setProxyPassword(String password);

    String getProxyDomain();

    void setProxyDomain(String domain);

    /**
     * Whether applyProxySettings sets the trustAll property; it is set only when a host is given.
     */
    boolean getTrustAll();

    void setTrustAll(boolean trustAll);

    /**
     * Stores the settings.
     */
    void save();

    /**
     * Removes the stored settings and clears these.
     */
    void delete();

    /**
     * Sets the system properties the HTTP connectors read (http.proxyHost, http.proxyPort,
     * http.proxyUser, http.proxyPassword, http.proxyDomain, trustAll); without a host they are
     * cleared.
     */
    void applyProxySettings();
}
