package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import javax.swing.Icon;

/**
 * Palette icon for a basketball player. The stencils it creates carry its text, angle and the
 * inverted and in-circle looks shown by its image.
 */
public class BasketballPlayerStencilIcon
	extends StencilIcon {

	private final String text;
	private final boolean inverted;
	private final boolean inCircle;
	private final double theta;

	public BasketballPlayerStencilIcon(String text, boolean inverted, boolean inCircle, double theta, Icon image) {
		super(null, image, 0, BasketballPlayerStencil.class);
		this.text = text;
		this.inverted = inverted;
		this.inCircle = inCircle;
		this.theta = theta;

		// The template sits at the origin with this icon's settings. createStencil builds a new
		// stencil at each drop point instead of moving it.
		stencilTemplate = new BasketballPlayerStencil(text, 0, 0, theta, inCircle, inverted);
		setToolTipText(text);
	}

	@Override
	public Stencil createStencil(double x, double y) {
		// The stencil constructor takes inCircle before inverted, the reverse of this class's
		// constructor.
		return new BasketballPlayerStencil(text, x, y, theta, inCircle, inverted);
	}

	@Override
	public boolean startInEditMode() {
		return false;
	}
}
