/*
 * Defines a curved route stencil drawn with sinusoidStroke and ending in StraightStencil.ARROW. It
 * uses the same default shape as its siblings and differs from them only in stroke, cap and code.
 */
package com.wellarel.fastdraw.stencil;

/**
 * DoubleCurvedDribbleStencil - a dribble line in a double curved pattern with
 * an arrow at the end
 */
public class DoubleCurvedDribbleStencil extends DoubleCurveStencil
    {
    /**
     * Builds a stencil with every coordinate at zero.
     */
    private DoubleCurvedDribbleStencil()
        { this(0, 0, 0, 0, 0, 0, 0, 0); }

    /**
     * Places the start at (x,y), with the other points as offsets of defaultLength L: first
     * control (+2L, +2L/3), second control (−L/2, −5L/3), end (+5L/3, −L).
     */
    public DoubleCurvedDribbleStencil(double x, double y)
        { this(x, y,
               x + defaultLength * 2, y + defaultLength * 2 / 3,
               x - defaultLength / 2, y - defaultLength * 5/3,
               x + defaultLength * 5/3, y - defaultLength);}
    
    public DoubleCurvedDribbleStencil(double x1, double y1,
                                      double xC1, double yC1,
                                      double xC2, double yC2,
                                      double x2, double y2)
        { super(x1, y1, xC1, yC1, xC2, yC2, x2, y2, sinusoidStroke, StraightStencil.ARROW); }

    /**
     * This code tells the type apart from its siblings, which return 116, 174 and 118.
     */
    public short getStencilCode() { return 117; }
    }
