/*
 * Looks up localized license message text by key from one resource bundle, loaded once when the
 * class is initialized and shared by all callers; the constants below are keys into that bundle,
 * not the text itself.
 */
package com.wellarel.commons.license;

import java.util.ResourceBundle;

/**
 * This class provides translated language strings from the License resource bundle.
 */
public class LicenseStrings {

    public static final String LICENSE_BUNDLE = "com.wellarel.commons.license.License";
    /**
     * Resolved with the default locale at class load and cached, so a later Locale.setDefault does
     * not change the messages; a missing bundle makes the class's first use fail.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(LICENSE_BUNDLE);

    /**
     * Its text is used as a MessageFormat pattern, filled with the server name as the first
     * argument.
     */
    public static final String THE_LICENSING_SERVER_IS_UNREACHABLE = "the.licensing.server.0.is.unreachable";
    public static final String LICENSEMANAGER_NOT_CONFIGURED = "licensemanager.not.configured";
    public static final String INTERNAL_ERROR_OCCURRED_PLEASE_CONTACT_SUPPORT_2 = "internal.error.occurred.please.contact.support.2";
    public static final String INTERNAL_ERROR_DECODING_LICENSE = "internal.error.decoding.license";
    public static final String AN_ERROR_HAS_OCCURRED_0_PLEASE_CONTACT_SUPPORT = "an.error.has.occurred.0.please.contact.support";
    public static final String INTERNAL_ERROR_OCCURRED_CODE = "internal.error.occurred.please.contact.support.0";
    public static final String CONNECTION_WITH_THE_LICENSE_SERVER_FAILED = "connection.with.the.license.server.failed.please.contact.support.n.0";
    public static final String INVALID_ACTIVATION_CODE = "invalid.activation.code";
    public static final String CANT_FIND_UPGRADE_KEY = "cant.find.upgrade.key";
    public static final String INVALID_ACTIVATION_DATA = "invalid.activation.data";
    public static final String ACTIVATION_FAILED = "activation.failed";
    public static final String NO_ERROR_MESSAGE = "no.error.message";
    public static final String OLD_LICENSE_KEY = "old.license.key";
    public static final String INVALID_ACTIVATION_CODE_MESSAGE = "invalid.activation.code.0";

    /**
     * Get the resource bundle String for the given key.
     * 
     * @param key the key to lookup
     * @return the resource string
     */
    public static String getString(String key) {
        // Throws MissingResourceException when the key is absent rather than returning null.
        return resourceBundle.getString(key);
    }
}
