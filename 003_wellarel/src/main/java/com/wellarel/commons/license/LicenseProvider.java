package com.wellarel.commons.license;

import com.google.inject.Provider;

/**
 * Hands the application's License singleton to Guice.
 */
public class LicenseProvider implements Provider<License> {

    public License get() {
        // Delegates on every get, so Guice never builds a License of its own.
        return License.getInstance();
    }
}
