package com.wellarel.fastdraw.palette;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class StencilSwap {
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");
	
	// check to see if we are drawing a stencil over another stencil of the same type
	public static void  swap(Stencil nu, Frame frame) {
		Rectangle2D rect = nu.getBoundingRectangle(frame.getCourt().getOrientation());
		// Stencils are scanned from the top of the draw order down, so the topmost overlapping
		// match is offered first.
		for (int i=frame.size()-1; i >= 0; i--) { // note doing top to bottom
			Stencil old = frame.get(i);
			if (isCompatibleSwap(nu, old)) {
				// A stencil counts as overlapping when its start is within half the new stencil's
				// width. Only the first one the user confirms is removed. Declining keeps looking
				// further down.
				if (nu.getStart().distance(old.getStart()) < rect.getWidth()/2 && JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("do.you.want.to.replace.the.existing.stencil"), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					frame.remove(old);
					return;
				}
			}
		}
	}
	
	/** Whether one stencil may replace the other */
	private static boolean isCompatibleSwap(Stencil s1, Stencil s2) {
		// If either stencil is a position stencil, both must be. The same rule applies to SVG and
		// player stencils in turn.
		if (s1 instanceof PositionStencil || s2 instanceof PositionStencil) // instanceof rather than class equality, so subclasses match
			return (s1 instanceof PositionStencil && s2 instanceof PositionStencil);
		if (s1 instanceof SVGStencil || s2 instanceof SVGStencil) {
			// SVG stencils swap only when both are players without a ball.
			return (s1 instanceof SVGStencil && s2 instanceof SVGStencil) && s1.isPlayerWithoutBall() && s2.isPlayerWithoutBall();
		}
		if (s1 instanceof PlayerStencil || s2 instanceof PlayerStencil) 
			return (s1 instanceof PlayerStencil && s2 instanceof PlayerStencil);
		// All other stencil types never replace one another.
		return false;
	}

}
