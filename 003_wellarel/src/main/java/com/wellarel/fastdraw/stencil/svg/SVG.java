/*
 * Names each court drawing packaged as an SVG resource beside this class and, for the player-move
 * drawings, the offset at which a ball is placed. On its first paint, each constant builds one
 * SVGPainter and caches it. It also caches a colour-swapping wrapper for the move drawings and the
 * ball, so a requested colour can replace a fixed base colour while painting. The flip methods map
 * each drawing to its mirrored counterpart.
 */
package com.wellarel.fastdraw.stencil.svg;

import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.net.URL;

/**
 * SVG drawings to represent player moves and other items on court.
 */
public enum SVG
{
    /**
     * Constants through G8 carry a ball offset; the ones after them use the one-argument
     * constructor and leave the offset null.
     */
    D1("Dribble 1.svg", new Point2D.Double(3.0, 4.5)),
    D2("Dribble 2.svg", new Point2D.Double(-1.0, 6.0)),
    D3("Dribble 3.svg", new Point2D.Double(-3.5, 4.5)),
    D4("Dribble 4.svg", new Point2D.Double(4.7, 4.2)),

    D6("Dribble 6.svg", new Point2D.Double(-4.7, 4.2)),
    D7("Dribble 7.svg", new Point2D.Double(3.0, 3.0)),
    D8("Dribble 8.svg", new Point2D.Double(0.0, -7.0)),
    D9("Dribble 9.svg", new Point2D.Double(-3.0, 3.0)),
    I2("Inbounds 2.svg", new Point2D.Double(0.2, -6.2)),
    I4("Inbounds 4.svg", new Point2D.Double(0.0, -6.2)),
    I6("Inbounds 6.svg", new Point2D.Double(0.0, -6.2)),
    I8("Inbounds 8.svg", new Point2D.Double(0.0, -6.2)),

    T1("Tackle 1.svg", new Point2D.Double(4.5, 4.5)),
    T3("Tackle 3.svg", new Point2D.Double(-4.5, 4.5)),
    T7("Tackle 7.svg", new Point2D.Double(5.0, -1.0)),
    T9("Tackle 9.svg", new Point2D.Double(-5.0, -1.0)),

    G2("Goalie 2.svg", new Point2D.Double(0.0, 5.0)),
    G4("Goalie 4.svg", new Point2D.Double(3.0, 3.0)),
    G6("Goalie 6.svg", new Point2D.Double(-3.0, 3.0)),
    G8("Goalie 8.svg", new Point2D.Double(0.0, 3.0)),

    BALL("Ball.svg"),
    
    TheGun("TheGun.svg"),

    TheGunNet("TheGunNet.svg");

    private String resourceName;
    private Point2D.Double ballOffset;
    private SVGPainter painter;
    private ColorSwapperGraphics swapper;

    SVG(String resourceName)
    {
        this.resourceName = resourceName;
    }

    SVG(String resourceName, Point2D.Double ballOffset)
    {
        this.resourceName = resourceName;
        this.ballOffset = ballOffset;
    }

    public URL getResource()
    {
        // The name has no leading slash, so Class.getResource resolves it relative to this class's
        // package.
        return getClass().getResource(resourceName);
    }

    public InputStream getResourceAsStream()
    {
        return getClass().getResourceAsStream(resourceName);
    }

    public void paint(Graphics2D g2d)
    {
        paint(g2d, null);
    }

    public void paint(Graphics2D g2d, Color color)
    {
        if (painter == null) {
            painter = new SVGPainter(this);
            // This ordinal test covers every constant declared up to G8, so a constant inserted
            // before G8 also gets a colour swapper.
            if (ordinal() <= G8.ordinal())
                swapper = new ColorSwapperGraphics(new Color(0xED, 0x1C, 0x24));
            if (ordinal() == BALL.ordinal())
                swapper = new ColorSwapperGraphics(new Color(0xFF, 0xFF, 0xFF));
        }
        // A colour is applied only when a swapper exists; with a null colour, or for TheGun and
        // TheGunNet, the drawing is painted in its own colours.
        if (swapper != null && color != null) {
            swapper.setBase(g2d, color);
            painter.paint(swapper);
        } else {
            painter.paint(g2d);
        }
    }

    public SVG getLeftRightFlip()
    {
        // Pairs drawings that mirror each other left to right; any constant not listed maps to
        // itself.
        switch (this) {
        case D1: return D3;
        case D3: return D1;
        case D4: return D6;
        case D6: return D4;
        case D7: return D9;
        case D9: return D7;
        case G4: return G6;
        case G6: return G4;
        case I4: return I6;
        case I6: return I4;
        case T1: return T3;
        case T3: return T1;
        case T7: return T9;
        case T9: return T7;
        default: return this;
        }
    }

    public SVG getTopBottomFlip()
    {
        // Pairs drawings that mirror each other top to bottom, for example D2 with D8 and D1 with
        // D7; unlisted constants map to themselves.
        switch (this) {
        case D2: return D8;
        case D8: return D2;
        case T1: return T7;
        case T7: return T1;
        case T3: return T9;
        case T9: return T3;
        case G2: return G8;
        case G8: return G2;
        case D1: return D7;
        case D7: return D1;
        case D3: return D9;
        case D9: return D3;
        case I2: return I8;
        case I8: return I2;
        default: return this;
        }
    }

    public Point2D.Double getBallOffset()
    {
        // Returns a new point on each call, so callers cannot alter the offset stored in the
        // constant.
        return new Point2D.Double(ballOffset.x, ballOffset.y);
    }

    public static final PropertyList<SVG> list = new PropertyList<SVG>(SVG.class);
}
