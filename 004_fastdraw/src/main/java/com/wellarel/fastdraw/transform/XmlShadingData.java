/*
 * Stores the four corner points of a shading exactly as read, and derives width and height from
 * the first and fourth points only.
 */
package com.wellarel.fastdraw.transform;

/**
 * Holder for the four corner points of a shading as read from XML.
 */
public class XmlShadingData {
	private double x1;
	private double y1;
	private double x2;
	private double y2;
	private double x3;
	private double y3;
	private double x4;
	private double y4;

	public XmlShadingData(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.x4 = x4;
		this.y4 = y4;
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	public double getX3() {
		return x3;
	}

	public double getY3() {
		return y3;
	}

	public double getX4() {
		return x4;
	}

	public double getY4() {
		return y4;
	}

	/**
	 * x4 minus x1, e.g. corners (10,20) and (110,70) give width 100 and height 50; the result is
	 * negative when the fourth point lies left of or above the first.
	 */
	public double getWidth() {
		return x4 - x1;
	}

	public double getHeight() {
		return y4 - y1;
	}
}
