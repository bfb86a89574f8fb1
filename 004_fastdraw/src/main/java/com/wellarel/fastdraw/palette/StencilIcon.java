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
import com.wellarel.fastdraw.stencil.RouteStencil;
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

/**
 * The icon you see in the stencil palette (or the list panel with old palette)
 */
public class StencilIcon extends JLabel implements DragAndDropPaintable {

	protected Class type;
	protected Stencil stencilTemplate;
	protected boolean showLinePopup = false;;

	public static Font arial = new Font("Arial", Font.PLAIN, 12);

	protected RenderProperties renderPropsPalette = new RenderProperties();
	protected RenderProperties renderPropsDrag = new RenderProperties();

	public StencilIcon(String label, Icon icon, int horizontalAlignment, Class _type) {
		this(label, icon, false, horizontalAlignment, _type, arial.deriveFont(Font.PLAIN, 12), false);
	}

	public StencilIcon(String label, Icon icon, boolean hideLabel, int horizontalAlignment, Class _type) {
		this(label, icon, hideLabel, horizontalAlignment, _type, arial.deriveFont(Font.PLAIN, 12), false);
	}

	public StencilIcon(String label, Icon icon, int horizontalAlignment, Class _type, boolean showLinePopup) {
		this(label, icon, false, horizontalAlignment, _type, arial.deriveFont(Font.PLAIN, 12), showLinePopup);
	}

	public StencilIcon(String label, Icon icon, int horizontalAlignment, Class _type, Font labelfont) {
		this(label, icon, false, horizontalAlignment, _type, labelfont, false);
	}

	/**
	 * Each stencil is made stampable
	 * 
	 * @param hideLabel if true, the label is shown only as tooltip
	 */
	public StencilIcon(String label, Icon icon, boolean hideLabel, int horizontalAlignment, Class _type,
			Font labelfont, boolean showLinePopup) {
		super(hideLabel ? null : label, icon, horizontalAlignment);
		type = _type;
		this.showLinePopup = showLinePopup;

		if (hideLabel)
			setToolTipText(label);
		setFont(labelfont);

		// create stencilTemplate to render in the palette. Note this template isn't rendered on
		// the canvas!
		try {
			// The template is built at the origin only to draw the palette and drag images. If the
			// stencil type lacks a (double, double) constructor, this stays null and
			// paintDragImage will fail.
			stencilTemplate = (Stencil) type.getConstructor(new Class[] { double.class, double.class })
					.newInstance(new Object[] { 0, 0 });
		}
		catch (Exception e) {
			// ignore
		}

		// makes stencil drawing stamp-esque
		new RubberStampAction(this, FrameEditor.getInstances()) {

			@Override
			protected boolean isStampingAllowed() {
				// Stamping needs at least the ADVANCED product level, and it is blocked while the
				// play is in fast-motion mode.
				return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)
						&& FastDrawController.currentPlayEditor().getPlayComponent().getMode() != PlayComponent.EditMode.FAST_MOTION;
			}

			@Override
			public void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
				try {
					Point2D.Double dropPt = new Point2D.Double(dropX, dropY);
					Point2D.Double framePt = new Point2D.Double(0D, 0D);
					FrameEditor frameEditor = (FrameEditor) dropTarget;
					Frame frame = frameEditor.getFrame();
					// The drop point comes in editor pixels and must be mapped into frame
					// coordinates before the stencil is built.
					frameEditor.inverseTransform(dropPt, framePt);

					Stencil stencil = createStencil(framePt.getX(), framePt.getY());
					// A zero move is used only for its side effect of clamping the stencil into
					// the court's visible rectangle.
					stencil.move(0D, 0D, frame.getCourt().getVisibleRectangle()); // confines point to visible
																					// rectangle

					// if this is the first stencil they add, set the alternate description
					if (frame.size() == 0 && frame.getDescription().length() == 0) {
						frameEditor.setAlternateDescription();
						frameEditor.invalidate();
						FastDrawController.currentPlayEditor().getPlayComponent().validate();
						FastDrawController.currentPlayEditor().getPlayComponent()
								.scrollRectToVisible(frameEditor.getBounds());
					}

					// The cast assumes showLinePopup is set only for icons whose type is a
					// RouteStencil. Any other type throws here, and the drop is then not added.
					if (isShowLinePopup())
						frameEditor.showLineTypePopup((RouteStencil) stencil);

					// The overlap check must run before the add, so that a replaced stencil is
					// removed and the new one is never compared with itself.
					StencilSwap.swap(stencil, frame);
					frame.add(stencil);
					frameEditor.setSelectedStencil(stencil);
					// Registering the add with the restore manager makes the drop undoable as one
					// step.
					frameEditor.getRestoreManager().addedStencils(frame, Arrays.asList(new Stencil[] { stencil }));

					if (startInEditMode())
						stencil.startEditMode(frameEditor, dropX, dropY);

					frame.getPlay().setModified();

					if (FastDrawController.currentPlayLibrary() != null)
						FastDrawController.currentPlayLibrary().repaint();

					repaint();
				}
				catch (Exception e) {
					new UnhandledExceptionHandler().uncaughtException(e);
				}
			}

		};
	}

	/** Subclasses can override this method to indicate which stencil this class represents */

	public Stencil createStencil(double x, double y) {
		try {
			// The stencil class must have a public (double, double) constructor. On failure this
			// reports the error and returns null, and the drop handler then fails when it calls
			// move.
			return (Stencil) type.getConstructor(new Class[] { double.class, double.class }).newInstance(
					new Object[] { x, y });
		}
		catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			return null;
		}
	}

	public boolean startInEditMode() {
		return true;
	}

	public boolean isShowLinePopup() {
		return showLinePopup;
	}

	/**
	 * Paints when being dragged (by mouse)
	 */

	public void paintDragImage(Graphics2D g) {
		double scale = FastDrawController.currentPlayEditor().getScale();
		// The transform is saved so the scale and any rotation applied below can be undone for the
		// caller.
		AffineTransform tr = g.getTransform();
		g.scale(scale, scale);
		try {
			// The drag image is rendered with the play's first frame and its court, so orientation
			// and styling match the canvas.
			renderPropsDrag.frame = FastDrawController.currentPlayEditor().getCurrentPlay().get(0);
		}
		catch (Exception e) {
			// ignore
		} // sometimes throws exception maybe because of something null at startup? easy fix is to just catch and ignore
			// exceptions in background
		try {
			renderPropsDrag.court = renderPropsDrag.frame.getCourt();
		}
		catch (Exception e) {
			// ignore
		} // sometimes throws exception maybe because of something null at startup? easy fix is to just catch and ignore
			// exceptions in background
		try {
			// On a horizontal court the image is turned a quarter turn counter-clockwise to match
			// the rotated canvas.
			if (renderPropsDrag.court.getOrientation() == Court.Orientation.Horizontal)
				g.rotate(-Math.PI / 2);
		}
		catch (Exception e) {
			// ignore
		} // sometimes throws exception maybe because of something null at startup? easy fix is to just catch and ignore
			// exceptions in background
		stencilTemplate.render(g, renderPropsDrag);
		g.setTransform(tr);
	}

	public Dimension getDragImageSize() {
		// TODO: probably want something different here since it is used for positioning mech
		double scale = FastDrawController.currentPlayEditor().getScale();
		// This is a fixed 100-unit square scaled with the editor. For example, a scale of 1.5
		// gives 150x150.
		return new Dimension((int) (scale * 100D), (int) (scale * 100D));
	}

}
