/*
 * A palette label that stands for one Stencil subclass and lets the user drag new instances of it
 * onto frame editors. The class passed in is instantiated by reflection in two places: once at the
 * origin as a template that only paints the drag image, and again at the drop point through
 * createStencil. The anonymous stamping action allows a drag only at a sufficient license level
 * and outside fast-motion mode. On drop it maps the point into frame coordinates, adds the stencil
 * and selects it, reports it to the restore manager and marks the play modified.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.PlayComponent;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class StencilIcon extends JLabel implements DragAndDropPaintable {
	/**
	 * The Stencil subclass to instantiate. getConstructor only finds a public constructor taking
	 * (double, double).
	 */
	protected Class	type;

	/**
	 * Left null when the reflective construction in the constructor throws, because that exception
	 * is swallowed.
	 */
	protected Stencil stencilTemplate;

	public static Font	arial	= new Font("Arial", Font.PLAIN, 12);

	protected RenderProperties renderPropsPalette = new RenderProperties();
	/**
	 * Reused across drag paints. Its frame and court are refreshed on each paintDragImage call and
	 * keep their previous values when a lookup throws.
	 */
	protected RenderProperties renderPropsDrag = new RenderProperties();

	public StencilIcon(String label, Icon icon, int horizontalAlignment, Class type) {
		// Defaults to plain 12-point Arial.
		this(label, icon, horizontalAlignment, type, StencilIcon.arial.deriveFont(Font.PLAIN, 12));
	}

	public StencilIcon(String label, Icon icon, int horizontalAlignment, Class type, Font font) {
		super(label, icon, horizontalAlignment);
		this.type = type;
		setFont(font);
		try {
			this.stencilTemplate = (Stencil) type.getConstructor(double.class, double.class).newInstance(0, 0);
		} catch (Exception ignore) {
		}

		// Make the stencil subclasses easily draggable in the play editor
		new RubberStampAction(this, FrameEditor.getInstances()) {
			// Stamping needs at least the ADVANCED product level and the current play editor not
			// in FAST_MOTION mode.
			protected boolean isStampingAllowed() {
				return (
						License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) &&
								FastDrawController.currentPlayEditor().getPlayComponent().getMode() != PlayComponent.EditMode.FAST_MOTION
				);
			}

			public void componentDropped(JComponent dropTarget, int dx, int dy, int dropX, int dropY) {
				// A read-only license ends the drop here, before any stencil is built.
				if (License.getInstance().isReadonly(true)) {
					return;
				}

				try {
	                Point2D.Double dropPt = new Point2D.Double(dropX, dropY);
	                Point2D.Double target = new Point2D.Double(0.0, 0.0);

	                FrameEditor destination = (FrameEditor) dropTarget;
	                Frame frame = destination.getFrame();
	                // The drop point is in the editor's coordinates; the inverse transform
	                // converts it into frame coordinates for the new stencil.
	                destination.inverseTransform(dropPt, target);
	                Stencil stencil = StencilIcon.this.createStencil(target.getX(), target.getY());
	                stencil.move(0, 0, frame.getCourt().getVisibleRectangle());

	                /* If a frame has no content and no description,
	                 * set an alternate description on the frame editor.
	                 */
	                if (frame.size() == 0 && frame.getDescription().length() == 0) {
	                	destination.setAlternateDescription();
	                	destination.invalidate();
	                	// The play component is validated before scrolling so the editor's changed
	                	// layout is in place when its bounds are scrolled into view.
	                	FastDrawController.currentPlayEditor().getPlayComponent().validate();
	                	FastDrawController.currentPlayEditor().getPlayComponent().scrollRectToVisible(destination.getBounds());
	                }

	                StencilSwap.swap(stencil, frame);
	                frame.add(stencil);

	                destination.setSelectedStencil(stencil);
	                // This runs after frame.add, so the restore manager is told about a stencil
	                // the frame already holds.
	                destination.getRestoreManager().addedStencils(frame, Arrays.asList(stencil));
	                // Subclasses can override startInEditMode to skip editing on drop; the default
	                // is true.
	                if (StencilIcon.this.startInEditMode()) {
	                	stencil.startEditMode(destination, dropX, dropY);
	                }

	                frame.getPlay().setModified();
	            	if (FastDrawController.currentPlayLibrary() != null) {
	            		FastDrawController.currentPlayLibrary().repaint();
	            	}
	                StencilIcon.this.repaint();
				} catch (Exception e) {
					// Any failure during the drop goes to the shared handler instead of
					// propagating into the drag code.
					new UnhandledExceptionHandler().uncaughtException(e);
				}
			}
		};
	}

	/**
	 * Builds a stencil at (x, y) in frame coordinates through the type's (double, double)
	 * constructor. Any reflection failure is reported and null is returned.
	 */
	public Stencil createStencil(double x, double y) {
		try {
			Stencil stencil = (Stencil) this.type.getConstructor(double.class, double.class).newInstance(x, y);
			return stencil;
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
		}
		return null;
	}

	public boolean startInEditMode() {
		return true;
	}

	/**
	 * Paints the template scaled by the current editor's scale, using the first frame of the
	 * current play and its court as render context. The saved transform is restored at the end so
	 * the scale and rotation do not leak to later painting.
	 */
	public void paintDragImage(Graphics2D g2) {
		double s = FastDrawController.currentPlayEditor().getScale();
		AffineTransform savedTransform = g2.getTransform();
    	g2.scale(s,s);
		try {
			this.renderPropsDrag.frame = FastDrawController.currentPlayEditor().getCurrentPlay().get(0);
		} catch (Exception e) {}
		try {
			this.renderPropsDrag.court = this.renderPropsDrag.frame.getCourt();
		} catch (Exception e) {}

		// Rotate the picture for a horizontal court
		try {
    		if (this.renderPropsDrag.court.getOrientation() == Court.Orientation.Horizontal) {
       	    	// Horizontal courts rotate the image by -90 degrees to match the court's
       	    	// orientation.
       	    	g2.rotate(-Math.PI/2);
    		}
		} catch (Exception e) {}

		this.stencilTemplate.render(g2, this.renderPropsDrag);
		g2.setTransform(savedTransform);
	}

	public Dimension getDragImageSize() {
		double s = FastDrawController.currentPlayEditor().getScale();
		// A square 100-unit box scaled by the editor scale; the int cast truncates, so a scale of
		// 0.755 gives 75 by 75.
		return new Dimension((int)(s*100), (int)(s*100));
	}
}
