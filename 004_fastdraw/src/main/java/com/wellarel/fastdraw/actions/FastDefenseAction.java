package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Basketball-Only.
 * 
 * This action looks at the given frame and for each offensive player that is not yet guarded, creates a defender
 * placed slightly closer to the hoop. Each offensive player is only watched by one defender. Defenders are either
 * inverted copies of the offensive player or use the "x" notation. We determine who is defending who by looking at
 * each existing defender and searching for the closest "appropriate" offender.
 */
public class FastDefenseAction extends Action {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	Frame frame;
	boolean invert;

	public FastDefenseAction(Frame frame, boolean invert) {
		this.frame = frame;
		this.invert = invert;
	}

	@Override
	protected void doAction() {
		if (frame == null)
			return;

		FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
				.modifyingFrame(frame);

		// look at the frame to see what defenders exist already
		ArrayList<BasketballPlayerStencil> offense = new ArrayList<BasketballPlayerStencil>(); // all pieces of offense
		ArrayList<BasketballPlayerStencil> defense = new ArrayList<BasketballPlayerStencil>(); // all pieces of defense
		for (Stencil s : frame) {
			if (s instanceof BasketballPlayerStencil) {
				if (isDefender((BasketballPlayerStencil) s))
					defense.add((BasketballPlayerStencil) s);
				else
					offense.add((BasketballPlayerStencil) s);
			}
		}

		// does the frame already contain defense?
		if (defense.size() >= offense.size()) {
			int i = JOptionPane.showConfirmDialog(
					Commons.getAppFrame(),
					resourceBundle.getString("html.the.frame.contains.at.least.one.defender"),
					resourceBundle.getString("fastdefense"), JOptionPane.YES_NO_OPTION);
			// Yes or closing the dialog carries on and adds defenders.
			if (JOptionPane.NO_OPTION == i)
				return;
		}

		// have defender D(d) defend the first piece of offense O(o) he comes across where o is the closest
		Point2D.Double hoop = new Point2D.Double(frame.getCourt().getFullCourtRectangle().getCenterX(),
				((BasketballCourt) frame.getCourt()).getHoopOffset());
		// A defender claims the nearest offender that is no nearer the hoop than it and within 20
		// degrees of its direction from the hoop; claimed offenders get no new defender.
		for (BasketballPlayerStencil def : defense) {

			BasketballPlayerStencil closest = null;

			double defRadius = hoop.distance(def.getPoint());
			double defTheta = Math.atan2(def.getPoint().y - hoop.y, def.getPoint().x - hoop.x);

			for (BasketballPlayerStencil off : offense) {
				off.setColor(Color.black);
				double offRadius = hoop.distance(off.getPoint());
				double offTheta = Math.atan2(off.getPoint().y - hoop.y, off.getPoint().x - hoop.x);

				// get angle difference buffer
				final double angleBuffer = 20 * Math.PI / 180;
				if (defRadius <= offRadius && inAngleRange(defTheta, offTheta, angleBuffer))
					if (closest == null)
						closest = off;
					else if (def.getPoint().distanceSq(off.getPoint()) < def.getPoint().distanceSq(
							closest.getPoint()))
						closest = off;
			}

			if (closest != null)
				offense.remove(closest);
		}

		// New defenders sit on the line from the offender to the hoop, 4.45 units nearer the hoop;
		// t is flipped by pi, so subtracting r times cos and sin still lands on the offender's
		// side.
		final double OFFSET = 4.45;
		for (BasketballPlayerStencil off : offense) {
			// get defense piece fields right
			double r = hoop.distance(off.getPoint()) - OFFSET;
			double t = Math.atan2(off.getPoint().y - hoop.y, off.getPoint().x - hoop.x) + Math.PI;
			BasketballPlayerStencil def = (BasketballPlayerStencil) off.copy();
			def.setPoint(hoop.x - r * Math.cos(t), hoop.y - r * Math.sin(t));

			if (invert)
				def.setInverted(true);
			else
				def.setText("x" + def.getText());

			def.setInCircle(false);

			// add defense piece
			frame.add(def);
		}

		frame.getPlay().setModified();
		// update screen
		FastDrawController.currentPlayEditor().update();
		FastDrawController.currentPlayEditor().requestFocus(frame);
	}

	/**
	 * A circled, uninverted player is always offense; otherwise a two-character label beginning
	 * with x marks a defender, as made by this action.
	 */
	private static boolean isDefender(BasketballPlayerStencil p) {
		if (p.isInverted())
			return true;
		else if (p.isInCircle())
			return false;
		else if (p.getText().length() == 2 && p.getText().charAt(0) == 'x')
			return true;
		else
			return false;
	}

	/**
	 * Return true if the angle between the two radians is less than or equal to range. Possibilities: one of the angles
	 * is > pi and the other is < pi, so the actual diff (without abs) is huge.
	 */
	private static boolean inAngleRange(double rad1, double rad2, double range) {
		if (Math.abs(rad1 - rad2) <= range)
			return true;
		// Adding or removing a full turn handles angles on either side of the atan2 wrap at plus
		// or minus pi.
		if (Math.abs(rad1 - rad2 - Math.PI * 2) <= range)
			return true;
		if (Math.abs(rad1 - rad2 + Math.PI * 2) <= range)
			return true;
		return false;
	}
}
