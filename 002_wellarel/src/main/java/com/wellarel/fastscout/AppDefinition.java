/*
 * Names the keys an application's Guice module uses to bind its name, version, splash graphic,
 * document and new-document help.
 */
package com.wellarel.fastscout;

import com.google.inject.AbstractModule;

public abstract class AppDefinition extends AbstractModule {

    public static final String APP_NAME = "AppName";
    public static final String APP_VERSION = "AppVersion";
    public static final String SPLASH_GRAPHIC = "SplashGraphic";
    public static final String DOCUMENT = "Document";
    public static final String NEW_DOCUMENT_HELP = "NewDocumentHelp";

}
