/*
 * Configures the volleyball sport module by handing the base SportModule the classes to build for
 * the court editor, court factory, palette, fast-add source and motion rules, and by returning
 * fixed per-sport settings. The court factory appears twice: as a class through
 * getCourtFactoryClass, and as the instance held by this module through getCourtFactory. Court
 * type names are parsed into the VolleyballCourt.Pitch enum.
 */
package com.wellarel.fastdraw.sport.volleyball;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourt;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtEditor;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtFactory;
import com.wellarel.fastdraw.stencil.RouteStencil;

public class Volleyball extends SportModule {

	/**
	 * One factory, created with the module and returned by every getCourtFactory call.
	 */
	private final VolleyballCourtFactory factory = new VolleyballCourtFactory();
		
	@Override
	protected Class<VolleyballCourtEditor> getCourtEditorClass() {
		return VolleyballCourtEditor.class;
	}

	@Override
	protected Class<? extends CourtFactory> getCourtFactoryClass() {
		return VolleyballCourtFactory.class;
	}

	@Override
	protected Class<? extends StencilPalette> getPaletteClass() {
		return VolleyballPalette.class;
	}

	@Override
	protected Class<? extends FastAddSource> getFastAddSourceClass() {
		return GenericFastAddSource.class;
	}

	@Override
	protected Class<? extends FastMotionRules> getFastMotionRulesClass() {
		return GenericFastMotionRules.class;
	}

	@Override
	public String defaultCategory() {
		return Project.PLAYS;
	}

	@Override
	public int getDefaultColumnCount() {
		return 2;
	}

	@Override
	public int getMinimumFramesPerPlay() {
		return 1;
	}

	@Override
	public Sport getSport() {
		return Sport.VOLLEYBALL;
	}

	@Override
	public boolean isCourtColorBackgroundUsed() {
		return true;
	}

	@Override
	public int getSeasonSplit() {
		return 1;
	}

	@Override
	public CourtFactory getCourtFactory() {
		return this.factory;
	}

	@Override
	public CourtType parseCourtType(String pitch) {
		return VolleyballCourt.Pitch.valueOf(pitch);
	}


	@Override
	public boolean isRouteTypeSupported(RouteStencil.RouteType type) {
		// Only cut and pass routes are accepted, so every other RouteType yields false.
		return type==RouteStencil.RouteType.CUT || type==RouteStencil.RouteType.PASS;
	}

	@Override
	public boolean isBallPossessionUsed() {
	    return false;
	}

    @Override
    public double getPositionShapeScale() {
        return 1.4;
    }

}
