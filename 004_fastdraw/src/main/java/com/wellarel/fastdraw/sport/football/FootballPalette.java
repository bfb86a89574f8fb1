/*
 * Builds the football stencil palette as a column of titled icon containers whose visible labels
 * come from the football resource bundle. Three position containers (offense, defense and special
 * teams) start empty and are refilled by updatePositions from a Positions list. The
 * building-blocks, routes, blocks, shift, motion, misc and shading containers are fixed at
 * construction. Each line container offers the same seven shape variants, mapped in turn to the
 * cut, screen, pass and dribble stencil families. updatePositions relies on the three container
 * fields that the constructor assigns.
 */
package com.wellarel.fastdraw.sport.football;

import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleCurvePassStencil;
import com.wellarel.fastdraw.stencil.AngleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledPassStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAnglePassStencil;
import com.wellarel.fastdraw.stencil.CurveAngleScreenStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleCutStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleAnglePassStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;

public class FootballPalette extends StencilPalette {

	/**
	 * Loaded once for the class; every title and variant label in this palette is read from it, so
	 * a missing key makes ResourceBundle.getString throw MissingResourceException during
	 * construction.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.football.Football");
	
	/**
	 * Package-private handles to the position containers, kept so updatePositions can clear and
	 * refill them; they stay null until the constructor assigns them.
	 */
	StencilIconContainer offenseContainer;
	StencilIconContainer defenseContainer;
	StencilIconContainer specialTeamsContainer;
	
	@Override
	public void updatePositions(Positions pos) {
		// Clearing first turns each call into a full rebuild, so calling again with the same
		// positions does not duplicate icons.
		offenseContainer.removeAll();
		defenseContainer.removeAll();
		specialTeamsContainer.removeAll();
		
		Position[] positions = pos.getPositionArray();
		// Orders positions by ascending sort key, which becomes the icon order within each unit;
		// for example, sort values 3, 1, 2 come out as 1, 2, 3.
		Arrays.sort(positions, new Comparator<Position>() {
			@Override
			public int compare(Position fp1,
					Position fp2) {
				// A null on either side compares as equal instead of throwing; nulls are then
				// dropped in the loop below.
				if (fp1==null || fp2==null) return 0;
				// For example, sort 5 against sort 2 gives 3, a positive result, so the first
				// position is placed after the second.
				return fp1.getSort() - fp2.getSort();
			}
		});
		for (Position fbpos : positions) {
			// Skips nulls, inactive positions and positions without a unit; the unit check also
			// keeps a null from reaching the enum switch, which would throw NullPointerException.
			if (fbpos==null || !fbpos.isActive() || fbpos.getUnit()==null) continue;
			// Any unit not matched by one of these cases adds no icon.
			switch(fbpos.getUnit()) {
				case Defense:
					defenseContainer.add(new PositionStencilIcon(fbpos.getName(), 2));
					break;
				case Offense:
					offenseContainer.add(new PositionStencilIcon(fbpos.getName(), 2));
					break;
				case Special_Teams:
					specialTeamsContainer.add(new PositionStencilIcon(fbpos.getName(), 2));
					break;
			}
		}
		// Lays the palette out again so the refilled containers show their new children.
		this.validate();
	}

