package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;

public class FastDrawClientModule extends AbstractModule {

	/**
	 * The sport for which we're running.
	 */
	private final Sport sport;

	/**
	 * Initializes a new instance of the {@code FastDrawClientModule} class for the specified information.
	 *
	 * @param sport the sport whose module our client uses.
	 */
	public FastDrawClientModule(final Sport sport) {
		super();

		this.sport = sport;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	protected void configure() {
		bind(Project.class).toProvider(Project.getStaticProjectProvider());
		// Built lazily so the sport module is looked up only when first injected, then the same
		// instance is handed out on every later request.
		bind(SportModule.class).toProvider(new Provider<SportModule>() {
			private SportModule sportModule;

			@Override
			public SportModule get() {
				// Not synchronized, so two threads asking at once could each look the module up.
				if (this.sportModule == null) {
					this.sportModule = SportFeatureSelector.getModuleForSport(sport);
				}
				return this.sportModule;
			}
		});
	}

}
