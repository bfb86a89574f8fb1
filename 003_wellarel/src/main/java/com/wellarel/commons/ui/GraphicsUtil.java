package com.wellarel.commons.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Static graphics helpers.
 */
public class GraphicsUtil {
	/**
	 * deriveFont returns a new Font, so this base never changes.
	 */
	private static final Font baseFont = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * Returns the nearest ancestor of the component of the given class (the
	 * component itself when it is one), or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getComponentAncestor(Class<T> type, Component c) {
		if (c == null)
			return null;
		// getAncestorOfClass starts at the parent, so the component itself is checked first here.
		if (type.isInstance(c))
			return (T) c;
		return (T) SwingUtilities.getAncestorOfClass(type, c);
	}

	/**
	 * Draws the string centred horizontally and vertically on (x, y) in the
	 * current font and returns its width.
	 */
	public static double drawCenteredString(Graphics2D g, String s, double x, double y) {
		FontRenderContext frc = g.getFontRenderContext();
		Rectangle2D bounds = g.getFont().getStringBounds(s, frc);
		float ascent = g.getFont().getLineMetrics(s, frc).getAscent();
		float descent = g.getFont().getLineMetrics(s, frc).getDescent();
		g.drawString(s, (float) (x - bounds.getWidth() / 2),
				(float) (y + (ascent - descent) / 2));
		return bounds.getWidth();
	}

	/**
	 * Sets a font of the base family whose size is the given height in user
	 * space units, and returns it.
	 */
	public static Font setFontHeight(Graphics2D g, double height, int style) {
		// Fonts use one point per user space unit, so the size is the height.
		Font font = baseFont.deriveFont(style, (float) height);
		g.setFont(font);
		return font;
	}

	public static Font getBaseFont() {
		return baseFont;
	}

	/**
	 * Puts the image on the system clipboard.
	 */
	public static void copyToClipboard(final Image image) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			// Only imageFlavor is served; any other flavor is refused.
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return image;
			}
		}, null);
	}
}
