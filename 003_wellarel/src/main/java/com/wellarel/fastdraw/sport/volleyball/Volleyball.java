/*
 * Plugs volleyball into the sport module framework. It names the classes the framework should use
 * for the court editor, court factory, palette, quick-add source and motion rules. It also
 * supplies fixed defaults: plays as the default category, two columns and at least three frames
 * per play. One court factory is created per module and returned on every request, and court type
 * names are resolved against the volleyball Pitch enum.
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
import com.wellarel.fastdraw.palette.GenericPalette;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourt;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtEditor;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtFactory;

public class Volleyball extends SportModule
{
    /**
     * Held for the module's lifetime, so getCourtFactory always hands back this same instance,
     * while getCourtFactoryClass only names the type.
     */
    private final VolleyballCourtFactory factory = new VolleyballCourtFactory();

    @Override
    protected Class<VolleyballCourtEditor> getCourtEditorClass()
    {
        return VolleyballCourtEditor.class;
    }

    @Override
    protected Class<? extends CourtFactory> getCourtFactoryClass()
    {
        return VolleyballCourtFactory.class;
    }

    @Override
    protected Class<? extends StencilPalette> getPaletteClass()
    {
        return GenericPalette.class;
    }

    @Override
    protected Class<? extends FastAddSource> getFastAddSourceClass()
    {
        return GenericFastAddSource.class;
    }

    @Override
    protected Class<? extends FastMotionRules> getFastMotionRulesClass()
    {
        return GenericFastMotionRules.class;
    }

    @Override
    public String defaultCategory()
    {
        return Project.PLAYS;
    }

    @Override
    public int getDefaultColumnCount()
    {
        return 2;
    }

    @Override
    public int getMinimumFramesPerPlay()
    {
        return 3;
    }

    @Override
    public Sport getSport()
    {
        return Sport.VOLLEYBALL;
    }

    @Override
    public CourtFactory getCourtFactory()
    {
        return factory;
    }

    @Override
    public CourtType parseCourtType(String pitch)
    {
        // Enum valueOf matches the exact constant name, so "NCAA" is the only accepted value; any
        // other name throws IllegalArgumentException and null throws NullPointerException.
        return VolleyballCourt.Pitch.valueOf(pitch);
    }
}
