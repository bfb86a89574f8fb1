package com.wellarel.fastdraw.transform;

/**
 * Immutable holder for a stamp's position, angles and svg value as read from XML.
 */
public class XmlStampData {
	private double x;
	private double y;
	private double theta;
	private double phi;
	private int svg;

	public XmlStampData(double x, double y, double theta, double phi, int svg) {
		this.x = x;
		this.y = y;
		this.theta = theta;
		this.phi = phi;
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

	public double getPhi() {
		return phi;
	}

	public int getSvg() {
		return svg;
	}
}
