/*
 * Guice configuration for the FastFrontOffice product. It binds named strings and an integer,
 * binds the Product constant, and maps base fastscout types to their FFO subclasses. Sport is
 * resolved through a provider, and FastDrawClientModule's bindings are merged in.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.AppDefinition;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.SetupProfessionalWizard;
import com.wellarel.fastscout.Toolbar;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.fastdraw.FastDrawClientModule;
import com.wellarel.fastscout.stats.StatsLauncher;
import com.wellarel.fastscout.topics.NewTopicDialog;
import com.wellarel.frontoffice.documents.FFODocumentManager;
import com.wellarel.frontoffice.stats.StatsLauncherFFO;
import com.wellarel.frontoffice.topics.NewTopicDialogFFO;
import com.google.inject.Provider;
import com.google.inject.name.Names;

public class FastFrontOfficeModule extends AppDefinition
	{
	@Override
	protected void configure()
		{
		bind(String.class).annotatedWith(Names.named("AppName"))
			.toInstance("FastFrontOffice");
		bind(String.class).annotatedWith(Names.named("AppVersion"))
			.toInstance("PROTOTYPE");
		bind(String.class).annotatedWith(Names.named("SplashGraphic"))
			.toInstance("ffoSplash.png");
		bind(Integer.class).annotatedWith(Names.named("LevelOffset"))
			.toInstance(448);
		bind(Product.class)
			.toInstance(Product.FASTFRONTOFFICE);
		// "Project" is bound as the name of the document type that the help text below describes.
		bind(String.class).annotatedWith(Names.named("Document"))
			.toInstance("Project");
		// The leading <html> makes Swing components render this text as HTML, so the bold tag and
		// the line break take effect.
		bind(String.class).annotatedWith(Names.named("NewDocumentHelp"))
			.toInstance("<html>" +
				"<b>Project:</b> This is your setup for each group of players. You will have a project name, date, and the group of players you are following." +
				"<br>" +
				"Each Project that you will work on will share the same group of topics.");
		// Anyone asking the injector for a base type gets the FFO class instead; ToolbarFFO
		// receives the Injector through its @Inject constructor.
		bind(Toolbar.class).to(ToolbarFFO.class);
		bind(StatsLauncher.class).to(StatsLauncherFFO.class);
		bind(DocumentManager.class).to(FFODocumentManager.class);
		bind(NewTopicDialog.class).to(NewTopicDialogFFO.class);
		bind(SetupProfessionalWizard.class).to(SetupFFOWizard.class);
		// With no scope given, Guice calls this provider on every injection of Sport, so each one
		// reads Data.getSport() at that moment rather than at configuration time.
		bind(Sport.class)
			.toProvider(new Provider<Sport>() { @Override public Sport get() { return(Data.getSport()); } });
		// Adds FastDrawClientModule's bindings to the same injector.
		install(new FastDrawClientModule());
		}
	}
