package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.stencil.RouteStencil.RouteType;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.internal.Nullable;

import java.util.ResourceBundle;

/**
 * Rules:
 * - A player without ball starts a 'cut' route, or a 'screen' route with shift down
 * - A player with ball starts a 'dribble' route, or a 'pass' when it ends on a player without ball
 *   or a cut; shift toggles between the two
 * - A route continues its own type; shift switches cut/screen and pass/dribble
 */
public class BasketballFastMotionRules implements FastMotionRules {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

    /**
     * start or end may be null; with no start a new route is a cut, or a screen with shift. A pass
     * is only offered once the gesture is done and ends on a free player or a cut.
     */
    public RouteType getMotionType(@Nullable Stencil start, boolean isShift, @Nullable Stencil end, boolean isDone) {
        RouteType type;
        if (start != null) {
            boolean mayBePass = isDone && end != null && (end.isPlayerWithoutBall() || end.isCut());
            if (start.isPlayerWithBall()) {
                // XOR: shift swaps the choice, so a done route onto a free player becomes a
                // dribble with shift held.
                type = isShift ^ mayBePass ? RouteType.PASS : RouteType.DRIBBLE;
            } else if (start.isPlayerWithoutBall()) {
                type = isShift ? RouteType.SCREEN : RouteType.CUT;
            } else if (start.isRoute()) {
                type = start.getMotionType();
                switch (type) {
                    case DRIBBLE:
                        // A dribble stays a dribble unless shift is held or it may be a pass;
                        // unlike the other types, shift does not undo mayBePass here.
                        if (!(isShift || mayBePass)) {
                            break;
                        }
                        type = RouteType.PASS;
                        break;
                    case CUT:
                        if (isShift) {
                            type = RouteType.SCREEN;
                        }
                        break;
                    case SCREEN:
                        if (isShift) {
                            type = RouteType.CUT;
                        }
                        break;
                    case PASS:
                        if (isShift) {
                            type = RouteType.DRIBBLE;
                        }
                        break;
                    default:
                        break;
                }
            } else { // Start is some other type of stencil
                // Only player and route stencils should start a motion; with assertions off it
                // falls back to a cut.
                assert false;
                type = RouteType.CUT;
            }
        } else {
            type = isShift ? RouteType.SCREEN : RouteType.CUT;
        }
        return type;
    }

    @Override
    public boolean snapEnd(RouteType type, Stencil end) {
        // A pass snaps its end onto the receiving player or cut, the same targets as mayBePass.
        return type == RouteType.PASS && (end.isPlayerWithoutBall() || end.isCut());
    }

    @Override
    public String getMotionTerm(RouteType type) {
        switch (type) {
            case DRIBBLE:
                return resourceBundle.getString("dribble");
            case CUT:
                return resourceBundle.getString("cut");
            case SCREEN:
                return resourceBundle.getString("screen");
            case PASS:
                return resourceBundle.getString("pass");
            default:
                // Route types without a term get this fixed text, not a bundle entry.
                return "unknown";
        }
    }

}
