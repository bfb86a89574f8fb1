package com.wellarel.fastdraw.transform;

/**
 * Immutable holder for a stamp's position, angle and svg value as read from XML.
 */
public class XmlStampData {
	private double x;
	private double y;
	private double theta;
	private int svg;

	public XmlStampData(double x, double y, double theta, int svg) {
		this.x = x;
		this.y = y;
		this.theta = theta;
		this.svg = svg;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getTheta() {
		return theta;
	}

	public int getSvg() {
		return svg;
	}
}
