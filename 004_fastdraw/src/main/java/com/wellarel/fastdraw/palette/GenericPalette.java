/*
 * Fills a stencil palette with titled groups of tool icons: positions, building blocks, passes,
 * cuts, dribbles, screens, miscellaneous items and shading. Each group is a StencilIconContainer
 * given a title from the palette bundle, a layout and its members. The building-blocks group wraps
 * a BuildingBlocksMenu instead of icons. After construction only the positions group changes,
 * through updatePositions. The pass group depends on a preference read once in the constructor, so
 * changing that preference affects only palettes built afterwards.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.HashPass1CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass1Stencil;
import com.wellarel.fastdraw.stencil.HashPass2CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass2Stencil;
import com.wellarel.fastdraw.stencil.HashPass3CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass3Stencil;
import com.wellarel.fastdraw.stencil.HashPass4CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass4Stencil;
import com.wellarel.fastdraw.stencil.HashPass5CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass5Stencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class GenericPalette
	extends StencilPalette {

	/**
	 * Supplies every group title and icon label used here.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

	/**
	 * Empties the positions group and refills it from pos, ordered by each position's sort key.
	 * Positions that are null or inactive are left out.
	 */
	@Override
	public void updatePositions(Positions pos) {
		positionContainer.removeAll();

		// Sorts the array returned by getPositionArray in place before building icons from it.
		Position[] positions = pos.getPositionArray();
		Arrays.sort(positions, new Comparator<Position>() {

			@Override
			public int compare(Position fp1, Position fp2) {
				// A null entry compares equal to anything, so it keeps no fixed place, and the
				// loop below skips it anyway.
				if (fp1 == null || fp2 == null) {
					return 0;
				}
				// Ascending by sort key. For example, sort keys 3, 1 and 2 come out in the order
				// 1, 2, 3.
				return fp1.getSort() - fp2.getSort();
			}
		});
		for (Position p : positions) {
			if (p != null && p.isActive()) {
				positionContainer.add(new PositionStencilIcon(p.getName(), 2));
			}
		}
		// Re-lays out the palette so the replaced icons take their places.
		this.validate();
	}

	/**
	 * Kept as a field so that updatePositions can replace this one group's contents. It is
	 * assigned in the constructor, and the positions group starts empty until updatePositions
	 * fills it.
	 */
	StencilIconContainer positionContainer;

	/**
	 * Adds the groups in this order: positions, building blocks, passes, cuts ("solid"), dribbles
	 * ("wavy"), screens ("block"), misc and shading. Cuts, dribbles and screens each hold
	 * straight, curve and angle icons that reuse the same label keys. The misc GridLayout has 2
	 * rows, so its 4 icons form two columns of two, and its icons and the shading icons have no
	 * label.
	 */
	public GenericPalette() {
		super();

		/*
		 * Positions
		 */
		add(positionContainer = new StencilIconContainer(
				resourceBundle.getString("positions"), 
				new MatrixLayout(0, 4, 1, 1)));

		/*
		 * Building Blocks
		 */
		add(new StencilIconContainer(
				Project.BUILDINGBLOCKS,
				new LeftSideLayout(0, 2, true),
				new BuildingBlocksMenu()));

		/*
		 * Passes
		 */
		Preferences prefs = ProgramSettings.getPreferences();
		// The preference defaults to false.
		if (prefs.getBoolean("general.allow.hashpass", false)) {
			// With hash passes allowed, the pass group holds twelve icons: straight, curve, five
			// hash passes and five hash curves.
			add(new StencilIconContainer(
					resourceBundle.getString("pass"),
					new LeftSideLayout(0, 2, true),
					new StencilIcon(
							resourceBundle.getString("straight"),
							createImageIcon("images/straightpass.png"),
							2,
							StraightPassStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve"),
							createImageIcon("images/curvedpass.png"),
							2,
							CurvedPassStencil.class),
					new StencilIcon(
							resourceBundle.getString("pass.1"),
							createImageIcon("images/hashpass1.png"),
							2,
							HashPass1Stencil.class),
					new StencilIcon(
							resourceBundle.getString("pass.2"),
							createImageIcon("images/hashpass2.png"),
							2,
							HashPass2Stencil.class),
					new StencilIcon(
							resourceBundle.getString("pass.3"),
							createImageIcon("images/hashpass3.png"),
							2,
							HashPass3Stencil.class),
					new StencilIcon(
							resourceBundle.getString("pass.4"),
							createImageIcon("images/hashpass4.png"),
							2,
							HashPass4Stencil.class),
					new StencilIcon(
							resourceBundle.getString("pass.5"),
							createImageIcon("images/hashpass5.png"),
							2,
							HashPass5Stencil.class),
					new StencilIcon(
							resourceBundle.getString("curve.1"),
							createImageIcon("images/hashcurve1.png"),
							2,
							HashPass1CurveStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve.2"),
							createImageIcon("images/hashcurve2.png"),
							2,
							HashPass2CurveStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve.3"),
							createImageIcon("images/hashcurve3.png"),
							2,
							HashPass3CurveStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve.4"),
							createImageIcon("images/hashcurve4.png"),
							2,
							HashPass4CurveStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve.5"),
							createImageIcon("images/hashcurve5.png"),
							2,
							HashPass5CurveStencil.class)));
		}
		else {
			// Otherwise the pass group holds only the straight and curved passes.
			add(new StencilIconContainer(
					resourceBundle.getString("pass"),
					new LeftSideLayout(0, 2, true),
					new StencilIcon(
							resourceBundle.getString("straight"),
							createImageIcon("images/straightpass.png"),
							2,
							StraightPassStencil.class),
					new StencilIcon(
							resourceBundle.getString("curve"),
							createImageIcon("images/curvedpass.png"),
							2,
							CurvedPassStencil.class)));
		}

		/*
		 * Cuts
		 */
		add(new StencilIconContainer(resourceBundle.getString("solid"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(
						resourceBundle.getString("straight"),
						createImageIcon("images/straightcut.png"),
						2,
						StraightCutStencil.class),
				new StencilIcon(
						resourceBundle.getString("curve"),
						createImageIcon("images/curvedcut.png"),
						2,
						CurvedCutStencil.class),
				new StencilIcon(
						resourceBundle.getString("angle"),
						createImageIcon("images/angledcut.png"),
						2,
						AngledCutStencil.class)));

		/*
		 * Dribbles
		 */
		add(new StencilIconContainer(resourceBundle.getString("wavy"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(
						resourceBundle.getString("straight"),
						createImageIcon("images/straightdribble.png"),
						2,
						StraightDribbleStencil.class),
				new StencilIcon(
						resourceBundle.getString("curve"),
						createImageIcon("images/curveddribble.png"),
						2,
						CurvedDribbleStencil.class),
				new StencilIcon(
						resourceBundle.getString("angle"),
						createImageIcon("images/angleddribble.png"),
						2,
						AngledDribbleStencil.class)));

		/*
		 * Screens
		 */
		add(new StencilIconContainer(resourceBundle.getString("block"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(
						resourceBundle.getString("straight"),
						createImageIcon("images/straightscreen.png"),
						2,
						StraightScreenStencil.class),
				new StencilIcon(
						resourceBundle.getString("curve"),
						createImageIcon("images/curvedscreen.png"),
						2,
						CurvedScreenStencil.class),
				new StencilIcon(
						resourceBundle.getString("angle"),
						createImageIcon("images/angledscreen.png"),
						2,
						AngledScreenStencil.class)));

		/*
		 * Ball, cone, flag and free text
		 */
		add(new StencilIconContainer(
				resourceBundle.getString("misc"),
				new GridLayout(2, 4, 2, 2),
				new StencilIcon(
						null,
						createImageIcon("images/ball.png"),
						0,
						BallStencil.class),
				new StencilIcon(
						null,
						createImageIcon("images/cone.png"),
						0,
						ConeStencil.class),
				new StencilIcon(
						null,
						createImageIcon("images/flag.png"),
						0,
						FlagStencil.class),
				new StencilIcon(
						null,
						createImageIcon("images/freetext.png"),
						0,
						FreeTextStencil.class)));

		/*
		 * Shading
		 */
		add(new StencilIconContainer(
				resourceBundle.getString("shading"),
				new MatrixLayout(1, 3, 2, 2),
				new StencilIcon(
						null,
						createImageIcon("images/shading-rect.png"),
						0,
						RectangleShadingStencil.class),
				new StencilIcon(
						null,
						createImageIcon("images/shading-oval.png"),
						0,
						OvalShadingStencil.class),
				new StencilIcon(
						null,
						createImageIcon("images/shading-trap.png"),
						0,
						TrapezoidShadingStencil.class)));
	}
}
