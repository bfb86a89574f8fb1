/*
 * Fixed geometry for the smallest adult pitch, built like the maximum one but with a yds(60) by
 * yds(100) field of play. The goal and penalty areas keep the same sizes, so only their x offsets
 * change with the narrower fieldBox. The static rectangles are computed once, in declaration
 * order, and the getters return them as shared instances to SoccerField's renderer.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class AdultMinField extends SoccerField {
	
	static private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");
	
	public static final double margin = ConversionToFeet.yds(1); 
	 
    public static final Rectangle2D.Double fieldOfPlayBox = 
    	new Rectangle2D.Double(margin,margin,ConversionToFeet.yds(60),ConversionToFeet.yds(100));
    
    public static final Rectangle2D.Double fieldBox = 
    	new Rectangle2D.Double(0,0,fieldOfPlayBox.width+2*margin,fieldOfPlayBox.height+2*margin);	
	
    public static final Rectangle2D.Double halfFieldBox = 
    	new Rectangle2D.Double(fieldBox.x,fieldBox.y,fieldBox.width,fieldBox.height/2);
    
    public static final Rectangle2D.Double goalArea = new Rectangle2D.Double(
    		(fieldBox.width-ConversionToFeet.yds(20))/2,margin,ConversionToFeet.yds(20),ConversionToFeet.yds(6));
    /**
     * (fieldBox.width - yds(44))/2 centres the box; because fieldBox is narrower here, the offset
     * is smaller than on the maximum pitch and the box still sits in the middle.
     */
    public static final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
    		(fieldBox.width-ConversionToFeet.yds(44))/2, margin,ConversionToFeet.yds(44), ConversionToFeet.yds(18)); 


    /**
     * The ordinal of this constant is what SoccerField.write stores to identify the pitch.
     */
    public Pitch getPitch() {
		return Pitch.AdultMin;
	}

	public String getName() {
		return resourceBundle.getString("adult.minimum");
	}

	public double getTouchLineHeight() {
		return fieldOfPlayBox.height;
	}

	public double getGoalLineWidth() {
		return fieldOfPlayBox.width;
	}

	public double getGoalWidth() {
		return 24;
	}

	public double getMargin() {
		return margin;
	}

	/**
	 * -1 turns the boundary line off, since renderHalfLines draws it only for a positive distance.
	 */
	public double getGoalAreaBoundaryDistance() {
		return -1;
	}

	public double getPenaltySpotRadius() {
		return ConversionToFeet.in(8);
	}

	public double getPenaltySpotDistance() {
		return ConversionToFeet.yds(12);
	}
	
	public double getPenaltyArcRadius() {
		return ConversionToFeet.yds(10);
	}

	public double getMidfieldSpotRadius() {
		return ConversionToFeet.in(8);
	}

	public double getMidfieldCircleRadius() {
		return ConversionToFeet.yds(10);
	}

	public double getCornerArc() {
		return ConversionToFeet.yds(1);
	}

	public Rectangle2D.Double getGoalArea() {
		return goalArea;
	}

	public Rectangle2D.Double getPenaltyArea() {
		return penaltyArea;
	}

	public Rectangle2D.Double getFieldRectangle() {
		return fieldBox;
	}

	public Rectangle2D.Double getHalfFieldRectangle() {
		return halfFieldBox;
	}

	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}
}
