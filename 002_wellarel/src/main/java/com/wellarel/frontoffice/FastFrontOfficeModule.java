/*
 * Configures the front-office build of the shared application by overriding Guice bindings from
 * AppDefinition. It supplies fixed constants: the product, its name and version, the splash image,
 * a level offset, and the wording used for documents. It also swaps in the front-office toolbar,
 * stats launcher, document manager and setup wizard. The sport is fixed to basketball, both for
 * direct injection and for the installed drawing module.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.AppDefinition;
import com.wellarel.fastscout.SetupProfessionalWizard;
import com.wellarel.fastscout.Toolbar;
import com.wellarel.fastscout.datamanagers.DocumentManagerFactory;
import com.wellarel.fastscout.fastdraw.FastDrawClientModule;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.frontoffice.documents.FFODocumentManager;
import com.wellarel.frontoffice.stats.StatsLauncherFFO;
import com.google.inject.Provider;
import com.google.inject.assistedinject.FactoryProvider;
import com.google.inject.name.Names;

/**
 * Guice module that specialises the shared application for the front-office product: names,
 * document wording and the concrete toolbar, stats, document and wizard classes. Its new-topic
 * dialog is picked by TopicLibraryDialog, so that it is made with the library as its owner.
 */
public class FastFrontOfficeModule extends AppDefinition
{
	protected void configure()
	{
		bind(String.class).annotatedWith(Names.named("AppName")).toInstance("FastFrontOffice");
        bind(String.class).annotatedWith(Names.named("AppVersion")).toInstance("PROTOTYPE");
		bind(String.class).annotatedWith(Names.named("SplashGraphic")).toInstance("ffoSplash.png");
		bind(Integer.class).annotatedWith(Names.named("LevelOffset")).toInstance(448);
		bind(Product.class).toInstance(Product.FASTFRONTOFFICE);
        bind(String.class).annotatedWith(Names.named("Document")).toInstance("Project");
        bind(String.class).annotatedWith(Names.named("NewDocumentHelp")).toInstance(
                "<html><b>Project:</b> This is your setup for each group of players. You will have a project name, date, " +
                        "and the group of players you are following.<br>" +
                        "Each Project that you will work on will share the same group of topics.");

		bind(Toolbar.class).to(ToolbarFFO.class);
		bind(StatsLauncher.class).to(StatsLauncherFFO.class);
		// Assisted inject builds the DocumentManagerFactory interface at runtime. Each call to a
		// factory method constructs an FFODocumentManager, passing the call's arguments to its
		// @Assisted constructor parameters.
		bind(DocumentManagerFactory.class).toProvider(FactoryProvider.newFactory(DocumentManagerFactory.class, FFODocumentManager.class));
        bind(SetupProfessionalWizard.class).to(SetupFFOWizard.class);

		// The provider returns the same constant on every get(). The value passed to
		// FastDrawClientModule below is written out separately, so both must be changed together
		// to keep the sport consistent.
		bind(Sport.class).toProvider(new Provider<Sport>()
		{
			@Override
			public Sport get()
			{
				return Sport.BASKETBALL;
			}
		});
		install(new FastDrawClientModule(Sport.BASKETBALL));
	}
}
