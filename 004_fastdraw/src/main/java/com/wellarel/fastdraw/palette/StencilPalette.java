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

	public static final int GAP = 8;
	private boolean isDragging = false;
	private int dropY = -1;
	private int interval = -1;
	private int index = -1;

	public StencilPalette() {
		super(new LeftSideLayout(0, GAP, true));
		setBackground(Color.white);
		AnnotationProcessor.process(this);
	}

	public abstract void updatePositions(Positions positions);

	@EventTopicSubscriber(topic = "PositionsUpdated")
	public void handlePositionsUpdated(String topic, Positions positions) {
		updatePositions(positions);
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleStencilRemoved(SavedStencilManager.StencilRemoved evt) {
		invalidate();
		// TODO: do we need to do other stuff here? what when new were added? I don't think we need to worry about
		// shifting them around. lets put them at bottom or whereever.
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleStencilAdded(SavedStencilManager.StencilAdded added) {
		// if there isn't already a group for this, make one and add it!
		SavedStencilIconContainer sic = getStencilIconContainer(added.group.getString("name"));
		if (sic == null) {
			sic = new SavedStencilIconContainer(added.group, added.group.getString("name"),
					new LeftSideLayout(0, 2, true));
			add(sic);
		}

		// add this stencil! Even if group was already present, that doesn't mean this stencil is.
		SavedStencilManager.popuplateStencils(sic, added.group);
		scrollRectToVisible(sic.getBounds());
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	@EventSubscriber
	public void handleFilterApplied(SavedStencilManager.FilterApplied arg) {
		revalidate(); // doesn't seem to repaint tho unless we do below
		GraphicsUtil.getComponentAncestor(JFrame.class, this).repaint();
	}

	// User wants us to reload the palette from all of the stencils on their computer
	@EventTopicSubscriber(topic = "ReloadStencils")
	public void handleReloadStencilRequest(String topic, Project project) {
		handleProjectChanged(topic, project);
	}

	@EventTopicSubscriber(topic = "ProjectChanged")
	public void handleProjectChanged(String topic, Project project) {
		if (project != null) {
			if (project.positions != null)
				updatePositions(project.positions);
			try {
				SavedStencilManager.restoreSavedStencilsToPalette(this);
			}
			catch (IOException e) {
				new UnhandledExceptionHandler().uncaughtException(e);
			}
			restoreOrder();
		}
	}

	public int getIndexOf(Component c) {
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) == c)
				return i;
		return -1;
	}

	public SavedStencilIconContainer getStencilIconContainer(String name) {
		for (Component c : getComponents())
			if (c instanceof SavedStencilIconContainer && name.equals(c.getName()))
				return (SavedStencilIconContainer) c;
		return null;
	}

	public void add(final StencilIconContainer cont) {

		addImpl(cont, null, -1);

		// makes stencil iconcontainer draggable to provide ability to rearrange palette
		DragAndDropAction dnd = new DragAndDropAction(cont, this) {

			public void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
				setDragging(false);
				cont.setBeingDragged(false);
				interval = cont.getDragImageSize().height + GAP;
				// The drop slot is rounded to the nearest row of height (strip + GAP). For
				// example, with interval 30, a dropY of 44 gives (44+15)/30 = slot 1. The result
				// is capped at the component count.
				index = Math.min((dropY + interval / 2) / interval, StencilPalette.this.getComponentCount());
				StencilPalette.this.dropY = -1;
				try {
					// The dragged container still counts in the child list, so slots below its
					// current position shift up by one.
					if (index > StencilPalette.this.getIndexOf(cont))
						index--;
					StencilPalette.this.addImpl(cont, null, index);
				}
				catch (Exception e) {
					// If the computed index is rejected, the container goes to the end rather than
					// being lost.
					StencilPalette.this.addImpl(cont, null, -1);
				}
				FastDrawController.getUI().getFrame().repaint();
			}

			protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
				setDragging(true);
				cont.setBeingDragged(true);
				StencilPalette.this.dropY = dropY;
				interval = cont.getDragImageSize().height + GAP; // FIXME: doesn't seem to work unless parent is using
																	// LeftSideLayout and we are center aligned. hmm
				index = Math.min((dropY + interval / 2) / interval, StencilPalette.this.getComponentCount());
				repaint();
			}

			protected void componentDraggedOffTarget() {
				StencilPalette.this.dropY = -1;
			}

			protected void dragAbandoned() {
				setDragging(false);
				cont.setBeingDragged(false);
				StencilPalette.this.dropY = -1;
			}
		};
		// The drag starts only on mouse drag, not on press, so clicks still toggle collapse.
		dnd.setDragOnMousePress(false);
		// Drag notifications drive the live drop-line indicator painted in paintChildren.
		dnd.setNotifyDropTargetDuringDrag(true);
	}

	protected static ImageIcon createImageIcon(String path) {
		URL imgURL = Stencil.class.getResource(path);
		if (imgURL != null)
			return new ImageIcon(imgURL, null);
		else {
			ErrorCollectionUtil.captureError(MessageFormat.format(resourceBundle.getString("couldn.t.find.file.0"),
					path)); // FIXME: would be nice to show user a modal message rather than tiptool, but doesn't really
							// seem feasible
			return null;
		}
	}

	private static final String PALETTE_ORDER_KEY = "PaletteOrder.%s";

	// uses prefs so we don't have to deal with application context business
	public void saveOrder() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			for (Component c : getComponents()) {
				if (c instanceof StencilIconContainer) {
					StencilIconContainer sic = (StencilIconContainer) c;
					// Each entry is a UTF name followed by a collapse flag, repeated until the
					// end. restoreOrder reads exactly this layout.
					dos.writeUTF(sic.getName());
					dos.writeBoolean(sic.isCollapsed());
				}
			}
			Preferences prefs = ProgramSettings.getPreferences(StencilPalette.class);
			// The order is stored per project UUID, so each project keeps its own palette
			// arrangement.
			prefs.putByteArray(String.format(PALETTE_ORDER_KEY, Project.getCurrent().getUUID()), bos.toByteArray());
			prefs.flush();
		}
		catch (Exception e) {
			// ignore
		}
	}

	// TODO: in future we might need to save and load custom stencil folders (along with icons) in our project. right?
	public void restoreOrder() {
		List<Component> comps = new ArrayList<Component>();
		for (Component c : getComponents())
			comps.add(c);

		// All children are removed and re-added, matching saved containers first, in saved order.
		removeAll();

		try {
			Preferences prefs = ProgramSettings.getPreferences(StencilPalette.class);
			byte[] bytes = prefs.getByteArray(String.format(PALETTE_ORDER_KEY, Project.getCurrent().getUUID()), null);
			if (bytes != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));

				// The loop ends only when readUTF or readBoolean hits the end of the bytes and
				// throws EOFException. Names saved earlier that no longer match are skipped.
				while (true) {
					String s = dis.readUTF();
					boolean isCollapsed = dis.readBoolean();
					// re-add the matching container in saved order with its saved collapse state
					for (int i = 0; i < comps.size(); i++) {
						Component c = comps.get(i);
						if (c instanceof StencilIconContainer && s.equals(c.getName())) {
							((StencilIconContainer) c).setCollapsed(isCollapsed);
							addImpl(c, null, -1);
							// Removing the container prevents a duplicate saved name from adding
							// it twice.
							comps.remove(c);
							break;
						}
					}
				}
			}
		}
		catch (EOFException e) {
			// ignore, normal flow
		}
		catch (Exception e) {
			e.printStackTrace();
			// ignore
		}

		// Containers that were not in the saved order, such as new groups, are appended at the
		// bottom.
		for (Component c : comps) {
			addImpl(c, null, -1);
		}

		validate();
	}

	public boolean isDragging() {
		return isDragging;
	}

	public void setDragging(boolean dragging) {
		// Children are invalidated only when the state actually changes. Each container's
		// isCollapsed depends on this flag, so the layout must be redone.
		if (isDragging != dragging) {
			isDragging = dragging;
			for (Component c : getComponents())
				c.invalidate();
			validate();
			repaint();
		}
	}

	// for the drop target indicator
	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);

		// A dropY of -1 means there is no active drop target, so no indicator is drawn.
		if (dropY >= 0) {
			// when canvas is rotated, g already comes in with version of clip that has rotated coordinates. changing it
			// messes things up. note this doesn't bother Java though! weird inconsistency. anyway, just be aware.
			Shape clip = g.getClip();
			g.setClip(null);
			// top line
			g.setColor(JTitledPanel.darkBlue);
			// The indicator is drawn 4 pixels above the slot's top edge, using the same interval
			// and index computed in componentDragged.
			g.fillRect(0, index * interval - 4, getWidth(), 2);
			g.setClip(clip);
		}
	}

}
