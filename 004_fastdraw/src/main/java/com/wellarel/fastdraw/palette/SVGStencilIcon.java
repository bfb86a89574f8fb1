/*
 * Palette icon for one SVG shape: draws the shape into a 28-pixel square and creates stencils that
 * refer to it by ordinal.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class SVGStencilIcon
	extends StencilIcon {

	SVG svg;

	public SVGStencilIcon(SVG svg) {
		this(svg, null);
	}

	public SVGStencilIcon(SVG svg, String tooltip) {
		super(tooltip, null, true, 0, SVGStencil.class, arial.deriveFont(Font.BOLD, 10.0f),
				false);
		this.svg = svg;

		renderPropsPalette.isPaletteIcon = true;

		stencilTemplate = new SVGStencil(0, 0, svg.ordinal(), 0);

		// Uses the larger side of the SVG. For example, a side of 450 gives a scale of 0.5.
		final float scale = 225f / Math.max(svg.getHeight(), svg.getWidth());
		setIcon(new Icon() {

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				AffineTransform tr = ((Graphics2D) g).getTransform();
				Rendering.push(g, Rendering.normalRenderingHints);
				((Graphics2D) g).translate(14, 14);
				((Graphics2D) g).scale(scale, scale);
				SVGStencilIcon.this.svg.paint((Graphics2D) g, null);
				// Hints are popped before the transform is restored, the reverse of the order used
				// in PositionStencilIcon.
				Rendering.pop(g);
				((Graphics2D) g).setTransform(tr);
			}

			@Override
			public int getIconWidth() {
				return 28;
			}

			@Override
			public int getIconHeight() {
				return 28;
			}
		});
	}

	@Override
	public Stencil createStencil(double x, double y) {
		// Builds a fresh stencil at the drop point instead of copying the template.
		return new SVGStencil(x, y, svg.ordinal(), 0);
	}

	@Override
	public boolean startInEditMode() {
		return false;
	}
}
