/*
 * Fixed geometry for the largest adult pitch: a yds(80) by yds(120) field of play inset by a
 * one-yard margin on every side, with the goal and penalty areas centred on the top goal line.
 * Every rectangle is static and built once at class load from the ones declared before it, so
 * declaration order matters. The getters hand these shared values to SoccerField's renderer, which
 * mirrors the top-end markings for the other end.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class AdultMaxField extends SoccerField {
	
	static private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");
	
	public static final double margin = ConversionToFeet.yds(1); 
	 
    /**
     * Offset by margin, so the field of play's top-left corner is (margin, margin); that is the
     * point getOriginX and getOriginY report.
     */
    public static final Rectangle2D.Double fieldOfPlayBox = 
    	new Rectangle2D.Double(margin,margin,ConversionToFeet.yds(80),ConversionToFeet.yds(120));
    
    /**
     * Outer drawing area: the field of play plus a margin on both sides, for example a width of
     * yds(80) + 2*margin.
     */
    public static final Rectangle2D.Double fieldBox = 
    	new Rectangle2D.Double(0,0,fieldOfPlayBox.width+2*margin,fieldOfPlayBox.height+2*margin);	
	
    public static final Rectangle2D.Double halfFieldBox = 
    	new Rectangle2D.Double(fieldBox.x,fieldBox.y,fieldBox.width,fieldBox.height/2);
    
    /**
     * x centres the box across fieldBox by taking half of the width left over beside it; y =
     * margin puts its top edge on the top goal line.
     */
    public static final Rectangle2D.Double goalArea = new Rectangle2D.Double(
    		(fieldBox.width-ConversionToFeet.yds(20))/2,margin,ConversionToFeet.yds(20),ConversionToFeet.yds(6));
    public static final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
    		(fieldBox.width-ConversionToFeet.yds(44))/2, margin,ConversionToFeet.yds(44), ConversionToFeet.yds(18)); 

	@Override
	public Pitch getPitch() {
		return Pitch.AdultMax;
	}

	@Override
	public String getName() {
		return resourceBundle.getString("adult.maximum");
	}

	@Override
	public double getTouchLineHeight() {
		return fieldOfPlayBox.height;
	}

	@Override
	public double getGoalLineWidth() {
		return fieldOfPlayBox.width;
	}

	@Override
	public double getGoalWidth() {
		// Returned as a raw value, unlike the other sizes, which all pass through
		// ConversionToFeet.
		return 24;
	}

	@Override
	public double getMargin() {
		return margin;
	}

	@Override
	public double getGoalAreaBoundaryDistance() {
		// Non-positive, so renderHalfLines skips the goal-area boundary line on this pitch.
		return -1;
	}

	@Override
	public double getPenaltySpotRadius() {
		return ConversionToFeet.in(8);
	}

	@Override
	public double getPenaltySpotDistance() {
		return ConversionToFeet.yds(12);
	}
	
	@Override
	public double getPenaltyArcRadius() {
		return ConversionToFeet.yds(10);
	}

	@Override
	public double getMidfieldSpotRadius() {
		return ConversionToFeet.in(8);
	}

	@Override
	public double getMidfieldCircleRadius() {
		return ConversionToFeet.yds(10);
	}

	@Override
	public double getCornerArc() {
		return ConversionToFeet.yds(1);
	}

	@Override
	public Rectangle2D.Double getGoalArea() {
		return goalArea;
	}

	@Override
	public Rectangle2D.Double getPenaltyArea() {
		return penaltyArea;
	}

	@Override
	public Rectangle2D.Double getFieldRectangle() {
		return fieldBox;
	}

	@Override
	public Rectangle2D.Double getHalfFieldRectangle() {
		return halfFieldBox;
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}
}
