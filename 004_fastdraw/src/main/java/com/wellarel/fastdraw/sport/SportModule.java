package com.wellarel.fastdraw.sport;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryProvider;

import java.util.ResourceBundle;

/**
 * Removes the need to configure a Guice injector to bind the various elements
 * defining a sport as needed by the program.
 * 
 */
public abstract class SportModule extends AbstractModule {

	/**
	 * Shared bundle of sport-neutral terms; getTerm falls back to it when the sport's own bundle
	 * lacks a key.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
			"com.wellarel.fastdraw.sport.Sport");

	public static SportModule getCurrent() {
		
		return Commons.getInstance(SportModule.class);
	}
	
	/**
	 * Final so subclasses supply classes through the abstract getters and cannot skip any of these
	 * bindings.
	 */
	@Override
	protected final void configure() {

		createEditorBinding();

		bind(StencilPalette.class).to(getPaletteClass());
		bind(CourtFactory.class).to(getCourtFactoryClass());
		bind(FastAddSource.class).to(getFastAddSourceClass());
		// One FastMotionRules instance per injector; the other bindings create a new object per
		// injection.
		bind(FastMotionRules.class).to(getFastMotionRulesClass()).in(Singleton.class);
		
		//injects the static members of SeasonComboBox
		requestStaticInjection(SeasonComboBox.class);
	}
	
	/**
	 * Builds an assisted-inject factory so CourtEditorFactory calls construct the sport's
	 * CourtEditor class.
	 */
	private void createEditorBinding() {
		Provider<CourtEditorFactory> provider = FactoryProvider
				.newFactory(CourtEditorFactory.class, getCourtEditorClass());
		bind(CourtEditorFactory.class).toProvider(provider);
	}


	protected abstract Class<? extends CourtFactory> getCourtFactoryClass();

	protected abstract Class<? extends StencilPalette> getPaletteClass();
	
	protected abstract Class<? extends CourtEditor> getCourtEditorClass();

	protected abstract Class<? extends FastAddSource> getFastAddSourceClass();

	protected abstract Class<? extends FastMotionRules> getFastMotionRulesClass();

	public abstract CourtFactory getCourtFactory();

	public abstract CourtType parseCourtType(String courtType);
	
	public abstract String defaultCategory();

	public boolean isPositionsUsed() {
		return true;
	}

	public boolean isBuildingBlocksUsed() {
		return true;
	}
	
	public boolean isCategoryUsed() {
		return false;
	}
	
	/**
	 * If true, then the user will be prompted for a court on every new frame.
	 * If false, then the user will be prompted for a court once.
	 */
	public boolean isCourtPerFrame() {
		return false;
	}
	
	/**
	 * @return true if fast-build displays by default; false otherwise.
	 */
	public boolean isFastBuildUsed() {
		return true;
	}
	
	/**
	 * @return true if the user may pick a color for the court background; false otherwise.
	 */
	public boolean isCourtColorBackgroundUsed() {
		return true;
	}
	
	/**
	 * @return true if the stencil filter is reset when a new season/team is chosen;
	 * false if the filter will remain the same.
	 */
	public boolean isFilterChangedOnNewTeamSeries() {
		return true;
	}
	
	/**
	 * Returns the column count used by default on court pages.
	 * @return Default number of columns.
	 */
	public int getDefaultColumnCount() {
		return 1;
	}
	
	/**
	 * @return How many default slots to allocate for brand-new projects.
	 */
	public abstract int getMinimumFramesPerPlay();
	
	public abstract Sport getSport();
	
	public String getSeriesText() {
		return resourceBundle.getString("series");
	}
	
	/**
	 * @return Ball stencil text.
	 */
	public String getBallText() {
		return resourceBundle.getString("ball");
	}

	public boolean isRouteTypeSupported(RouteStencil.RouteType type) {
		return true;
	}
	
	/**
	 * @return true if season combobox must have a selected value, false otherwise.
	 */
	public boolean isSeasonRequired() {
		return false;
	}
	
	/**
	 * @return integer to separate default from non-default season entries by.
	 */
	public int getSeasonSplit() {
		return 7;
	}
	
	/**
	 * Loads the bundle named after the concrete class, so each sport needs a bundle with its fully
	 * qualified class name.
	 */
	protected ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(getClass().getName());
	}
	
	/**
	 * Lookup order is sport bundle, then shared bundle, then the key itself, so an unknown term is
	 * shown as its own key rather than failing.
	 */
	public String getTerm(String term) {
		if (getResourceBundle().containsKey(term)) {
			return getResourceBundle().getString(term);
		} else if (resourceBundle.containsKey(term)) {
			return resourceBundle.getString(term);
		}
		return term;
	}
	
	public boolean isBallPossessionUsed() {
		return true;
	}
	
	/**
	 * @return A value between 0.0 and 1.0. The returned value determines how much
	 * of a player shape's diameter is actually returned when asked for its size.
	 */
	public double getPositionShapeScale() {
		return 1.0;
	}
}
