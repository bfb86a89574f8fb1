/*
 * Guice module that wires the FastScout application. It binds named constants for the app name,
 * version, splash image, level offset and document label, maps the stats launcher, document
 * manager and activation dialog client interfaces to their FastScout classes, binds the Sport
 * given at construction, and installs the FastDraw client bindings.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.documents.ScoutDocumentManager;
import com.wellarel.fastscout.fastdraw.FastDrawClientModule;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.stats.StatsLauncherFS;
import com.google.inject.name.Names;

public class FastScoutModule extends AppDefinition {
   
    /**
     * Supplied per instance so the same bindings serve each sport; it becomes the Sport binding.
     */
    private Sport sport;
    
    public FastScoutModule(Sport sport) {
        this.sport = sport;
    }
    
    @Override
    protected void configure() {
        bind(String.class).annotatedWith(Names.named("AppName")).toInstance("FastScout");
        bind(String.class).annotatedWith(Names.named("AppVersion")).toInstance("6.1.5.0");
        bind(String.class).annotatedWith(Names.named("SplashGraphic")).toInstance("fastscoutsplash.png");
        bind(Integer.class).annotatedWith(Names.named("LevelOffset")).toInstance(330);
        bind(Product.class).toInstance(Product.FASTSCOUT);
        bind(String.class).annotatedWith(Names.named("Document")).toInstance("Scout");
        // The text starts with <html>, so a Swing label showing it renders it as HTML.
        bind(String.class).annotatedWith(Names.named("NewDocumentHelp")).toInstance("<html><b>Scout:</b> This is your setup for each opponent. You will have a scout name, date, and team you are scouting.<br>Each Scout that you will work on will share the same group of topics.");
        bind(StatsLauncher.class).to(StatsLauncherFS.class);
        bind(DocumentManager.class).to(ScoutDocumentManager.class);
        bind(Sport.class).toInstance(sport);
        bind(IActivationDialogClient.class).to(ScoutActivationDialogClient.class);
        // Pulls in the FastDraw client's own bindings alongside these.
        install(new FastDrawClientModule());
        
    }

}
