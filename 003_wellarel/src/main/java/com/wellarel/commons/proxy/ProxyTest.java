package com.wellarel.commons.proxy;

/**
 * Start-up step that puts the stored proxy settings in force.
 */
public class ProxyTest {

    /**
     * Applies the stored proxy settings, if any, to this process before any connection is made. The
     * connection itself is tested from the activation dialog (License.testConnection), which
     * offers the proxy prompt when it fails.
     */
    public static void TestServerConnection() {
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        // Without a stored host the properties are left as they are, including any set at launch.
        if (proxy.getProxyHost().length() > 0) {
            proxy.applyProxySettings();
        }
    }
}
