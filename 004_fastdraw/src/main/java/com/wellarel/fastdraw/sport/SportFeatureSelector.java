/*
 * Maps a Sport value to one shared SportModule instance and, when one is found, builds a child of
 * the parent injector that installs that module together with SportBindings, which makes the
 * chosen module and sport themselves injectable. If no module matches, the parent injector is
 * returned unchanged.
 */
package com.wellarel.fastdraw.sport;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.sport.basketball.Basketball;
import com.wellarel.fastdraw.sport.football.Football;
import com.wellarel.fastdraw.sport.hockey.Hockey;
import com.wellarel.fastdraw.sport.lacrosse.Lacrosse;
import com.wellarel.fastdraw.sport.soccer.Soccer;
import com.wellarel.fastdraw.sport.volleyball.Volleyball;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * Module binding responsible for selecting the correct program component
 * depending on the chosen sport.
 * 
 */
public class SportFeatureSelector {

	public Injector getInjector(Injector parent, Sport sport) {

		SportModule mod = getModuleForSport(sport);
		return (mod == null) ? parent : parent.createChildInjector(new Module[] {mod,
				new SportBindings(mod, sport)});
	}
	
	/**
	 * One instance per sport, created once when the class loads and reused by every call, so any
	 * state a module holds is shared by all injectors built from it.
	 */
	private final static SportModule
	volleyball = new Volleyball(),
	basketball = new Basketball(),
	football = new Football(),
	soccer = new Soccer(),
	hockey = new Hockey(),
	lacrosse = new Lacrosse();
	
	public static SportModule getModuleForSport(Sport sport) {
		
		// A null sport makes this switch throw NullPointerException, and an unlisted constant
		// trips the assertion when assertions are enabled.
		switch (sport) {

		case VOLLEYBALL : return volleyball;
		case BASKETBALL : return basketball;
		case FOOTBALL : return football;
		case SOCCER : return soccer;
		case HOCKEY : return hockey;
		case LACROSSE : return lacrosse;
		default:
			assert false : "Unsupported sport!";
			return null;
		}
	}
	
	public static class SportBindings extends AbstractModule {

		private final SportModule mod;
		private final Sport sport;
		
		public SportBindings(SportModule mod, Sport sport) {
			this.mod = mod;
			this.sport = sport;
		}
		
		@Override
		protected void configure() {
			
			bind(SportModule.class).toInstance(mod);
			bind(Sport.class).toInstance(sport);
		}
	}
}
