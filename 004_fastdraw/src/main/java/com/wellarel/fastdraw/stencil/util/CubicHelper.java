/*
 * Converts between a cubic Bezier's two control points and the two points on the curve at t = 0.25
 * and t = 0.75. mockCtrl1 and mockCtrl2 evaluate the curve at those two values. ctrl1 and ctrl2
 * undo that by solving the resulting two-by-two linear system for each coordinate.
 */
package com.wellarel.fastdraw.stencil.util;

import java.awt.geom.Point2D;

public class CubicHelper {
	private static final double t = 0.25;

	/**
	 * At t = 0.25 the weights are 0.421875, 0.421875, 0.140625 and 0.015625, which sum to 1.
	 */
	private static final double B0 = B3_0(t);
	private static final double B1 = B3_1(t);
	private static final double B2 = B3_2(t);
	private static final double B3 = B3_3(t);

	public static Point2D mockCtrl1(Point2D start, Point2D ctrl1, Point2D ctrl2, Point2D end) {
		return new Point2D.Double(
				mockCtrl1(start.getX(), ctrl1.getX(), ctrl2.getX(), end.getX()),
				mockCtrl1(start.getY(), ctrl1.getY(), ctrl2.getY(), end.getY())
		);
	}

	public static Point2D mockCtrl2(Point2D start, Point2D ctrl1, Point2D ctrl2, Point2D end) {
		return new Point2D.Double(
				mockCtrl2(start.getX(), ctrl1.getX(), ctrl2.getX(), end.getX()),
				mockCtrl2(start.getY(), ctrl1.getY(), ctrl2.getY(), end.getY())
		);
	}

	public static Point2D ctrl1(Point2D start, Point2D c1, Point2D c2, Point2D end) {
		return new Point2D.Double(
				ctrl1(start.getX(), c1.getX(), c2.getX(), end.getX()),
				ctrl1(start.getY(), c1.getY(), c2.getY(), end.getY())
		);
	}

	public static Point2D ctrl2(Point2D start, Point2D c1, Point2D c2, Point2D end) {
		return new Point2D.Double(
				ctrl2(start.getX(), c1.getX(), c2.getX(), end.getX()),
				ctrl2(start.getY(), c1.getY(), c2.getY(), end.getY())
		);
	}

	private static double mockCtrl1(double start, double ctrl1, double ctrl2, double end) {
		return B0 * start + B1 * ctrl1 + B2 * ctrl2 + B3 * end;
	}

	private static double mockCtrl2(double start, double ctrl1, double ctrl2, double end) {
		// The reversed weights equal the Bernstein weights at t = 0.75, so this gives the curve
		// point there.
		return B3 * start + B2 * ctrl1 + B1 * ctrl2 + B0 * end;
	}

	private static double ctrl1(double start, double c1, double c2, double end) {
		// c1 and c2 are the two on-curve points, and the divisor, 0.158203125, is never zero.
		// Example: start 0, end 1 and controls 0 and 1 give on-curve points 0.15625 and 0.84375,
		// which map back to control 0.
		return (B1 * c1 - B2 * c2 + (B2 * B3 - B0 * B1) * start + (B2 * B0 - B1 * B3) * end) / (B1 * B1 - B2 * B2);
	}

	private static double ctrl2(double start, double c1, double c2, double end) {
		return (B2 * c1 - B1 * c2 + (B1 * B3 - B0 * B2) * start + (B0 * B1 - B2 * B3) * end) / (B2 * B2 - B1 * B1);
	}

	private static double B3_0(double t) {
		return 1 - 3 * t + 3 * t * t - t * t * t;
	}

	private static double B3_1(double t) {
		return 3 * t - 6 * t * t + 3 * t * t * t;
	}

	private static double B3_2(double t) {
		return 3 * t * t - 3 * t * t * t;
	}

	private static double B3_3(double t) {
		return t * t * t;
	}

}
