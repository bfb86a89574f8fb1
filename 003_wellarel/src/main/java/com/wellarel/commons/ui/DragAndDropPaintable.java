package com.wellarel.commons.ui;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * A component that paints the image shown under the mouse while it is
 * dragged by a {@link DragAndDropAction}.
 */
public interface DragAndDropPaintable {
	Dimension getDragImageSize();

	void paintDragImage(Graphics2D g);
}
