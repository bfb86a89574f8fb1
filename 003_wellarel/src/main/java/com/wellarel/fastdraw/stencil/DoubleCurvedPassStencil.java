/*
 * Defines a curved route stencil drawn with passStroke and ending in StraightStencil.ARROW, using
 * the shared default shape.
 */
package com.wellarel.fastdraw.stencil;

/**
 * DoubleCurvedPassStencil - a passing line in a double curved pattern with
 * an arrow at the end
 */
public class DoubleCurvedPassStencil extends DoubleCurveStencil
    {
    /**
     * Builds a stencil with every coordinate at zero.
     */
    private DoubleCurvedPassStencil()
        { this(0, 0, 0, 0, 0, 0, 0, 0); }

    /**
     * Places the start at (x,y), with the controls and the end at fixed multiples of defaultLength
     * from it.
     */
    public DoubleCurvedPassStencil(double x, double y)
        { this(x, y,
               x + defaultLength * 2, y + defaultLength * 2 / 3,
               x - defaultLength / 2, y - defaultLength * 5/3,
               x + defaultLength * 5/3, y - defaultLength);}
    
    public DoubleCurvedPassStencil(double x1, double y1, double xC1, double yC1, double xC2, double yC2, double x2, double y2) 
        { super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, passStroke, StraightStencil.ARROW); }

    /**
     * This code tells the type apart from its siblings, which return 116, 117 and 118.
     */
    public short getStencilCode() { return 174; }
    }
