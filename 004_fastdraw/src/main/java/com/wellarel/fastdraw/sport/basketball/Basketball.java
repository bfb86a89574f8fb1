/*
 * Supplies the basketball settings to SportModule: the editor, court factory, palette, fast-add
 * source and motion-rule classes that its configure method binds, plus overrides of the base
 * defaults. Basketball asks for a court on every frame, hides positions, lays court pages out in
 * two columns, starts new projects with six frames and requires a season selection.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtFactory;

/**
 * Defines the basketball sport.
 * 
 */
public class Basketball extends SportModule {

	/**
	 * getCourtFactory returns this one instance, while injections of CourtFactory are bound to the
	 * class and get objects built by the injector.
	 */
	private BasketballCourtFactory factory = new BasketballCourtFactory();
	
	@Override
	protected Class<? extends CourtEditor> getCourtEditorClass() {
		return BasketballCourtEditor.class;
	}

	@Override
	protected Class<? extends CourtFactory> getCourtFactoryClass() {
		return BasketballCourtFactory.class;
	}

	@Override
	protected Class<? extends StencilPalette> getPaletteClass() {
		return BasketballPalette.class;
	}

	@Override
	protected Class<? extends FastAddSource> getFastAddSourceClass() {
		return BasketballFastAddSource.class;
	}
	
	@Override
	protected Class<? extends FastMotionRules> getFastMotionRulesClass() {
		return BasketballFastMotionRules.class;
	}

	@Override
	public String defaultCategory() {
		return Project.PLAYS;
	}

	@Override
	public boolean isCourtPerFrame() {
		return true;
	}
	
	@Override
	public boolean isPositionsUsed() {
		return false;
	}

	@Override
	public boolean isCourtColorBackgroundUsed() {
		return true;
	}
	
	@Override
	public int getDefaultColumnCount() {
		return 2;
	}
	
	@Override
	public int getMinimumFramesPerPlay() {
		return 6;
	}

	@Override
	public Sport getSport() {
		return Sport.BASKETBALL;
	}

	@Override
	public CourtFactory getCourtFactory() {
		return factory;
	}

	/**
	 * The string must match a BasketballCourt.League constant name exactly; valueOf throws
	 * IllegalArgumentException on any other text and NullPointerException on null.
	 */
	@Override
	public CourtType parseCourtType(String pitch) {
		return BasketballCourt.League.valueOf(pitch);
	}

	@Override
	public boolean isSeasonRequired() {
		return true;
	}
}
