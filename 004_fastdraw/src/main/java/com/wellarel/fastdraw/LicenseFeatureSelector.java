/*
 * Maps a license to the injection module for its product level and builds a Guice child injector
 * with that module from the given parent.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.google.inject.Injector;
import com.google.inject.Module;

public class LicenseFeatureSelector {
    public Injector getInjector(Injector parent, License license) {
        Module licenseModule = getModule(license);
        return parent.createChildInjector(licenseModule);
    }

    public static Module getModule(License license) {
        final Module licenseModule;
        // Only BASIC gets FastDrawBasicModule; every other product level falls to the default and
        // gets FastDrawProModule.
        switch (license.getProductLevel()) {
            case BASIC:
                licenseModule = new FastDrawBasicModule();
                break;
            default:
                licenseModule = new FastDrawProModule();
                break;
        }
        return licenseModule;
    }
}
