/*
 * Describes the sand volleyball court for the shared VolleyballCourt code. It returns fixed sizes
 * converted with ConversionToFeet and a tiled sand image as the court paint. The attack line
 * distance is reported as zero, and the colour scheme hook is empty.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;

import java.awt.Paint;

public class BeachVolleyballCourt extends VolleyballCourt {

	private static final double serviceZone = ConversionToFeet.m(2.0f);
	private static final double sideZone    = ConversionToFeet.m(1.75);
    
	private static final double lineSize = ConversionToFeet.cm(5.0f);
    
    // Measurements of the sand court:
    private static final double postOffset = ConversionToFeet.m(0.50);
    // Playing surface size: 8m x 16m
    private static final double courtWidth = ConversionToFeet.m(8.00f);
    private static final double courtLength= ConversionToFeet.m(16.00f);
    
    /**
     * Shared by all instances and built lazily by loadImages. It stays null, and so does
     * getCourtTexture's result, when resources load through a class other than FastDrawGUI.
     */
    private static Paint sandFloorPaint;
    
    public BeachVolleyballCourt()
    {
    }
    
    @Override
	protected void loadImages() {
    	// Base images are loaded before the sand paint check.
    	super.loadImages();

        if ( sandFloorPaint == null ) {
        	// Binds resources to FastDrawGUI only if nothing has initialised them yet. If another
        	// class did, the check below leaves the paint unset.
        	if (!Resources.isInit()) {
        		Resources.init(FastDrawGUI.class);
        	}
            if ( Resources.getLoadingClass() == FastDrawGUI.class ) {
                // High res images
                sandFloorPaint = Resources.createImagePaint("images/repeat_sand4@2x.jpg", 15);
            }
        } 	
	}

	@Override
    public Pitch getPitch()
    {
        return Pitch.Beach;
    }
	
	
    @Override
	protected void setColorScheme(boolean fillColorBackground) {
	}

	@Override
	protected double getServiceZoneSize() {
		return serviceZone;
	}

	@Override
	protected double getSideZoneSize() {
		return sideZone;
	}

	@Override
	protected float getLineSize() {
		return (float)lineSize;
	}

	@Override
	protected double getAttackLine() {
		// Zero, unlike the 3 m value in StandardVolleyballCourt.
		return 0;
	}

	@Override
	protected double getCourtLength() {
		return courtLength;
	}

	@Override
	protected double getCourtWidth() {
		return courtWidth;
	}

	@Override
	protected double getPostOffset() {
		return postOffset;
	}
    
    
	@Override
	protected Paint getCourtTexture() {
		return sandFloorPaint;
	}

	
	
}
