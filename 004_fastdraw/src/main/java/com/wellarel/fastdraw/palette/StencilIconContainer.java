package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class StencilIconContainer extends JTitledPanel implements DragAndDropPaintable {

	boolean beingDragged = false;

	public StencilIconContainer(String name, LayoutManager layout, JComponent... icons) {
		super(name, layout, true);
		for (JComponent icon : icons) {
			add(icon);
		}
	}

	// When stencils in palette being dragged, we don't want to show siblings as expanded. (even tho
	// that is their true state when things are being dragged, it looks weird)
	@Override
	public boolean isCollapsed() {
		// This assumes the parent is always a StencilPalette, or the cast fails. While any
		// container is dragged, all of them report collapsed, so the rows keep a uniform height.
		return super.isCollapsed() || ((StencilPalette) getParent()).isDragging();
	}

	@Override
	public void paintBorder(Graphics g) {
		// The border is skipped while the container is dragged, leaving only the drag image
		// visible.
		if (!beingDragged)
			super.paintBorder(g);
	}

	public void paintDragImage(Graphics2D g) {
		super.paintBorder(g);
	}

	public Dimension getDragImageSize() {
		// Only the title strip plus 3 pixels is dragged, never the icons. StencilPalette uses this
		// height to work out drop rows.
		return new Dimension(getWidth(), nameAreaHeight + 3);
	}

	public boolean isBeingDragged() {
		return beingDragged;
	}

	public void setBeingDragged(boolean beingDragged) {
		this.beingDragged = beingDragged;
	}

}
