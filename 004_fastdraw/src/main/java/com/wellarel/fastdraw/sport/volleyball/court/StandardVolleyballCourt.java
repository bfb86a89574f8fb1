/*
 * Describes the hard volleyball court: a 9 m by 18 m playing surface, a 3 m attack line and a 0.75
 * m post offset. Its service and side zone sizes are the same as the beach court's, and every size
 * is converted with ConversionToFeet. The court paint is a tiled wood image that loadImages
 * creates once for all instances, after the base images load.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;

import java.awt.Paint;

public class StandardVolleyballCourt extends VolleyballCourt {

	private static final double serviceZone = ConversionToFeet.m(2.0f);
	private static final double sideZone    = ConversionToFeet.m(1.75);
    
	private static final double lineSize = ConversionToFeet.cm(5.0f);
    
    // Measurements of the hard court:
    private static final double postOffset = ConversionToFeet.m(0.75);
    // Playing surface size: 9m x 18m
    private static final double courtWidth = ConversionToFeet.m(9.00f);
    private static final double courtLength= ConversionToFeet.m(18.00f);
    
    // attack line: 3m
    private static final double attackLine = ConversionToFeet.m(3.0f);

    
    /**
     * Static and lazily built, so the image is read at most once for every court of this type. It
     * stays null when resources are bound to a class other than FastDrawGUI.
     */
    private static Paint woodFloorPaint;
    
    public StandardVolleyballCourt()
    {
    }
    
    @Override
	protected void loadImages() {
    	super.loadImages();

        if ( woodFloorPaint == null ) {
        	// Initialises resources against FastDrawGUI only when nothing else has done so yet.
        	if (!Resources.isInit()) {
        		Resources.init(FastDrawGUI.class);
        	}
            // The wood paint is created only when FastDrawGUI is the loading class. Otherwise
            // getCourtTexture returns null.
            if ( Resources.getLoadingClass() == FastDrawGUI.class ) {
                // High res images
                woodFloorPaint = Resources.createImagePaint("images/repeat_wood@2x.png", 10);
            }
        } 	
	}

	@Override
    public Pitch getPitch()
    {
        return Pitch.Standard;
    }
	
	
    /**
     * Empty override, so the fillColorBackground flag has no effect on this court.
     */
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
		// 3 m converted with ConversionToFeet, the one size that differs in kind from the beach
		// court, which returns zero.
		return attackLine;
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
		return woodFloorPaint;
	}

	
	
}
