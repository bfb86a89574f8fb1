/*
 * Picks the route type a basketball drag draws from what it starts and ends on and whether shift
 * is held. It also decides when a pass snaps onto its target and names each route type from the
 * basketball resource bundle.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.stencil.RouteStencil.RouteType;
import com.wellarel.fastdraw.stencil.Stencil;
import javax.annotation.Nullable;

import java.util.ResourceBundle;

public class BasketballFastMotionRules implements FastMotionRules {

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");
	
	@Override
	public RouteType getMotionType(@Nullable Stencil start, boolean isShift, @Nullable Stencil end, boolean isDone) {
		
		RouteType type;
		
		if (start != null) {
			
			// A pass is implied only when the drag is finished on a player without the ball or on
			// a cut. Example: from a ball holder without shift the XOR gives PASS, and holding
			// shift turns it into DRIBBLE.
			boolean mayBePass = isDone && end != null && (end.isPlayerWithoutBall() || end.isCut());
			
			if (start.isPlayerWithBall()) {
				type = isShift ^ mayBePass ? RouteType.PASS : RouteType.DRIBBLE;
			} else if (start.isPlayerWithoutBall()) {
				type = isShift ? RouteType.SCREEN : RouteType.CUT;
			} else if (start.isRoute()) {
				type = start.getMotionType();
				// An existing route keeps its type, except that shift swaps dribble with pass and
				// cut with screen; a dribble also becomes a pass when a pass is implied.
				switch (type) {
				case DRIBBLE:
					if (isShift || mayBePass) {
						type = RouteType.PASS;
					}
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
				}
			} else {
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
		return type == RouteType.PASS &&
				(end.isPlayerWithoutBall() || end.isCut());
	}

	@Override
	public String getMotionTerm(RouteType type) {
		switch (type) {
		case CUT:
			return resourceBundle.getString("cut");
		case DRIBBLE:
			return resourceBundle.getString("dribble");
		case SCREEN:
			return resourceBundle.getString("screen");
		case PASS:
			return resourceBundle.getString("pass");
		default:
			return "unknown";
		}
	}
}
