package com.wellarel.fastdraw.court;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Used to show the court and optionally a frame.
 */
@SuppressWarnings("serial")
public class CourtPreview extends JComponent
{
	Court court;
	Frame frame;
	double tx, ty;
	double scale;
	RenderProperties renderProps = new RenderProperties();
	AffineTransform transform = new AffineTransform();

	public CourtPreview()
	{
		setBackground(Color.white);
	}

	public CourtPreview(Court court)
	{
		this.court = court;
		setBackground(Color.white);
	}
	
	/**
	 * Get the court currently rendered
	 */
	public Court getCourt()
	{
		return court;
	}

	/**
	 * Set the court to render.
	 */
	public void setCourt(Court court)
	{
		this.court = court;
		repaint();
	}
	
	/**
	 * Get the render properties. This allows the client to hide the stencils or other aspects of the court.
	 */
	public RenderProperties getRenderProperties()
	{
		return renderProps;
	}

	/**
	 * Set the frame to render.
	 * 
	 * @param frame
	 * @param tx
	 *            translation x
	 * @param ty
	 *            translation y
	 */
	public void setFrame(Frame frame, double tx, double ty)
	{
		this.frame = frame;
		this.tx = tx;
		this.ty = ty;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The transform mirrors every change made to g2d so toFeet can map pixels back to court
		// coordinates; any new g2d transform step needs the same step here.
		transform.setToIdentity();
		Graphics2D g2d = (Graphics2D) g;
		g.setColor(Color.black);
        g2d.translate(0, 0);
        transform.translate(0, 0);

		//
		// Calculate the scale
		//
		double scaleW = this.getSize().width / this.court.getFullCourtRectangle().getWidth();
		double scaleH = this.getSize().height / this.court.getFullCourtRectangle().getHeight();

		// A horizontal court is turned a quarter turn so its length runs down the component, and
		// the scale factors are computed against the swapped sides.
		if (court.getOrientation() == Court.Orientation.Horizontal)
		{
		    // Rotate - so that the court is vertical. This is done because
		    // the preview size is most likely a rectangle vertically - so 
		    // we need to instead show the field vertically.
	        g2d.rotate(-Math.PI / 2);
            transform.rotate(-Math.PI / 2);
		    scaleW = this.getSize().width / this.court.getFullCourtRectangle().getHeight();
            scaleH = this.getSize().height / this.court.getFullCourtRectangle().getWidth();
		}
		
		// The smaller factor keeps the whole court inside the component, e.g. 250x400 pixels over
		// a 50x94 court gives min(5.0, 4.26) = 4.26.
		scale = Math.min(scaleW, scaleH);
		g2d.scale(scale, scale);
		transform.scale(scale, scale);

        // After the -90 degree rotation the court would lie above the origin; shifting by the
        // court width brings it back into view.
        if (court.getOrientation() == Court.Orientation.Horizontal)
        {
            // Translate top top of the rectangle - we rotated before so that
            // should correct the offset
            g2d.translate(-this.court.getFullCourtRectangle().getWidth(), 0);
            transform.translate(-this.court.getFullCourtRectangle().getWidth(), 0);
        }

		Rendering.push(g, Rendering.normalRenderingHints);

		// Render the court
		renderProps.court = this.court;
		// Bounds come from the frame's court when a frame is set, while the preview's own court is
		// what is drawn.
		Rectangle2D.Double bounds = (frame != null ? frame.getCourt() : court).getFullCourtRectangle();
		g2d.translate(-bounds.x, -bounds.y);
		transform.translate(-bounds.x, -bounds.y);
		// Clipping is off, so the whole full-court rectangle is drawn, not just the visible
		// rectangle.
		court.render(g2d, renderProps, false);

		// Render the frame
		if (frame != null)
		{
			// This shift is applied to g2d only, so toFeet ignores the frame offset.
			g2d.translate(tx, ty);
			for (Stencil s : frame)
			{
				s.renderImpl(g2d, renderProps);
			}
		}

		Rendering.pop(g);
	}
	
	/**
	 * Translate the pixel point to a foot point - this will take into account the scale and court size.
	 */
	public Point2D.Double toFeet(Point pixels)
	{
        Point2D.Double location = new Point2D.Double();
        try {
            // Uses the transform from the last paint; before the first paint it is the identity,
            // so pixels come back unchanged.
            transform.inverseTransform(pixels, location);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return location;
	}

	@Override
	public Dimension getPreferredSize()
	{
		switch (Project.getCurrent().getSport())
		{
		case SOCCER:
		case FOOTBALL:
		case VOLLEYBALL:
			return new Dimension(300, 300);
		default:
			return new Dimension(250, 400);
		}
	}
}
