/*
 * Supplies basketball-specific classes and settings to the SportModule base, whose configure binds
 * the editor, palette, court factory, fast-add source and motion rules classes returned here. The
 * overridden flags turn on per-frame court types and fast plans and turn off positions and
 * court-colored play backgrounds; the other flags keep the base defaults.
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

public class Basketball extends SportModule {
    /**
     * Returned directly by getCourtFactory, so callers of that method get this one held instance
     * rather than one obtained through the injector binding.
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
        return false;
    }

    @Override
    public int getDefaultColumnCount() {
        // Courts open in two split-screen columns instead of the base default of one.
        return 2;
    }

    @Override
    public int getMinimumFramesPerPlay() {
        // Each basketball play needs at least six frames.
        return 6;
    }

    @Override
    public Sport getSport() {
        return Sport.BASKETBALL;
    }

    public CourtFactory getCourtFactory() {
        return factory;
    }

    @Override
    public CourtType parseCourtType(String pitch) {
        // Enum valueOf needs the exact constant name, so an unknown pitch string throws
        // IllegalArgumentException and null throws NullPointerException.
        return BasketballCourt.League.valueOf(pitch);
    }

    @Override
    public boolean isSupportsFastPlan() {
        return true;
    }

}
