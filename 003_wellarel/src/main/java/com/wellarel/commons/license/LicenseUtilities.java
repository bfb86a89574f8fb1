package com.wellarel.commons.license;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Facts about this machine sent with an activation, and the hardware id a license is bound to.
 */
public class LicenseUtilities {

    /**
     * Schemes below this one include the first network hardware address in the hardware id; from
     * it on the installation id appended by License tells machines apart instead.
     */
    private static final int INSTALLATION_ID_SCHEME = 3;

    public static String getOSName() {
        return System.getProperty("os.name");
    }

    public static String getOSVersion() {
        return System.getProperty("os.version");
    }

    public static int getScreenResolutionX() {
        // Headless, all screen facts are 0 instead of an AWT error.
        return GraphicsEnvironment.isHeadless() ? 0 : Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int getScreenResolutionY() {
        return GraphicsEnvironment.isHeadless() ? 0 : Toolkit.getDefaultToolkit().getScreenSize().height;
    }

    public static int getScreenDpi() {
        return GraphicsEnvironment.isHeadless() ? 0 : Toolkit.getDefaultToolkit().getScreenResolution();
    }

    public static String getComputerName() {
        try {
            // When the host lookup fails, the COMPUTERNAME and then the HOSTNAME environment
            // variable are used. If both are unset the result is null, which then appends as
            // "null" to the id.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            String name = System.getenv("COMPUTERNAME");
            return name != null ? name : System.getenv("HOSTNAME");
        }
    }

    /**
     * @param scheme the id scheme stored with the installation
     * @return hex SHA-1 of the computer name, the user name and, for older schemes, the first
     *         network hardware address
     */
    public static String determineHardwareUID(int scheme) {
        // The '|' keeps "ab"+"c" apart from "a"+"bc".
        StringBuilder id = new StringBuilder().append(getComputerName()).append('|').append(System.getProperty("user.name"));
        if (scheme < INSTALLATION_ID_SCHEME) {
            try {
                // The first non-loopback interface with an address wins, in the order the system
                // lists them.
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = ni.getHardwareAddress();
                    if (!ni.isLoopback() && address != null && address.length > 0) {
                        for (byte b : address) {
                            // Two hex digits per byte, e.g. 0x0a gives "0a"; a 6-byte address adds
                            // 12 characters.
                            id.append(String.format("%02x", b));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // no hardware address: the names alone make the id
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            // UTF-8 keeps the id the same under any default charset. SHA-1 gives 20 bytes, so 40
            // hex characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(id.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
