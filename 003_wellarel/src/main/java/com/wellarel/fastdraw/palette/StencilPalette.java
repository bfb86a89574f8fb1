/*
 * A white, vertically stacked panel of stencil icon containers that the user can reorder by
 * dragging. The order and each container's collapsed state are stored per project in Java
 * Preferences. At construction it subscribes to event-bus topics and types. Position updates and
 * project changes call the subclass's updatePositions; a project change also reloads saved
 * stencils and then restoreOrder rearranges the children from the stored bytes. During a drag, the
 * action installed by add updates dropY, interval and index. paintChildren reads these three
 * fields to draw the insertion line, and a drop reinserts the container at that index.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public abstract class StencilPalette extends JPanel {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

	public final static int GAP = 8;

	private boolean	isDragging	= false;
	/**
	 * A dropY of -1 means no insertion line is drawn.
	 */
	private int	dropY		= -1;
	/**
	 * interval is one slot height (the container's drag-image height plus GAP); index is the slot
	 * boundary that the line marks and the drop targets.
	 */
	private int	interval	= -1;
	private int	index		= -1;

	/**
	 * Filled with the current project's UUID, so each project keeps its own order.
	 */
	private static final String PALETTE_ORDER_KEY = "PaletteOrder.%s";

	public StencilPalette() {
		super(new LeftSideLayout(0, GAP, true));
		setBackground(Color.white);
		// Registers the annotated handlers below with the event bus; without this none of them are
		// called.
		AnnotationProcessor.process(this);
	}

	public abstract void updatePositions(Positions positions);

	@EventTopicSubscriber(topic="PositionsUpdated")
	public void handlePositionsUpdated(String topic, Positions positions) {
		updatePositions(positions);
		// Repaints the whole enclosing window, not just this panel.
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleStencilRemoved(SavedStencilManager.StencilRemoved evt) {
		invalidate();
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleStencilAdded(SavedStencilManager.StencilAdded added) {
		// Looks up an existing container by the group's name string. A new one is appended only
		// when none matches, so repeated additions for the same group reuse it.
		SavedStencilIconContainer sic = getStencilIconContainer(added.group.getString("name"));
		if (sic == null) {
			sic = new SavedStencilIconContainer(added.group, added.group.getString("name"),
					new LeftSideLayout(0, 2, true));
			add(sic);
		}
		SavedStencilManager.popuplateStencils(sic, added.group);
		this.scrollRectToVisible(sic.getBounds());
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleFilterApplied(SavedStencilManager.FilterApplied arg) {
		revalidate();
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventTopicSubscriber(topic="ReloadStencils")
	public void handleReloadStencilRequest(String topic, Project project) {
		// Reload requests reuse the project-change path.
		handleProjectChanged(topic, project);
	}

	@EventTopicSubscriber(topic="ProjectChanged")
	public void handleProjectChanged(String topic, Project project) {
		if (project != null) {
			if (project.positions != null) {
				updatePositions(project.positions);
			}
			try {
				// Saved stencils are restored before restoreOrder so that their containers are
				// among the children being ordered.
				SavedStencilManager.restoreSavedStencilsToPalette(this);
			} catch (IOException ignore) {
				// The I/O error is reported, and restoreOrder still runs.
				new UnhandledExceptionHandler().uncaughtException(ignore);
			}
			restoreOrder();
		}
	}

	/**
	 * Compares by identity; returns -1 when c is not a child.
	 */
	public int getIndexOf(Component c) {
		for (int i=0; i<getComponentCount(); i++) {
			if (getComponent(i) == c)
				return i;
		}
		return -1;
	}

	public SavedStencilIconContainer getStencilIconContainer(String name) {
		for (Component c:getComponents()) {
			// Only SavedStencilIconContainer children are matched. A null name argument throws
			// NullPointerException.
			if (c instanceof SavedStencilIconContainer && name.equals(c.getName())) {
				return (SavedStencilIconContainer)c;
			}
		}
		return null;
	}

	public void add(final StencilIconContainer cont) {
		addImpl(cont, null, -1);
        DragAndDropAction dnd = new DragAndDropAction(cont, this) {
        	public void componentDropped(JComponent dropTarget, int dx, int dy, int dropX, int dropY) {
        		StencilPalette.this.setDragging(false);

				cont.setBeingDragged(false);
				StencilPalette.this.interval = cont.getDragImageSize().height + GAP;
				// Rounds to the nearest slot: with a drag height of 40 the interval is 48, so
				// dropY 70 gives (70+24)/48 = 1, dropY 72 gives 96/48 = 2, and the result is
				// capped at the child count.
				StencilPalette.this.index = Math.min((dropY + StencilPalette.this.interval/2)/StencilPalette.this.interval, StencilPalette.this.getComponentCount());
				StencilPalette.this.dropY = -1;
				try {
					// Re-adding first removes the container from its old slot, which shifts later
					// slots up by one. So a target after the current position is decremented:
					// moving child 0 of [A,B,C,D] to slot 3 inserts at 2, giving [B,C,A,D].
					if (StencilPalette.this.index > StencilPalette.this.getIndexOf(cont)) {
						StencilPalette.this.index--;
					}
					StencilPalette.this.addImpl(cont, null, StencilPalette.this.index);
				} catch (Exception e) {
					// If the insert at the computed index throws, the container is appended at the
					// end instead.
					StencilPalette.this.addImpl(cont, null, -1); // default
				}

        		FastDrawController.getUI().getFrame().repaint();
			}

			protected void componentDragged(JComponent dropTarget, int x, int y, int dropX, int dropY) {
				StencilPalette.this.setDragging(true);
				cont.setBeingDragged(true);
				StencilPalette.this.dropY = dropY;
				StencilPalette.this.interval = cont.getDragImageSize().height + GAP;
				// Uses the same slot computation as the drop; the repaint then draws the insertion
				// line for this index.
				StencilPalette.this.index = Math.min((dropY + StencilPalette.this.interval/2)/StencilPalette.this.interval, StencilPalette.this.getComponentCount());
				StencilPalette.this.repaint();
			}

			protected void componentDraggedOffTarget() {
				// Hides the insertion line while the pointer is off the palette; the dragging flag
				// stays set.
				StencilPalette.this.dropY = -1;
			}

			protected void dragAbandoned() {
				StencilPalette.this.setDragging(false);
        		cont.setBeingDragged(false);
				StencilPalette.this.dropY = -1;
			}
        };
        dnd.setDragOnMousePress(false);
        dnd.setNotifyDropTargetDuringDrag(true);
	}

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // Resolved through the Stencil class, so a relative path is looked up in that class's
        // package.
        URL imgURL = Stencil.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, null);
        } else {
        	ErrorCollectionUtil.captureError(MessageFormat.format(resourceBundle.getString("couldn.t.find.file.0"), path));
        	return null;
        }
    }

    /**
     * Writes each container's name, as modified UTF-8, followed by its collapsed flag, in the
     * current child order; children that are not containers are skipped.
     */
    public void saveOrder() {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(bos);
    	try {
    		for (Component c:getComponents()) {
    			if (c instanceof StencilIconContainer) {
    				StencilIconContainer sic = (StencilIconContainer)c;
    				dos.writeUTF(sic.getName());
    				dos.writeBoolean(sic.isCollapsed());
    			}
    		}
	    	Preferences prefs = ProgramSettings.getPreferences(StencilPalette.class);
	    	prefs.putByteArray(String.format(PALETTE_ORDER_KEY, Project.getCurrent().getUUID()), bos.toByteArray());
	    	// Any failure, from writing or from the preferences store, is swallowed and the order
	    	// is simply not saved.
	    	prefs.flush();
    	} catch (Exception ignore) {
		}
    }

    /**
     * Removes all children, then re-adds the stored names in stored order with their collapsed
     * flags. Children not named in the record are appended afterwards in their previous relative
     * order.
     */
    public void restoreOrder() {
    	List<Component> comps = new ArrayList<Component>();
    	for (Component c:getComponents()) {
    		comps.add(c);
    	}
    	removeAll();
	    	try {
	    	Preferences prefs = ProgramSettings.getPreferences(StencilPalette.class);
			byte[] bytes = prefs.getByteArray(String.format(PALETTE_ORDER_KEY, Project.getCurrent().getUUID()), null);
			if (bytes != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
				// The loop has no exit condition; reading past the end of the bytes throws
				// EOFException, which is the normal way out.
				while (true) {
					String s = dis.readUTF();
					boolean isCollapsed = dis.readBoolean();
					for (int i=0; i<comps.size(); i++) {
						Component c = comps.get(i);
						if (c instanceof StencilIconContainer && s.equals(c.getName())) {
							((StencilIconContainer)c).setCollapsed(isCollapsed);
							addImpl(c, null, -1);
							// Taking the match out of comps means a name stored twice is placed
							// only once, and stored names with no matching child are skipped.
							comps.remove(c);
							break;
						}
					}
				}
			}
		} catch (EOFException ignore) {
		} catch (Exception e) {
			// Other errors are printed, and the loop below still re-adds every remaining child, so
			// none are lost.
			e.printStackTrace();
		}
		for (Component c:comps) {
			addImpl(c, null, -1);
		}
		validate();
    }

    public boolean isDragging() {
    	return this.isDragging;
    }

    public void setDragging(boolean dragging) {
    	// Only an actual change triggers work: every child is invalidated so that the following
    	// validate lays them all out again.
    	if (this.isDragging != dragging) {
    		this.isDragging = dragging;
    		for (Component c:getComponents()) {
    			c.invalidate();
    		}
    		validate();
    		repaint();
    	}
    }

	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		if (dropY >= 0) {
			Shape clip = g.getClip();
			// The clip is lifted so the line can also be drawn outside the region being repainted;
			// it is restored afterwards.
			g.setClip(null);
            g.setColor(JTitledPanel.darkBlue);
            // The line sits GAP/2 above the slot boundary, centred in the gap: index 2 with
            // interval 48 draws at y = 96 - 4 = 92.
            g.fillRect(0,  index*interval-GAP/2, getWidth(), 2);
			g.setClip(clip);
		}
	}

}
