/*
 * Guice module that wires the application. It binds named strings for app name, version, splash
 * image and new-document help, plus the product, sport, stats launcher and activation client. It
 * builds the document-manager factory through assisted injection and installs the drawing client
 * module for the same sport. A provider method supplies the frame.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.fastscout.datamanagers.DocumentManagerFactory;
import com.wellarel.fastscout.documents.ScoutDocumentManager;
import com.wellarel.fastscout.fastdraw.FastDrawClientModule;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.stats.StatsLauncherFS;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryProvider;
import com.google.inject.name.Names;

import javax.swing.JFrame;

public class FastScoutModule extends AppDefinition {

	private Sport sport;

	public FastScoutModule(Sport sport) {
		this.sport = sport;
	}

	@Override
	protected void configure() {

		bind(String.class).annotatedWith(Names.named("AppName")).toInstance(Constants.FASTSCOUT);
		bind(String.class).annotatedWith(Names.named("AppVersion")).toInstance(Constants.FASTSCOUT_VERSION);
		bind(String.class).annotatedWith(Names.named("SplashGraphic")).toInstance("fastscoutsplash@2x.png");
		// Binds the named integer LevelOffset to 330 for injection points that request it.
		bind(Integer.class).annotatedWith(Names.named("LevelOffset")).toInstance(330);
		bind(Product.class).toInstance(Product.FASTSCOUT);
		bind(String.class).annotatedWith(Names.named("Document")).toInstance("Scout");
		bind(String.class).annotatedWith(Names.named("NewDocumentHelp"))
			.toInstance("<html><b>Scout:</b> This is your setup for each opponent. You will have a scout name, " +
				"date, and team you are scouting.<br>Each Scout that you will work on will share the same group of " +
				"topics.");

		bind(StatsLauncher.class).to(StatsLauncherFS.class);
		// FactoryProvider generates an implementation of the factory interface that constructs
		// ScoutDocumentManager instances, mixing factory arguments with injected ones.
		bind(DocumentManagerFactory.class)
			.toProvider(FactoryProvider.newFactory(DocumentManagerFactory.class, ScoutDocumentManager.class));
		bind(Sport.class).toInstance(sport);
		bind(IActivationDialogClient.class).to(ScoutActivationDialogClient.class);

		install(new FastDrawClientModule(sport));
	}

	/**
	 * Each injection of JFrame gets whatever ApplicationFrame.getInstance() returns at that
	 * moment.
	 */
	@Provides
	public JFrame getApplicationFrame() {
		return ApplicationFrame.getInstance();
	}
}
