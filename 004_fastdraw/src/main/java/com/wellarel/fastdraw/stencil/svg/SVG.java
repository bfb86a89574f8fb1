/*
 * Lists SVG drawings loaded from resources beside this class. Each constant builds one SVGPainter
 * on its first paint or size query and caches it. The constants declared up to G8, plus BALL and
 * Volleyball, also get a ColorSwapperGraphics so that paint can recolor them. The constants up to
 * G8 carry a ball offset, and the flip methods map a drawing to its mirrored counterpart.
 */
package com.wellarel.fastdraw.stencil.svg;

import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.net.URL;

public enum SVG {
	D1("Dribble 1.svg", new Point2D.Double(3, 4.5)),
	D2("Dribble 2.svg", new Point2D.Double(-1, 6)),
	D3("Dribble 3.svg", new Point2D.Double(-3.5, 4.5)),
	D4("Dribble 4.svg", new Point2D.Double(4.7, 4.2)),
	D6("Dribble 6.svg", new Point2D.Double(-4.7, 4.2)),
	D7("Dribble 7.svg", new Point2D.Double(3, 3)),
	D8("Dribble 8.svg", new Point2D.Double(0, -7)),
	D9("Dribble 9.svg", new Point2D.Double(-3, 3)),
	I2("Inbounds 2.svg", new Point2D.Double(0.2, -6.2)),
	I4("Inbounds 4.svg", new Point2D.Double(0, -6.2)),
	I6("Inbounds 6.svg", new Point2D.Double(0, -6.2)),
	I8("Inbounds 8.svg", new Point2D.Double(0, -6.2)),
	T1("Tackle 1.svg", new Point2D.Double(4.5, 4.5)),
	T3("Tackle 3.svg", new Point2D.Double(-4.5, 4.5)),
	T7("Tackle 7.svg", new Point2D.Double(5, -1)),
	T9("Tackle 9.svg", new Point2D.Double(-5, -1)),
	G2("Goalie 2.svg", new Point2D.Double(0, 5)),
	G4("Goalie 4.svg", new Point2D.Double(3, 3)),
	G6("Goalie 6.svg", new Point2D.Double(-3, 3)),
	G8("Goalie 8.svg", new Point2D.Double(0, 3)),
	BALL("Ball.svg"),
	TheGun("TheGun.svg"),
	TheGunNet("TheGunNet.svg"),
	DrDish("DrDish_Barrel.svg"),
	DrDishNet("DrDish_Net.svg"),
	Volleyball("Volleyball.svg"),;

	private String resourceName;
	/**
	 * Null for constants built without an offset, where getBallOffset throws NullPointerException.
	 */
	private Point2D.Double ballOffset;
	private SVGPainter painter;
	private ColorSwapperGraphics swapper;
	/**
	 * Stays true unless the boolean constructor sets it.
	 */
	private boolean scalable = true;

	SVG(String resourceName) {
		this.resourceName = resourceName;
	}

	SVG(String resourceName, Point2D.Double ballOffset) {
		this.resourceName = resourceName;
		this.ballOffset = ballOffset;
	}

	SVG(String resourceName, boolean scalable) {
		this.resourceName = resourceName;
		this.scalable = scalable;
	}

	public URL getResource() {
		// Resolved relative to this class's package; null when the resource is missing.
		return getClass().getResource(resourceName);
	}

	public InputStream getResourceAsStream() {
		return getClass().getResourceAsStream(resourceName);
	}

	public void paint(Graphics2D g2d) {
		paint(g2d, null);
	}

	public void paint(Graphics2D g2d, Color color) {
		initPainter();

		// Without a swapper or a color the drawing keeps its own colors.
		if (swapper != null && color != null) {
			swapper.setBase(g2d, color);
			painter.paint(swapper);
		} else {
			painter.paint(g2d);
		}
	}

	private void initPainter() {
		if (painter == null) {
			painter = new SVGPainter(this);
			// init any color swapping needed
			if (ordinal() <= G8.ordinal())
				swapper = new ColorSwapperGraphics(new Color(237, 28, 36));
			// Only the two balls swap white; the other constants after G8 keep swapper null and
			// ignore the paint color.
			if (ordinal() == BALL.ordinal() || ordinal() == Volleyball.ordinal())
				swapper = new ColorSwapperGraphics(new Color(255, 255, 255));
		}
	}

	/**
	 * Reports the document size in SVG units, not the scaled painted size.
	 */
	public float getHeight() {
		initPainter();
		return painter.getHeight();
	}

	public float getWidth() {
		initPainter();
		return painter.getWidth();
	}

	/**
	 * Mirrors left and right in pairs; D2, D8, I2, I8, G2, G8 and every constant after G8 return
	 * themselves.
	 */
	public SVG getLeftRightFlip() {
		switch (this) {
			case D1:
				return D3;
			case D4:
				return D6;
			case D7:
				return D9;
			case T1:
				return T3;
			case I4:
				return I6;
			case T7:
				return T9;
			case G4:
				return G6;
			case D3:
				return D1;
			case D6:
				return D4;
			case D9:
				return D7;
			case T3:
				return T1;
			case I6:
				return I4;
			case T9:
				return T7;
			case G6:
				return G4;
		}
		return this;
	}

	/**
	 * Mirrors top and bottom in pairs; D4, D6, I4, I6, G4, G6 and every constant after G8 return
	 * themselves.
	 */
	public SVG getTopBottomFlip() {
		switch (this) {
			case D1:
				return D7;
			case D7:
				return D1;
			case T1:
				return T7;
			case T7:
				return T1;
			case D3:
				return D9;
			case D9:
				return D3;
			case T3:
				return T9;
			case T9:
				return T3;
			case D2:
				return D8;
			case I2:
				return I8;
			case G2:
				return G8;
			case D8:
				return D2;
			case I8:
				return I2;
			case G8:
				return G2;
		}
		return this;
	}

	public Point2D.Double getBallOffset() {
		// Returns a copy so that callers cannot change the offset held by the constant.
		return new Point2D.Double(ballOffset.x, ballOffset.y);
	}

	public boolean isScalable() {
		return scalable;
	}

	public static final PropertyList<SVG> list = new PropertyList<SVG>(SVG.class);
}
