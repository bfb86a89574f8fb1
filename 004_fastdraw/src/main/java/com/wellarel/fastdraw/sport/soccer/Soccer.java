/*
 * Registers soccer with the sport framework by naming the field editor, field factory, palette,
 * fast-add and motion-rule classes the framework uses, plus a few fixed behaviour flags. Court
 * types are resolved from their stored names through the SoccerField.Pitch enum.
 */
package com.wellarel.fastdraw.sport.soccer;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.soccer.court.SoccerField;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldEditor;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldFactory;

public class Soccer extends SportModule {
	
    /**
     * One factory per module instance, so getCourtFactory returns the same object on every call;
     * getCourtFactoryClass reports the class separately.
     */
    private final SoccerFieldFactory factory = new SoccerFieldFactory();

	@Override
	protected Class<? extends CourtEditor> getCourtEditorClass() {
		return SoccerFieldEditor.class;
	}

	@Override
	protected Class<? extends CourtFactory> getCourtFactoryClass() {
		return SoccerFieldFactory.class;
	}

	@Override
	protected Class<? extends StencilPalette> getPaletteClass() {
		return SoccerPalette.class;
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
	public boolean isFilterChangedOnNewTeamSeries() {
		return false;
	}

	@Override
	public int getMinimumFramesPerPlay() {
		return 1;
	}

	@Override
	public Sport getSport() {
		return Sport.SOCCER;
	}

	@Override
	public CourtFactory getCourtFactory() {
		return factory;
	}

	@Override
	public CourtType parseCourtType(String pitch) {
		// Enum valueOf needs an exact constant name: any other string throws
		// IllegalArgumentException and null throws NullPointerException, so stored pitch names
		// must match the enum's constant names exactly.
		return SoccerField.Pitch.valueOf(pitch);
	}

}
