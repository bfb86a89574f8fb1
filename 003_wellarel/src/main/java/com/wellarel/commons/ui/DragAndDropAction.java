package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Mouse driven drag and drop of a source component onto drop targets. While
 * dragging, a window under the mouse shows the source's drag image (when it
 * is {@link DragAndDropPaintable}); the drop calls
 * {@link #componentDropped}, a release off every target {@link #dragAbandoned}.
 * Coordinates: drag point in the source, drop point in the target.
 */
public abstract class DragAndDropAction {
	private final JComponent source;
	private List<? extends JComponent> dropTargets;
	private boolean notifyDropTargetDuringDrag;
	private boolean dragOnMousePress = true;
	private boolean showOkToDrop;
	private boolean dragging;
	/**
	 * The press point in the source; passed as dragX/dragY to every callback.
	 */
	private Point dragPoint = new Point();
	private JComponent currentTarget;
	private JWindow dragWindow;

	private final MouseMultiAdapter mouseMultiAdapter = new MouseMultiAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// Recorded on every press, even without a drag, so a drag started later by
			// mouseDragged still reports the press point.
			dragPoint = e.getPoint();
			if (dragOnMousePress && SwingUtilities.isLeftMouseButton(e) && isActive())
				startDrag(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// With dragOnMousePress off, the drag starts on the first movement with the left
			// button held.
			if (!dragging && SwingUtilities.isLeftMouseButton(e) && isActive())
				startDrag(e);
			if (dragging)
				dragTo(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (dragging)
				drop(e);
		}
	};

	public DragAndDropAction(JComponent source, JComponent target) {
		this(source, Collections.singletonList(target));
	}

	public DragAndDropAction(JComponent source, List<? extends JComponent> targets) {
		this.source = source;
		this.dropTargets = targets;
		source.addMouseListener(mouseMultiAdapter);
		source.addMouseMotionListener(mouseMultiAdapter);
	}

	/**
	 * Starts dragging at once from the given event (one that the source is
	 * handling).
	 */
	public DragAndDropAction(JComponent source, JComponent target, int clickCount, MouseEvent dragEvent) {
		this(source, Collections.singletonList(target), clickCount, dragEvent);
	}

	public DragAndDropAction(JComponent source, List<? extends JComponent> targets, int clickCount,
			MouseEvent dragEvent) {
		this(source, targets);
		dragPoint = dragEvent.getPoint();
		// dragTo follows at once so the window is placed and the first target found before any
		// further event.
		startDrag(dragEvent);
		dragTo(dragEvent);
	}

	public MouseMultiAdapter getMouseMultiAdapter() {
		return mouseMultiAdapter;
	}

	public void setNotifyDropTargetDuringDrag(boolean b) {
		notifyDropTargetDuringDrag = b;
	}

	public void setDragOnMousePress(boolean b) {
		dragOnMousePress = b;
	}

	public void setShowOkToDrop(boolean b) {
		showOkToDrop = b;
	}

	public void setDropTargets(List<JComponent> targets) {
		dropTargets = new ArrayList<JComponent>(targets);
	}

	List<? extends JComponent> getDropTargets() {
		return dropTargets;
	}

	JComponent getDragSource() {
		return source;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Whether drags may start now.
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * The window showing the drag image.
	 */
	public JWindow getDragWindow() {
		if (dragWindow == null) {
			dragWindow = new JWindow(SwingUtilities.getWindowAncestor(source));
			// Not focusable, so showing it does not take the focus from the source's window.
			dragWindow.setFocusableWindowState(false);
			// see-through, so the window shows only what the source paints
			if (dragWindow.getGraphicsConfiguration().getDevice()
					.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT))
				dragWindow.setBackground(new Color(0, 0, 0, 0));
			dragWindow.setContentPane(new JComponent() {
				@Override
				protected void paintComponent(Graphics g) {
					if (isImageCentred())
						g.translate(getWidth() / 2, getHeight() / 2);
					if (source instanceof DragAndDropPaintable)
						((DragAndDropPaintable) source).paintDragImage((Graphics2D) g);
				}
			});
			// the window under the pointer may take the drag's later events: the drag goes on from them
			MouseAdapter carryOn = new MouseAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					if (dragging)
						dragTo(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (dragging)
						drop(e);
				}
			};
			dragWindow.addMouseListener(carryOn);
			dragWindow.addMouseMotionListener(carryOn);
		}
		return dragWindow;
	}

	private void startDrag(MouseEvent e) {
		dragging = true;
		currentTarget = null;
		if (source instanceof DragAndDropPaintable) {
			Dimension size = ((DragAndDropPaintable) source).getDragImageSize();
			// Without a paintable source or with an empty size, no window shows, but the drag
			// still runs.
			if (size != null && size.width > 0 && size.height > 0) {
				getDragWindow().setSize(size);
				moveWindow(e);
				getDragWindow().setVisible(true);
			}
		}
	}

	/**
	 * Whether the source paints its drag image around (0,0): the window is
	 * then centred on the pointer, with the image's origin at its centre.
	 */
	boolean isImageCentred() {
		return false;
	}

	void moveWindow(MouseEvent e) {
		if (dragWindow == null)
			return;
		Point p = e.getLocationOnScreen();
		if (isImageCentred())
			dragWindow.setLocation(p.x - dragWindow.getWidth() / 2, p.y - dragWindow.getHeight() / 2);
		else
			// keep the image beside the pointer, so the events still reach the source
			dragWindow.setLocation(p.x + 8, p.y + 8);
	}

	/**
	 * The showing target whose visible part is under the event's point, with
	 * the point converted into its coordinates. An event on the drag window is
	 * taken at its own screen point, as the window may have moved on since;
	 * other points are converted from the event's component.
	 */
	JComponent findTarget(MouseEvent e, Point targetPoint) {
		Component from = e.getComponent();
		// Events from the carryOn listener come from the drag window, not the source.
		boolean onDragWindow = dragWindow != null && SwingUtilities.isDescendingFrom(from, dragWindow);
		for (JComponent t : dropTargets) {
			if (t == null || !t.isShowing())
				continue;
			Point p;
			if (onDragWindow) {
				p = e.getLocationOnScreen();
				SwingUtilities.convertPointFromScreen(p, t);
			} else
				p = SwingUtilities.convertPoint(from, e.getPoint(), t);
			// The point must be in the visible part too, so a target scrolled out of view does not
			// take it; the first matching target in list order wins.
			if (t.contains(p) && t.getVisibleRect().contains(p)) {
				targetPoint.setLocation(p);
				return t;
			}
		}
		return null;
	}

	private void dragTo(MouseEvent e) {
		moveWindow(e);
		Point p = new Point();
		JComponent target = findTarget(e, p);
		if (showOkToDrop)
			source.setCursor(target != null ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
		// Fires when leaving a target or moving straight to another, before componentDragged for
		// the new one.
		if (target != currentTarget && currentTarget != null && notifyDropTargetDuringDrag)
			componentDraggedOffTarget();
		currentTarget = target;
		if (target != null && notifyDropTargetDuringDrag)
			componentDragged(target, dragPoint.x, dragPoint.y, p.x, p.y);
	}

	private void drop(MouseEvent e) {
		Point p = new Point();
		JComponent target = findTarget(e, p);
		// Ends the drag first, so during componentDropped the window is hidden and isDragging is
		// false; cleanup runs even if the callback throws.
		endDrag();
		try {
			if (target != null)
				componentDropped(target, dragPoint.x, dragPoint.y, p.x, p.y);
			else
				dragAbandoned();
		} finally {
			cleanup();
		}
	}

	private void endDrag() {
		dragging = false;
		currentTarget = null;
		if (dragWindow != null)
			dragWindow.setVisible(false);
		if (showOkToDrop)
			source.setCursor(null);
	}

	/**
	 * Stops a running drag as abandoned.
	 */
	public void cancel() {
		// Does nothing when no drag is running; cleanup is then not called.
		if (dragging) {
			endDrag();
			dragAbandoned();
			cleanup();
		}
	}

	/**
	 * Stops listening to the source and frees the drag window.
	 */
	public void dispose() {
		// Ends a running drag without calling dragAbandoned or cleanup.
		endDrag();
		source.removeMouseListener(mouseMultiAdapter);
		source.removeMouseMotionListener(mouseMultiAdapter);
		if (dragWindow != null) {
			dragWindow.dispose();
			dragWindow = null;
		}
	}

	protected abstract void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY);

	/**
	 * Called while dragging over a target when notifying during drags.
	 */
	protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
	}

	protected void componentDraggedOffTarget() {
	}

	protected void dragAbandoned() {
	}

	/**
	 * Called after every drop or abandoned drag.
	 */
	protected void cleanup() {
	}
}
