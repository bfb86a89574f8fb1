/*
 * Defines a curved route stencil drawn with defaultStroke and capped with StraightStencil.TEE
 * instead of an arrow.
 */
package com.wellarel.fastdraw.stencil;

/**
 * DoubleCurvedScreenStencil - a screen line in a double curved pattern with
 * a T at the end
 */
public class DoubleCurvedScreenStencil extends DoubleCurveStencil
    {
    /**
     * Builds a stencil with every coordinate at zero.
     */
    private DoubleCurvedScreenStencil()
        { this(0, 0, 0, 0, 0, 0, 0, 0); }

    /**
     * Places the start at (x,y), with the controls and the end at fixed multiples of defaultLength
     * from it.
     */
    public DoubleCurvedScreenStencil(double x, double y)
        { this(x, y,
               x + defaultLength * 2, y + defaultLength * 2 / 3,
               x - defaultLength / 2, y - defaultLength * 5/3,
               x + defaultLength * 5/3, y - defaultLength);}
    
    public DoubleCurvedScreenStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2) 
        { super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, defaultStroke, StraightStencil.TEE); }

    /**
     * This code tells the type apart from its siblings, which return 116, 117 and 174.
     */
    public short getStencilCode() { return 118; }
    }
