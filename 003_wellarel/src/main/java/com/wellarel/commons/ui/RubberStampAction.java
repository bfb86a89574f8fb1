package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Drag and drop that can also stamp: a click on the source (or the
 * constructor, when asked) starts stamping, during which the drag image
 * follows the mouse and each stamping click on a target drops a copy there,
 * until {@link #stampingCompleted(MouseEvent)} says the stamping is done or a
 * click off the targets abandons it. The clicks are caught by a glass pane
 * over the targets' windows, so the targets do not see them.
 */
public abstract class RubberStampAction extends DragAndDropAction {
	/**
	 * Set while stamping; it keeps source clicks from restarting stamping and makes a second
	 * finishStamping a no-op.
	 */
	private boolean stamping;
	/**
	 * Parallel to oldGlassPanes: index i there holds the glass pane that was replaced on the root
	 * pane at index i here.
	 */
	private final List<JRootPane> rootPanes = new ArrayList<JRootPane>();
	private final List<Component> oldGlassPanes = new ArrayList<Component>();

	private final MouseAdapter stampListener = new MouseAdapter() {
		@Override
		public void mouseMoved(MouseEvent e) {
			// sized as it shows: the editor's scale is laid out by now
			getDragWindow().setSize(((DragAndDropPaintable) getDragSource()).getDragImageSize());
			getDragWindow().setVisible(true);
			moveWindow(e);
			stampingUpdate(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			mouseMoved(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Filled by findTarget with the point passed to componentDropped and to the rebuilt
			// popup event.
			Point p = new Point();
			JComponent target = findTarget(e, p);
			// A press off every target ends stamping; the subclass hears it is abandoned before
			// anything is taken down.
			if (target == null) {
				stampingAbandoned();
				finishStamping();
			} else if (isStampingEvent(e)) {
				componentDropped(target, 0, 0, p.x, p.y);
				if (stampingCompleted(e))
					finishStamping();
			} else {
				// Rebuilt with the target as source and p as its position, so doTargetPopup gets
				// target coordinates; the screen position is kept.
				doTargetPopup(new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(), p.x, p.y,
						e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
			}
		}
	};

	/**
	 * @param startStamping true to start stamping at once
	 */
	public RubberStampAction(JComponent source, JComponent target, boolean startStamping) {
		this(source, Collections.singletonList(target));
		if (startStamping)
			startStamping();
	}

	public RubberStampAction(JComponent source, List<? extends JComponent> targets) {
		super(source, targets);
		setDragOnMousePress(false);
		source.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The stamping check keeps a second click from wrapping the root panes again while
				// their glass panes are still ours.
				if (!stamping && SwingUtilities.isLeftMouseButton(e) && isStampingAllowed())
					startStamping();
			}
		});
	}

	/**
	 * The stamp sources make and paint their stencils at the origin.
	 */
	@Override
	boolean isImageCentred() {
		return true;
	}

	/**
	 * Whether a click on the source may start stamping.
	 */
	protected boolean isStampingAllowed() {
		return true;
	}

	private void startStamping() {
		stamping = true;
		// the window sits under the pointer: what lands on it is handled as on the glass panes
		getDragWindow().getContentPane().addMouseListener(stampListener);
		getDragWindow().getContentPane().addMouseMotionListener(stampListener);
		// Each target is told before the glass panes go up.
		for (JComponent t : getDropTargets()) {
			if (t instanceof RubberStampTarget)
				((RubberStampTarget) t).applyingRubberStamp(this);
			JRootPane root = SwingUtilities.getRootPane(t);
			// Targets in the same window share one root pane, which is wrapped only once so its
			// first glass pane is the one restored. A target not yet in a window gets no glass
			// pane.
			if (root != null && !rootPanes.contains(root)) {
				rootPanes.add(root);
				oldGlassPanes.add(root.getGlassPane());
				// An empty visible glass pane takes the window's mouse events, keeping them from
				// the targets.
				JComponent glass = new JComponent() {
				};
				glass.addMouseListener(stampListener);
				glass.addMouseMotionListener(stampListener);
				root.setGlassPane(glass);
				glass.setVisible(true);
			}
		}
	}

	/**
	 * Whether the click stamps (by default a plain left click).
	 */
	protected boolean isStampingEvent(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e);
	}

	/**
	 * Called as the mouse moves while stamping.
	 */
	protected void stampingUpdate(InputEvent e) {
	}

	/**
	 * Called after each stamp; returns whether stamping is done (by default
	 * yes, unless shift is held down).
	 */
	protected boolean stampingCompleted(MouseEvent e) {
		return !e.isShiftDown();
	}

	protected void stampingAbandoned() {
	}

	/**
	 * Called for a non-stamping click on a target (the event is in the
	 * target's coordinates).
	 */
	protected void doTargetPopup(MouseEvent e) {
	}

	private void finishStamping() {
		// Both cancel and mousePressed lead here, so this runs its teardown once per stamping.
		if (!stamping)
			return;
		stamping = false;
		for (int i = 0; i < rootPanes.size(); i++) {
			// Ours is hidden before the saved glass pane is put back.
			rootPanes.get(i).getGlassPane().setVisible(false);
			rootPanes.get(i).setGlassPane(oldGlassPanes.get(i));
		}
		rootPanes.clear();
		oldGlassPanes.clear();
		getDragWindow().setVisible(false);
		getDragWindow().getContentPane().removeMouseListener(stampListener);
		getDragWindow().getContentPane().removeMouseMotionListener(stampListener);
		for (JComponent t : getDropTargets())
			if (t instanceof RubberStampTarget)
				((RubberStampTarget) t).stampingCompleted();
		// Runs after the targets have been told stamping is over.
		cleanup();
	}

	@Override
	public void cancel() {
		// Stamping is abandoned and taken down before the base class cancels.
		if (stamping) {
			stampingAbandoned();
			finishStamping();
		}
		super.cancel();
	}
}
