/*
 * Base for player-position shapes drawn around one point, using TextStencil with empty text.
 * render wraps the subclass's renderShape in a pushed and popped set of fractional rendering
 * hints. When the current play editor has snapToGrid set, drags and moves snap the point to half
 * the court's grid spacing, measured from the court origin. This relies on
 * FrameEditor.getCurrent() and FastDrawController.currentPlayEditor() being available. Hit testing
 * uses a box of fixed height around the point.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.position.Position;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class PositionShapeStencil extends TextStencil implements PlayerStencil {
	
	public static final double CIRCLE_DIAMETER = 4.8;
	public static final double TEXT_HEIGHT = 1.85;

	public PositionShapeStencil(double x, double y) {
        super("", x, y, 0.0f, false, false);
		point.setLocation(x, y);
	}

	public Stencil copy() {
		PositionShapeStencil copy = (PositionShapeStencil) copyTypeOnly();
		copy.point.x = point.x;
		copy.point.y = point.y;
		return copy;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PositionShapeStencil)) {
			return false;
		}
		PositionShapeStencil that = (PositionShapeStencil) o;
		if (!point.equals(that.point)) {
			return false;
		}
		// Only point and text are compared, so shapes of different subclasses or widths at the
		// same spot with the same text are equal.
		if (text != null ? !text.equals(that.text) : that.text != null) {
			return false;
		}
		return true;
	}

    /**
     * Used only in the bounding box, and only when it is wider than CIRCLE_DIAMETER.
     */
    protected double width = CIRCLE_DIAMETER;

    @Override
    public final void render(Graphics2D g, RenderProperties props) {
        // The pop after renderShape restores the hints that were in place before this shape was
        // drawn.
        Rendering.push(g, Rendering.fractionalRenderingHints);
        renderShape(g, props, null);
        Rendering.pop(g);
    }

    public abstract void renderShape(Graphics2D g, RenderProperties props, Position position);

	public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
		return (getBoundingRectangle(orientation).intersects(rect));
	}

	public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
    }

    // rounds d to the nearest grid line starting at origin
    private double toNearest(double d, double origin, double spacing) {
        // Example: with d = 3.3, origin 0 and spacing 1.0, round(3.3) = 3, giving 3.0.
        return origin + (spacing * Math.round((d-origin) / spacing));
    }

    @Override
    public void setTemporaryTranslation(double tx, double ty) {
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawController.currentPlayEditor().renderProps.snapToGrid) {
            // The offset becomes an absolute position, is snapped, then turned back into an
            // offset; e.g. x 2.0 with tx 1.3 and spacing 1.0 snaps 3.3 to 3.0, giving 1.0.
            super.setTemporaryTranslation(
                toNearest(tx+point.getX(), court.getOriginX(), Court.getGridSpacing()/2.0) - point.getX(),
                toNearest(ty+point.getY(), court.getOriginY(), Court.getGridSpacing()/2.0) - point.getY());
        } else {
            super.setTemporaryTranslation(tx, ty);
        }
    }

    protected double autorangeX(double x, Rectangle2D bounds) {
        // The value is range-adjusted by the superclass first, then snapped to the grid when
        // snapping is on.
        double d = super.autorangeX(x, bounds);
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawController.currentPlayEditor().renderProps.snapToGrid) {
            d = toNearest(d, court.getOriginX(), Court.getGridSpacing()/2.0);
        }
        return d;
    }

    protected double autorangeY(double y, Rectangle2D bounds) {
        double d = super.autorangeY(y, bounds);
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawController.currentPlayEditor().renderProps.snapToGrid) {
            d = toNearest(d, court.getOriginY(), Court.getGridSpacing()/2.0);
        }
        return d;
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Example: width 3 is raised to 4.8, so the box spans x ± 2.4 and y ± 1.2.
        return new Rectangle2D.Double(point.getX() - Math.max(width, CIRCLE_DIAMETER)/2, point.getY() - 1.2, Math.max(width, CIRCLE_DIAMETER), 2.4);
    }

	public void applyTransform(AffineTransform t) {
		Point2D.Double npoint = new Point2D.Double();
		t.transform(point, npoint);
		// The point is replaced, not changed in place, so an object returned earlier by getPoint
		// keeps the old coordinates.
		point = npoint;
	}

	public Point2D getStart() {
		// Start and end are the same stored point object, not a copy.
		return point;
	}

	public Point2D getEnd() {
		return point;
	}

	public Point2D.Double getPoint() {
		return point;
	}
	
	public void setPoint(Point2D p) {
		// This sets the point in place with no range check or grid snapping.
		point.setLocation(p);
	}
	
	public void setPoint(double x, double y) {
		point.setLocation(x, y);
	}
}
