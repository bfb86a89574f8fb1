/*
 * Draws one frame on screen by rendering it through a wrapped FrameRenderer into an off-screen
 * image, then copying that image to the component. Most public methods pass straight through to
 * that renderer. The image is created lazily in paint and set back to null on resize, setFrame or
 * setPreferredWidth, so the next paint rebuilds it at the current size. Before each render, paint
 * writes the renderer's border width and negative space into the render properties held by the
 * current play editor, which every instance shares. Subclasses enable the drag handle, the focus
 * ring and drag suppression by overriding three protected predicates that return false here.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class FrameUIRenderer extends JComponent
{
    /**
     * Width of the widest focus-ring stroke; the static arrays get GRAD_WIDTH + 1 slots so a
     * stroke width can be used directly as an index.
     */
    private static final int GRAD_WIDTH = 8;

    private FrameRenderer renderer = new FrameRenderer();
    private Image doubleBuffer = null;

    ComponentAdapter componentAdapter = new ComponentAdapter()
    {
        @Override
        public void componentResized( ComponentEvent e )
        {
            // Nulling the buffer makes the next paint create one that matches the new size.
            doubleBuffer = null;
        }
    };
    /**
     * Shared by all instances; paint resets its bounds each time before drawing it.
     */
    private static Rectangle2D focusRectangle = new Rectangle2D.Double();

    private static BasicStroke[] gradStrokes = new BasicStroke[GRAD_WIDTH + 1];
    private static Color[] gradColors = new Color[GRAD_WIDTH + 1];
    static
    {
        // Only the even indices 8, 6, 4 and 2 are filled; indices 0, 1 and the odd ones stay null,
        // so callers must use even indices of at least 2.
        for ( int i = GRAD_WIDTH; i >= 2; i -= 2 )
        {
            // Width 8 gives pct 0, which is pure dark blue; width 2 gives 6/7, about 0.86 white,
            // so narrower strokes are lighter.
            float pct = (GRAD_WIDTH - i) / (float) (GRAD_WIDTH - 1);
            gradColors[ i ] = getMixedColor( Color.WHITE, pct, JTitledPanel.darkBlue, 1 - pct );
            gradStrokes[ i ] = new BasicStroke( i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
        }

    }

    /**
     * Blends two colors component-wise using the given weights.
     */
    private static Color getMixedColor( Color c1, float pct1, Color c2, float pct2 )
    {
        // Components are RGB plus alpha, so alpha is blended too; weights that add up to 1 keep
        // each value within 0..1, which the float Color constructor requires.
        float[] clr1 = c1.getComponents( null );
        float[] clr2 = c2.getComponents( null );
        for ( int i = 0; i < clr1.length; i++ )
            clr1[ i ] = clr1[ i ] * pct1 + clr2[ i ] * pct2;

        return new Color( clr1[ 0 ], clr1[ 1 ], clr1[ 2 ], clr1[ 3 ] );
    }

    public FrameUIRenderer()
    {
        addComponentListener( componentAdapter );
    }

    protected boolean isFocusRectanglePainted()
    {
        return false;
    }

    protected boolean isDragHandlePainted()
    {
        return false;
    }

    protected boolean isBeingDragged()
    {
        return false;
    }

    protected boolean isPointInDragHandle( Point p )
    {
        // The hit area is the 32 by 15 pixel box at the top left, which holds the grip lines paint
        // draws from x 6 to 30.
        return isDragHandlePainted() && p.x < 32 && p.y < 15;
    }

    @Override
    public void paint( Graphics g )
    {
        if ( doubleBuffer == null )
            doubleBuffer = createImage( getWidth(), getHeight() );

        Graphics2D g2d = (Graphics2D) doubleBuffer.getGraphics();
        g2d.setRenderingHints( Rendering.fractionalRenderingHints );
        g2d.setColor( Color.white );
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        if ( isDragHandlePainted() )
        {
            g2d.setColor( gradColors[ 4 ] );
            // Draws four grip lines at y = 6, 8, 10 and 12.
            for ( int i = 1; i < 8; i += 2 )
                g2d.drawLine( 6, 5 + i, 30, 5 + i );
        }
        if ( isFocusRectanglePainted() )
        {
            // Width and height are reduced by 1 so the right and bottom edges of the outline fall
            // inside the component.
            focusRectangle.setRect( 0, 0, getWidth() - 1, getHeight() - 1 );
            // The strokes go from widest and darkest to narrowest and lightest, each pass
            // overdrawing the centre of the last, which gives a soft gradient edge.
            for ( int i = GRAD_WIDTH; i >= 2; i -= 2 )
            {
                g2d.setColor( gradColors[ i ] );
                g2d.setStroke( gradStrokes[ i ] );
                g2d.draw( focusRectangle );
            }
        }

        // These translations shift the drawing right by the border, and down by the border plus
        // any extra negative space the renderer reserved above the frame.
        FastDrawController.currentPlayEditor().renderProps.xTranslation = renderer.getBorderWidth();
        FastDrawController.currentPlayEditor().renderProps.yTranslation = renderer.getBorderWidth() + renderer.getNegativeSpaceUsed();

        g2d.setColor( Color.black );
        // While the frame is being dragged, only the background and decorations are painted, not
        // the frame content.
        if ( !isBeingDragged() )
        {
            render( g2d, FastDrawController.currentPlayEditor().renderProps );
            AffineTransform save = g2d.getTransform();
            // setTransform replaces the renderer's translation with its coordinate transform, so
            // the overlay draws in frame coordinates.
            g2d.setTransform( renderer.getCoordinateTransform() );
            renderOverlay( g2d, FastDrawController.currentPlayEditor().renderProps );
            g2d.setTransform( save );
        }

        // Only this Graphics is released; the buffer image is kept for later paints.
        g2d.dispose();

        g.drawImage( doubleBuffer, 0, 0, null );
    }

    /**
     * Empty hook that subclasses override to draw on top of the frame in frame coordinates.
     */
    public void renderOverlay( Graphics2D g2d, RenderProperties props )
    {
    }

    public Point2D transform( Point2D ptSrc, Point2D ptDst )
    {
        return renderer.getCoordinateTransform().transform( ptSrc, ptDst );
    }

    public Point2D inverseTransform( Point2D ptSrc, Point2D ptDst ) throws NoninvertibleTransformException
    {
        // Maps component pixels back to frame coordinates; it throws when the transform cannot be
        // inverted, for example at scale zero.
        return renderer.getCoordinateTransform().inverseTransform( ptSrc, ptDst );
    }

    public void computeHeight()
    {
        renderer.computeHeight();
    }

    public int getBorderWidth()
    {
        return renderer.getBorderWidth();
    }

    public Frame getFrame()
    {
        return renderer.getFrame();
    }

    public float getNegativeSpaceUsed()
    {
        return renderer.getNegativeSpaceUsed();
    }

    @Override
    public Dimension getPreferredSize()
    {
        return renderer.getPreferredSize();
    }

    public double getScale()
    {
        return renderer.getScale();
    }

    public String getTitle()
    {
        return renderer.getTitle();
    }

    public void render( Graphics2D g2d, RenderProperties props )
    {
        renderer.render( g2d, props );
    }

    public void setAlternateDescription()
    {
        renderer.setAlternateDescription();
    }

    public void setBorderWidth( int borderWidth )
    {
        renderer.setBorderWidth( borderWidth );
    }

    public void setDescription( Frame frame )
    {
        renderer.setDescription( frame );
    }

    public void setFrame( Frame frame )
    {
        renderer.setFrame( frame );
        // A new frame can change the component's size, so the buffer is recreated on the next
        // paint.
        doubleBuffer = null;
    }

    public void setInnerBottomLeft( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setInnerBottomLeft( html, font, color, template );
    }

    public void setInnerBottomRight( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setInnerBottomRight( html, font, color, template );
    }

    public void setInnerTopLeft( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setInnerTopLeft( html, font, color, template );
    }

    public void setInnerTopRight( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setInnerTopRight( html, font, color, template );
    }

    public void setOuterBottomLeft( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setOuterBottomLeft( html, font, color, template );
    }

    public void setOuterBottomRight( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setOuterBottomRight( html, font, color, template );
    }

    public void setOuterTopLeft( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setOuterTopLeft( html, font, color, template );
    }

    public void setOuterTopRight( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setOuterTopRight( html, font, color, template );
    }

    public void setPreferredWidth( int preferredWidth )
    {
        renderer.setPreferredWidth( preferredWidth );
        doubleBuffer = null;
    }

    public void setTitle( String html, Object font, Color color, LayoutTemplate template )
    {
        renderer.setTitle( html, font, color, template );
    }

    public void setTitle( String title )
    {
        renderer.setTitle( title );
    }
}
