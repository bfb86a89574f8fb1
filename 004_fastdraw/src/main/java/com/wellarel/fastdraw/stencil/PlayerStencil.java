/*
 * Lets callers position, rotate (in radians) and size a player marker, and read its ball offset.
 */
package com.wellarel.fastdraw.stencil;

import java.awt.geom.Point2D;

public interface PlayerStencil {
	Point2D.Double getPoint();
	Point2D.Double getBallOffset();
	void setPoint(Point2D point);
	void setPoint(double x, double y);
	double getTheta();
	void setTheta(double radians);
	double getDiameter();
}
