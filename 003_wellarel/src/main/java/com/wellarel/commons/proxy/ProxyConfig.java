/*
 * Loads proxy host, port, user, password, domain and a trust-all flag from this package's user
 * preferences node into a new object, lets callers change them through setters, and writes them
 * back with save or wipes them with delete. The password is kept in clear in memory and passes
 * through a jasypt BasicTextEncryptor only on its way into and out of the preferences. None of
 * this reaches the running program until applyProxySettings copies the values into system
 * properties, so a caller must call it after save or delete to put a change in force.
 */
package com.wellarel.commons.proxy;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Proxy settings kept in the user's preferences, the password encrypted (jasypt, as the licence
 * file is kept).
 */
public class ProxyConfig implements IProxyInfo {

    /**
     * Each key names both the stored preference and the system property that applyProxySettings
     * sets.
     */
    private static final String HOST = "http.proxyHost";
    private static final String PORT = "http.proxyPort";
    private static final String USER = "http.proxyUser";
    private static final String PASSWORD = "http.proxyPassword";
    private static final String DOMAIN = "http.proxyDomain";
    private static final String TRUST_ALL = "trustAll";
    private static final String PASSWORD_KEY = "com.wellarel.commons.proxy.ProxyConfig";

    private final Preferences prefs = Preferences.userNodeForPackage(ProxyConfig.class);
    private final BasicTextEncryptor encryptor = new BasicTextEncryptor();

    private String proxyHost;
    private String proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyDomain;
    private boolean trustAll;

    private ProxyConfig() {
        proxyHost = prefs.get(HOST, "");
        proxyPort = prefs.get(PORT, "");
        proxyUser = prefs.get(USER, "");
        // The password must be set before the first decrypt, and save encrypts with the same one,
        // so stored values read back only under this same key.
        encryptor.setPassword(PASSWORD_KEY);
        proxyPassword = prefs.get(PASSWORD, "");
        try {
            proxyPassword = encryptor.decrypt(proxyPassword);
        } catch (EncryptionOperationNotPossibleException e) {
            // none stored, or stored plain before: kept as read, encrypted at the next save
        }
        proxyDomain = prefs.get(DOMAIN, "");
        trustAll = prefs.getBoolean(TRUST_ALL, false);
    }

    /**
     * @return the stored settings
     */
    public static IProxyInfo getProxyInfo() {
        // Each call reads the preferences again into a new object, so instances do not share
        // edits; one sees another's changes only after that one saves.
        return new ProxyConfig();
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public void setProxyDomain(String proxyDomain) {
        this.proxyDomain = proxyDomain;
    }

    public boolean getTrustAll() {
        return trustAll;
    }

    public void setTrustAll(boolean trustAll) {
        this.trustAll = trustAll;
    }

    /**
     * Every field must be non-null here, since Preferences.put rejects a null value. A failed
     * flush is only printed, so the caller gets no sign that nothing reached the backing store.
     */
    public void save() {
        prefs.put(HOST, proxyHost);
        prefs.put(PORT, proxyPort);
        prefs.put(USER, proxyUser);
        prefs.put(PASSWORD, encryptor.encrypt(proxyPassword));
        prefs.put(DOMAIN, proxyDomain);
        prefs.putBoolean(TRUST_ALL, trustAll);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            prefs.clear();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        // Empty strings rather than nulls keep save and applyProxySettings working after a delete.
        // The system properties stay set until applyProxySettings is called.
        proxyHost = proxyPort = proxyUser = proxyPassword = proxyDomain = "";
        trustAll = false;
    }

    public void applyProxySettings() {
        // An empty host switches the whole proxy off: with host "" and port "8080", the port
        // properties are still cleared. The same host and port go to both the http and the https
        // properties.
        boolean on = proxyHost.length() > 0;
        setProperty(HOST, on ? proxyHost : "");
        setProperty("https.proxyHost", on ? proxyHost : "");
        setProperty(PORT, on ? proxyPort : "");
        setProperty("https.proxyPort", on ? proxyPort : "");
        setProperty(USER, on ? proxyUser : "");
        setProperty(PASSWORD, on ? proxyPassword : "");
        setProperty(DOMAIN, on ? proxyDomain : "");
        // trustAll is only ever written as "true"; false clears the property instead of storing
        // "false".
        setProperty(TRUST_ALL, on && trustAll ? "true" : "");
    }

    private static void setProperty(String name, String value) {
        // An empty value clears the property instead of leaving it defined as an empty string.
        if (value.length() > 0) {
            System.setProperty(name, value);
        } else {
            System.clearProperty(name);
        }
    }
}
