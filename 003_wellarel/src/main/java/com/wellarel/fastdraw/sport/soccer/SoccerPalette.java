/*
 * Builds the soccer drawing palette: the constructor adds a fixed sequence of stencil sections,
 * and each icon pairs a localized label (or none), an image and the stencil class it creates. Only
 * the positions section is kept in a field, because it is the only one rebuilt later:
 * updatePositions clears it and refills it from a Positions set. The pass section depends on a
 * preference read once at construction. The players section is a fixed 11-by-3 grid in which
 * spacers hold the empty cells.
 */
package com.wellarel.fastdraw.sport.soccer;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.SVGStencilIcon;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.GoalStencil;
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
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * <b> Soccer Palette</b>
 */
public class SoccerPalette extends StencilPalette {
    /**
     * Loaded once when the class initializes. getBundle throws MissingResourceException if the
     * bundle cannot be found, and each getString below throws the same exception for a missing
     * key, so one missing label makes the constructor fail.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.soccer.Soccer");

    /**
     * Assigned in the constructor, where it starts empty, and rebuilt by every updatePositions
     * call; the other sections are never touched after construction.
     */
    StencilIconContainer positionContainer;

    /**
     * Replaces the position icons with one PositionStencilIcon per non-null, active position, in
     * ascending getSort order, and then lays the palette out again.
     */
    public void updatePositions(Positions pos) {
        positionContainer.removeAll();

        Position[] positions = pos.getPositionArray();
        // Sorts the array returned by getPositionArray in place. Sort values 3 and 1 give 3 - 1 =
        // 2, a positive result, so the position with sort 1 comes first. A null compares equal to
        // any element, and the loop below skips it.
        Arrays.sort(positions, new Comparator<Position>() {
            @Override
            public int compare(Position fp1, Position fp2) {
                if (fp1 == null || fp2 == null)
                    return 0;
                return fp1.getSort() - fp2.getSort();
            }
        });
        // Inactive or null positions get no icon, so the section can end up empty.
        for (final Position p : positions) {
            if (p != null && p.isActive())
                positionContainer.add(new PositionStencilIcon(p.getName(), 2));
        }

        // The container's children have changed, so it must be laid out again; otherwise the new
        // icons have no size or place until some later layout pass.
        this.validate();
    }

