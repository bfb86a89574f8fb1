/*
 * A placeholder court with fixed geometry: a 50 by 50 square at the origin, drawn with the heavy
 * bounding stroke inside a padded visible area. Background, grid and bounding box draw nothing, so
 * Court.render shows only that square. The court holds no per-instance state, so copy hands back
 * the same object. Its factory builds a fresh instance for every create call.
 */
package com.wellarel.fastdraw.court;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A court to use for rendering objects like thumbnails and stencil previews
 */
public class EmptyCourt extends Court
{
    private static final Rectangle2D.Double boundingBox = new Rectangle2D.Double(0,0, 50, 50);
    /**
     * Pads the square by 3 on every side, giving x and y of -3 and a size of 56, so getWidth and
     * getLength both return 56.
     */
    private static final Rectangle2D.Double outerBox = new Rectangle2D.Double(boundingBox.getX() - 3, boundingBox.getY() - 3, boundingBox.getWidth() + 6, boundingBox.getHeight() + 6);
    
    @Override
    public void renderLines(Graphics2D g, RenderProperties props)
    {
        // renderBoundingBox is empty, so this square is the court's only outline.
        g.setStroke(strokeBoundingBox);
        g.draw(getSubCourtRectangle());
    }
    
    @Override
    public void renderGrid(Graphics2D g, RenderProperties props)
    {
    }
    
    @Override
    public void renderBackground(Graphics2D g, RenderProperties props)
    {
    }
    
    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props)
    {
    }
    
    @Override
    public Rectangle2D.Double getSubCourtRectangle()
    {
        return boundingBox;
    }
    
    @Override
    public Rectangle2D.Double getVisibleRectangle()
    {
        return outerBox;
    }
    
    @Override
    public Rectangle2D.Double getFullCourtRectangle()
    {
        return outerBox;
    }
    
    @Override
    public Court copy()
    {
        // All geometry lives in static final fields, so sharing this instance is enough.
        return this;
    }
    
    @Override
    public double getOriginX()
    {
        return 0;
    }
    
    @Override
    public double getOriginY()
    {
        return 0;
    }
    
    @Override
    public void write(DataOutputStream dos) throws IOException
    {
        // With assertions disabled nothing is written, so Court.getBytes returns an empty array.
        assert(false): "An EmptyCourt should never get written";
    }
    
    @Override
    public CourtFactory getFactory()
    {
        return new CourtFactory()
        {
            
            @Override
            public Court read(byte[] courtData)
            {
                assert(false): "An EmptyCourt should never get read";
                return new EmptyCourt();
            }
            
            @Override
            public Court read(DataInputStream dis) throws IOException
            {
                assert(false): "An EmptyCourt should never get read";
                return new EmptyCourt();
            }
            
            @Override
            public Court create(CourtType courtType)
            {
                // The court type is ignored, so every type yields the same square court.
                return new EmptyCourt();
            }

            @Override
            public Court createDefault()
            {
                return new EmptyCourt();
            }
        };
    }

}