	public FootballPalette() {
		super();
		
		// Each position container is assigned inside the add call, so the same object is both
		// shown in the palette and kept in its field for updatePositions.
		this.add(offenseContainer = new StencilIconContainer(
					resourceBundle.getString("offense"), 
					new MatrixLayout(0, 4, 1,1)));
		
		this.add(defenseContainer = new StencilIconContainer(
					resourceBundle.getString("defense"), 
					new MatrixLayout(0, 4, 1,1)));
		
		this.add(specialTeamsContainer = new StencilIconContainer(
					resourceBundle.getString("special.teams"), 
					new MatrixLayout(0, 4, 1,1)));
		// Uses Project's constant as the title rather than a bundle key, and holds a
		// BuildingBlocksMenu instead of stencil icons.
		this.add(new StencilIconContainer(Project.BUILDINGBLOCKS,
				new LeftSideLayout(0, 2, true),
				new BuildingBlocksMenu()));
		
		// The routes, blocks, shift and motion containers share one pattern: seven icons in the
		// same bundle-key order (straight, curve, angle, angle.curve, curve.angle, angle.angle,
		// s.curve), each pairing an image with the stencil class it creates. Routes map to the cut
		// stencil family.
		this.add(new StencilIconContainer(resourceBundle.getString("routes"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(resourceBundle.getString("straight"),
					createImageIcon("images/straightcut.png"), 2,
					StraightCutStencil.class),
				new StencilIcon(resourceBundle.getString("curve"),
					createImageIcon("images/curvedcut.png"), 2,
					CurvedCutStencil.class),
				new StencilIcon(resourceBundle.getString("angle"),
					createImageIcon("images/angledcut.png"), 2,
					AngledCutStencil.class),
				new StencilIcon(resourceBundle.getString("angle.curve"),
					createImageIcon("images/anglecurvecut.png"), 2,
					AngleCurveCutStencil.class),
				new StencilIcon(resourceBundle.getString("curve.angle"),
					createImageIcon("images/curvedanglecut.png"), 2,
					CurveAngleCutStencil.class),
				new StencilIcon(resourceBundle.getString("angle.angle"),
					createImageIcon("images/doubleanglecut.png"), 2,
					DoubleAngleCutStencil.class),
				new StencilIcon(resourceBundle.getString("s.curve"),
					createImageIcon("images/doublecut.png"), 2,
					DoubleCurvedCutStencil.class)
				));
		
		// Blocks reuse the same variant labels but map to the screen stencil family and its
		// images.
		this.add(new StencilIconContainer(resourceBundle.getString("blocks"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(resourceBundle.getString("straight"),
					createImageIcon("images/straightscreen.png"), 2,
					StraightScreenStencil.class),
				new StencilIcon(resourceBundle.getString("curve"),
					createImageIcon("images/curvedscreen.png"), 2,
					CurvedScreenStencil.class),
				new StencilIcon(resourceBundle.getString("angle"),
					createImageIcon("images/angledscreen.png"), 2,
					AngledScreenStencil.class),
				new StencilIcon(resourceBundle.getString("angle.curve"),
					createImageIcon("images/anglecurvescreen.png"), 2,
					AngleCurveScreenStencil.class),
				new StencilIcon(resourceBundle.getString("curve.angle"),
					createImageIcon("images/curvedanglescreen.png"), 2,
					CurveAngleScreenStencil.class),
				new StencilIcon(resourceBundle.getString("angle.angle"),
					createImageIcon("images/doubleanglescreen.png"), 2,
					DoubleAngleScreenStencil.class),
				new StencilIcon(resourceBundle.getString("s.curve"),
					createImageIcon("images/doublescreen.png"), 2,
					DoubleCurvedScreenStencil.class)
				));
		
		// Shift reuses the variant labels and maps them to the pass stencil family.
		this.add(new StencilIconContainer(resourceBundle.getString("shift"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(resourceBundle.getString("straight"),
					createImageIcon("images/straightpass.png"), 2,
					StraightPassStencil.class),
				new StencilIcon(resourceBundle.getString("curve"),
					createImageIcon("images/curvedpass.png"), 2,
					CurvedPassStencil.class),
				new StencilIcon(resourceBundle.getString("angle"),
					createImageIcon("images/angledpass.png"), 2,
					AngledPassStencil.class),
				new StencilIcon(resourceBundle.getString("angle.curve"),
					createImageIcon("images/anglecurvepass.png"), 2,
					AngleCurvePassStencil.class),
				new StencilIcon(resourceBundle.getString("curve.angle"),
					createImageIcon("images/curvedanglepass.png"), 2,
					CurveAnglePassStencil.class),
				new StencilIcon(resourceBundle.getString("angle.angle"),
					createImageIcon("images/doubleanglepass.png"), 2,
					DoubleAnglePassStencil.class),
				new StencilIcon(resourceBundle.getString("s.curve"),
					createImageIcon("images/doublepass.png"), 2,
					DoubleCurvedPassStencil.class)
				));
		
		// Motion reuses the variant labels and maps them to the dribble stencil family.
		this.add(new StencilIconContainer(resourceBundle.getString("motion"),
				new LeftSideLayout(0, 2, true),
				new StencilIcon(resourceBundle.getString("straight"),
					createImageIcon("images/straightdribble.png"), 2,
					StraightDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("curve"),
					createImageIcon("images/curveddribble.png"), 2,
					CurvedDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("angle"),
					createImageIcon("images/angleddribble.png"), 2,
					AngledDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("angle.curve"),
					createImageIcon("images/anglecurvedribble.png"), 2,
					AngleCurveDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("curve.angle"),
					createImageIcon("images/curvedangledribble.png"), 2,
					CurveAngleDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("angle.angle"),
					createImageIcon("images/doubleangledribble.png"), 2,
					DoubleAngleDribbleStencil.class),
				new StencilIcon(resourceBundle.getString("s.curve"),
					createImageIcon("images/doubledribble.png"), 2,
					DoubleCurvedDribbleStencil.class)));
		
		// With the row count fixed at 2, GridLayout derives the column count from the number of
		// components: ceil(5/2) = 3. The five unlabeled icons therefore fill a 2-by-3 grid with
		// one empty cell and 2-pixel gaps. They pass 0 where the line icons pass 2.
		this.add(new StencilIconContainer(resourceBundle.getString("misc"), new GridLayout(2, 4, 2 ,2),
				new StencilIcon(null,
					createImageIcon("images/flag.png"), 0,
					FlagStencil.class),
				new StencilIcon(null,
					createImageIcon("images/cone.png"), 0,
					ConeStencil.class),
				new StencilIcon(null,
					createImageIcon("images/ball.png"), 0,
					BallStencil.class),
				new StencilIcon(null,
					createImageIcon("images/freetext.png"), 0,
					FreeTextStencil.class),
				new StencilIcon(null,
					createImageIcon("images/yardline.png"), 0,
					YardLineStencil.class)));
		
		// The three shading icons are also unlabeled and pass 0; each maps to the rectangle, oval
		// or trapezoid shading stencil.
		this.add(new StencilIconContainer(resourceBundle.getString("shading"),
				new MatrixLayout(1, 3, 2, 2),
				new StencilIcon(null,
					createImageIcon("images/shading-rect.png"), 0,
					RectangleShadingStencil.class),
				new StencilIcon(null,
					createImageIcon("images/shading-oval.png"), 0,
					OvalShadingStencil.class),
				new StencilIcon(null,
					createImageIcon("images/shading-trap.png"), 0,
					TrapezoidShadingStencil.class)));
	}
}