    /**
     * The order of the add calls sets the palette's child order: positions, building blocks,
     * passes, cuts, dribbles, misc, shading, players.
     */
    public SoccerPalette() {
        super();

        // Created with no icons; updatePositions supplies them.
        add(positionContainer = new StencilIconContainer(resourceBundle.getString("positions"), new MatrixLayout(0, 4, 1, 1)));
        add(new StencilIconContainer(Project.BUILDINGBLOCKS, new LeftSideLayout(0, 2, true), new BuildingBlocksMenu()));
        // The preference is read only here and defaults to false, so changing it has no effect on
        // a palette that already exists.
        Preferences prefs = ProgramSettings.getPreferences();
        // Both branches start with the same straight and curved pass icons. When the preference is
        // on, five hash passes and five hash curves follow them, making 12 icons instead of 2.
        if (prefs.getBoolean("general.allow.hashpass", false))
            add(new StencilIconContainer(resourceBundle.getString("pass"),
                    new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class),
                    new StencilIcon(resourceBundle.getString("pass.1"), createImageIcon("images/hashpass1.png"), 2, HashPass1Stencil.class),
                    new StencilIcon(resourceBundle.getString("pass.2"), createImageIcon("images/hashpass2.png"), 2, HashPass2Stencil.class),
                    new StencilIcon(resourceBundle.getString("pass.3"), createImageIcon("images/hashpass3.png"), 2, HashPass3Stencil.class),
                    new StencilIcon(resourceBundle.getString("pass.4"), createImageIcon("images/hashpass4.png"), 2, HashPass4Stencil.class),
                    new StencilIcon(resourceBundle.getString("pass.5"), createImageIcon("images/hashpass5.png"), 2, HashPass5Stencil.class),
                    new StencilIcon(resourceBundle.getString("curve.1"), createImageIcon("images/hashcurve1.png"), 2, HashPass1CurveStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.2"), createImageIcon("images/hashcurve2.png"), 2, HashPass2CurveStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.3"), createImageIcon("images/hashcurve3.png"), 2, HashPass3CurveStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.4"), createImageIcon("images/hashcurve4.png"), 2, HashPass4CurveStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.5"), createImageIcon("images/hashcurve5.png"), 2, HashPass5CurveStencil.class)
            ));
        else
            add(new StencilIconContainer(resourceBundle.getString("pass"),
                    new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class)));

        // Six cut variants, each pairing a label key, an image and the stencil class it creates;
        // the dribbles section below reuses the same label keys in the same order.
        add(new StencilIconContainer(resourceBundle.getString("cuts"),
                new LeftSideLayout(0, 2, true),
                new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightcut.png"), 2, StraightCutStencil.class),
                new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedcut.png"), 2, CurvedCutStencil.class),
                new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angledcut.png"), 2, AngledCutStencil.class),
                new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon("images/anglecurvecut.png"), 2, AngleCurveCutStencil.class),
                new StencilIcon(resourceBundle.getString("curve.w.angle"), createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class),
                new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doublecut.png"), 2, DoubleCurvedCutStencil.class)
        ));
        // Matches the cuts section item for item, with dribble images and stencil classes.
        add(new StencilIconContainer(resourceBundle.getString("dribbles"),
                new LeftSideLayout(0, 2, true),
                new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightdribble.png"), 2, StraightDribbleStencil.class),
                new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curveddribble.png"), 2, CurvedDribbleStencil.class),
                new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angleddribble.png"), 2, AngledDribbleStencil.class),
                new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon("images/anglecurvedribble.png"), 2, AngleCurveDribbleStencil.class),
                new StencilIcon(resourceBundle.getString("curve.w.angle"), createImageIcon("images/curvedangledribble.png"), 2, CurveAngleDribbleStencil.class),
                new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doubledribble.png"), 2, DoubleCurvedDribbleStencil.class)
        ));

        // The five icons have no labels. Because the row count is nonzero, GridLayout ignores the
        // requested 4 columns and uses (5 + 2 - 1) / 2 = 3, so the grid is 2 rows of 3 cells.
        add(new StencilIconContainer(resourceBundle.getString("misc"),
                new GridLayout(2, 4, 2, 2),
                new StencilIcon(null, createImageIcon("images/ball.png"), 0, BallStencil.class),
                new StencilIcon(null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
                new StencilIcon(null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
                new StencilIcon(null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
                new StencilIcon(null, createImageIcon("images/goal.png"), 0, GoalStencil.class)
        ));

        // Three unlabeled shading shapes.
        add(new StencilIconContainer(resourceBundle.getString("shading"),
                new MatrixLayout(1, 3, 2, 2),
                new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class),
                new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class),
                new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class)
        ));

        // There are exactly 33 children for the 11 rows of 3, filled row by row. The first nine
        // SVG icons fill rows 1-3, and three spacers make row 4 empty. The next nine fill rows 5-7
        // and row 8 is empty. Rows 9-11 hold only five icons, with spacers at the corners.
        // SVG.BALL always sits in the middle cell of each group. Adding or removing any child
        // shifts every later cell.
        add(new StencilIconContainer(resourceBundle.getString("players"),
                new GridLayout(11, 3, 0, 0),
                new SVGStencilIcon(SVG.D1),
                new SVGStencilIcon(SVG.D2),
                new SVGStencilIcon(SVG.D3),
                new SVGStencilIcon(SVG.D4),
                new SVGStencilIcon(SVG.BALL),
                new SVGStencilIcon(SVG.D6),
                new SVGStencilIcon(SVG.D7),
                new SVGStencilIcon(SVG.D8),
                new SVGStencilIcon(SVG.D9),
                new JSpacer(1, 1),
                new JSpacer(1, 1),
                new JSpacer(1, 1),
                new SVGStencilIcon(SVG.T1),
                new SVGStencilIcon(SVG.I2),
                new SVGStencilIcon(SVG.T3),
                new SVGStencilIcon(SVG.I4),
                new SVGStencilIcon(SVG.BALL),
                new SVGStencilIcon(SVG.I6),
                new SVGStencilIcon(SVG.T7),
                new SVGStencilIcon(SVG.I8),
                new SVGStencilIcon(SVG.T9),
                new JSpacer(1, 1),
                new JSpacer(1, 1),
                new JSpacer(1, 1),
                new JSpacer(1, 1),
                new SVGStencilIcon(SVG.G2),
                new JSpacer(1, 1),
                new SVGStencilIcon(SVG.G4),
                new SVGStencilIcon(SVG.BALL),
                new SVGStencilIcon(SVG.G6),
                new JSpacer(1, 1),
                new SVGStencilIcon(SVG.G8),
                new JSpacer(1, 1)
        ));

    }
}
