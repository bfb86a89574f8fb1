package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.ResourceBundle;

/**
 * Encapsulates the rules for fast motion for a sport module. The main
 * responsibilities are to determine what route type a motion should use and
 * whether a stencil is an appropriate handoff for a route stencil.
 */
public class GenericFastMotionRules implements FastMotionRules
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle( "com.wellarel.fastdraw.drawing.Drawing" );

    /**
     * Holding shift makes a pass; otherwise the motion is always a cut, whatever the start and end
     * stencils are.
     */
    public RouteStencil.RouteType getMotionType( Stencil start, boolean isShift, Stencil end, boolean isDone )
    {
        return isShift ? RouteStencil.RouteType.PASS : RouteStencil.RouteType.CUT;
    }

    public boolean snapEnd( RouteStencil.RouteType type, Stencil end )
    {
        return false;
    }

    /**
     * Looks up the localised name; any route type without its own case falls back to the "unknown"
     * key.
     */
    public String getMotionTerm( RouteStencil.RouteType type )
    {
        switch ( type )
        {
            case CUT:
                return resourceBundle.getString( "cut" );

            case SCREEN:
                return resourceBundle.getString( "screen" );

            case PASS:
                return resourceBundle.getString( "pass" );

            case DRIBBLE:
                return resourceBundle.getString( "dribble" );

            default:
                return resourceBundle.getString( "unknown" );
        }
    }
}
