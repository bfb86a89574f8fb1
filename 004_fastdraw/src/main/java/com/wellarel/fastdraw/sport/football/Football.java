/*
 * Plugs football into the sport framework by overriding SportModule hooks. It names the court
 * editor, court factory, palette, fast-add and motion-rule classes for football, and answers fixed
 * feature flags: categories are used, the FastBuild pane and ball possession are not. One field
 * factory instance is built with the module and handed out by getCourtFactory. parseCourtType
 * wraps any pitch string in a throwaway CourtType.
 */
package com.wellarel.fastdraw.sport.football;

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
import com.wellarel.fastdraw.sport.football.court.FootballFieldEditor;
import com.wellarel.fastdraw.sport.football.court.FootballFieldFactory;

public class Football extends SportModule {

	/**
	 * Created once in the constructor; getCourtFactory returns this same object on every call
	 * rather than building a new one.
	 */
	private final FootballFieldFactory factory;

	public Football() {
		factory = new FootballFieldFactory();
	}

	@Override
	protected Class<? extends CourtEditor> getCourtEditorClass() {
		return FootballFieldEditor.class;
	}

	@Override
	protected Class<? extends CourtFactory> getCourtFactoryClass() {
		return FootballFieldFactory.class;
	}

	@Override
	protected Class<? extends StencilPalette> getPaletteClass() {
		return FootballPalette.class;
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
		return Project.DEFENSE;
	}

	@Override
	public boolean isCategoryUsed() {
		return true;
	}

	/**
	 * Determines if sport module makes use of the FastBuild pane.
	 */
	@Override
	public boolean isFastBuildUsed() {
		return false;
	}

	@Override
	public boolean isFilterChangedOnNewTeamSeries() {
		return false;
	}

	@Override
	public int getMinimumFramesPerPlay() {
		// A play with a single frame already meets the minimum.
		return 1;
	}

	@Override
	public Sport getSport() {
		return Sport.FOOTBALL;
	}

	/**
	 * Determines if this Sport Module represents a sport that makes use a BallPossessor or not.
	 *
	 * @return true if Ball Possession is used, false otherwise
	 */
	@Override
	public boolean isBallPossessionUsed() {
		return false;
	}

	@Override
	public CourtFactory getCourtFactory() {
		return factory;
	}

	@Override
	public CourtType parseCourtType(String pitch) {
		// No lookup or validation happens here: every call builds a new CourtType whose ordinal is
		// always 0 and whose name is the given pitch unchanged, so "grass" yields name "grass" and
		// a null pitch yields a null name.
		return new CourtType() {

			@Override
			public int ordinal() {
				return 0;
			}

			@Override
			public String name() {
				return pitch;
			}
		};
	}

}
