/*
 * Draws one player position as a palette icon and creates position stencils carrying that
 * position's name. A template PositionStencil named for the position draws the icon shape. The
 * icon's size follows the sport's shape scale. The tooltip is the position's name with underscores
 * turned into spaces.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

public class PositionStencilIcon
	extends StencilIcon {

	Position.Name name;

	public PositionStencilIcon(final Position.Name name, int horizontalAlignment) {
		super(null, null, horizontalAlignment, PositionStencil.class, arial.deriveFont(Font.BOLD, 10.0f));

		// Looked up once from the current project; the icon height and the tooltip both read it
		// later.
		final Position defaults = Project.getCurrent().positions.getPosition(name);

		this.name = name;
		stencilTemplate = new PositionStencil(0, 0, name);

		renderPropsPalette.isPaletteIcon = true;

		/*
		 * Icons
		 */

		setIcon(new Icon() {

			@Override
			public int getIconHeight() {
				try {
					// A shapeless position gets a 10-pixel strip, and any other shape gets a
					// square icon. Any exception yields a height of 0.
					return defaults.getShape() == Position.Shape.None ? 10 : getIconWidth();
				}
				catch (Exception e) {
					return 0;
				}
			}

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The transform is saved so that the 3.5 scale does not leak into later painting.
				AffineTransform tr = ((Graphics2D) g).getTransform();
				Rendering.push(g, Rendering.normalRenderingHints);
				((Graphics2D) g).translate(getIconWidth() / 2, 2 + (getHeight() - 5) / 2);
				((Graphics2D) g).scale(3.5, 3.5);
				((PositionStencil) stencilTemplate).renderShape((Graphics2D) g, renderPropsPalette, null);
				((Graphics2D) g).setTransform(tr);
				Rendering.pop(g);
			}

			@Override
			public int getIconWidth() {
				// A scale of 1.0 gives 20 pixels; 1.26 gives ceil(25.2), which is 26.
				return (int) Math.ceil(20.0 * SportModule.getCurrent().getPositionShapeScale());
			}
		});

		/*
		 * Tool Tips
		 */

		setToolTipText(defaults.getName().name().replace('_', ' ').trim());
	}

	@Override
	public Stencil createStencil(double x, double y) {
		PositionStencil stencil = (PositionStencil) super.createStencil(x, y);
		// The name is set on the new stencil so that it matches this icon's position.
		stencil.setName(name);
		return stencil;
	}

	@Override
	public boolean startInEditMode() {
		return false;
	}
}
