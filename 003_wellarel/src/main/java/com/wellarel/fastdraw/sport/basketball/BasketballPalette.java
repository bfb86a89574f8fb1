/*
 * Builds the basketball drawing palette as a fixed series of labelled icon groups, each a
 * StencilIconContainer, added one after another in the constructor: player markers,
 * combined-position markers, building blocks, passes, cuts, screens, dribbles, miscellaneous items
 * and shading shapes. Captions come from the Basketball resource bundle. Most icons pair an image
 * resource with the stencil class it stands for. The only runtime choice is a user preference that
 * decides whether the pass group also offers the numbered hash-pass and hash-curve variants.
 * Everything is set up at construction, and updatePositions leaves the palette untouched.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAngleScreenStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.HandoffStencil;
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
import com.wellarel.fastdraw.stencil.HoopStencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TheGunStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

import java.awt.GridLayout;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class BasketballPalette extends StencilPalette {

    /**
     * Loaded once, when the class is first initialized; the lookup throws MissingResourceException
     * if the bundle is absent, and each getString call below throws the same exception for a
     * missing key, which would abort the palette's construction.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

    public BasketballPalette() {
        // Read once, so a change to the hash-pass preference only shows up in a palette built
        // afterwards.
        Preferences prefs = ProgramSettings.getPreferences();

        // The 3×5 grid with 2-pixel gaps holds exactly the fifteen icons that follow, five per
        // row: the "wb" images, then the "x" images, then the plain numbered ones. Only the first
        // row passes true as the third constructor argument, and all three rows pass false as the
        // second. Adding or removing an icon means changing the grid size to match.
        add(new StencilIconContainer(
                resourceBundle.getString("positions"),
                new GridLayout(3,5,2,2),
                new BasketballPlayerStencilIcon("1", false, true, 0, createImageIcon("images/player1wb.png")),
                new BasketballPlayerStencilIcon("2", false, true, 0, createImageIcon("images/player2wb.png")),
                new BasketballPlayerStencilIcon("3", false, true, 0, createImageIcon("images/player3wb.png")),
                new BasketballPlayerStencilIcon("4", false, true, 0, createImageIcon("images/player4wb.png")),
                new BasketballPlayerStencilIcon("5", false, true, 0, createImageIcon("images/player5wb.png")),
                new BasketballPlayerStencilIcon("x1", false, false, 0, createImageIcon("images/player1x.png")),
                new BasketballPlayerStencilIcon("x2", false, false, 0, createImageIcon("images/player2x.png")),
                new BasketballPlayerStencilIcon("x3", false, false, 0, createImageIcon("images/player3x.png")),
                new BasketballPlayerStencilIcon("x4", false, false, 0, createImageIcon("images/player4x.png")),
                new BasketballPlayerStencilIcon("x5", false, false, 0, createImageIcon("images/player5x.png")),
                new BasketballPlayerStencilIcon("1", false, false, 0, createImageIcon("images/player1.png")),
                new BasketballPlayerStencilIcon("2", false, false, 0, createImageIcon("images/player2.png")),
                new BasketballPlayerStencilIcon("3", false, false, 0, createImageIcon("images/player3.png")),
                new BasketballPlayerStencilIcon("4", false, false, 0, createImageIcon("images/player4.png")),
                new BasketballPlayerStencilIcon("5", false, false, 0, createImageIcon("images/player5.png"))
        ));

        // The 2×4 grid is filled exactly by eight icons: four combined labels ("1/2" to "4/5")
        // with the third argument true on the first row, then the same four labels with it false.
        add(new StencilIconContainer(
                resourceBundle.getString("combo.positions"),
                new GridLayout(2,4,2,2),
                new BasketballPlayerStencilIcon("1/2", false, true, 0, createImageIcon("images/player12wb.png")),
                new BasketballPlayerStencilIcon("2/3", false, true, 0, createImageIcon("images/player23wb.png")),
                new BasketballPlayerStencilIcon("3/4", false, true, 0, createImageIcon("images/player34wb.png")),
                new BasketballPlayerStencilIcon("4/5", false, true, 0, createImageIcon("images/player45wb.png")),
                new BasketballPlayerStencilIcon("1/2", false, false, 0, createImageIcon("images/player12.png")),
                new BasketballPlayerStencilIcon("2/3", false, false, 0, createImageIcon("images/player23.png")),
                new BasketballPlayerStencilIcon("3/4", false, false, 0, createImageIcon("images/player34.png")),
                new BasketballPlayerStencilIcon("4/5", false, false, 0, createImageIcon("images/player45.png"))
        ));

        // The caption is the constant Project.BUILDINGBLOCKS rather than a bundle key, and the
        // group holds a single BuildingBlocksMenu component instead of stencil icons.
        add(new StencilIconContainer(
                Project.BUILDINGBLOCKS,
                new LeftSideLayout(0,2,true),
                new BuildingBlocksMenu()
        ));

        //pass
        if (prefs.getBoolean("general.allow.hashpass", false)) {
            //more hash pass stencils
            add(new StencilIconContainer(
                    resourceBundle.getString("pass"),
                    new LeftSideLayout(0,2,true),
                    new StencilIcon( resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
                    new StencilIcon( resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class),
                    new StencilIcon( resourceBundle.getString("dribble.handoff"), createImageIcon("images/handoff.png"), 2, HandoffStencil.class),

                    new StencilIcon( resourceBundle.getString("pass.1"), createImageIcon("images/hashpass1.png"), 2, HashPass1Stencil.class),
                    new StencilIcon( resourceBundle.getString("pass.2"), createImageIcon("images/hashpass2.png"), 2, HashPass2Stencil.class),
                    new StencilIcon( resourceBundle.getString("pass.3"), createImageIcon("images/hashpass3.png"), 2, HashPass3Stencil.class),
                    new StencilIcon( resourceBundle.getString("pass.4"), createImageIcon("images/hashpass4.png"), 2, HashPass4Stencil.class),
                    new StencilIcon( resourceBundle.getString("pass.5"), createImageIcon("images/hashpass5.png"), 2, HashPass5Stencil.class),

                    new StencilIcon( resourceBundle.getString("curve.1"), createImageIcon("images/hashcurve1.png"), 2, HashPass1CurveStencil.class),
                    new StencilIcon( resourceBundle.getString("curve.2"), createImageIcon("images/hashcurve2.png"), 2, HashPass2CurveStencil.class),
                    new StencilIcon( resourceBundle.getString("curve.3"), createImageIcon("images/hashcurve3.png"), 2, HashPass3CurveStencil.class),
                    new StencilIcon( resourceBundle.getString("curve.4"), createImageIcon("images/hashcurve4.png"), 2, HashPass4CurveStencil.class),
                    new StencilIcon( resourceBundle.getString("curve.5"), createImageIcon("images/hashcurve5.png"), 2, HashPass5CurveStencil.class)
            ));
        }
        else {
            // Used when "general.allow.hashpass" is false or not yet stored, since false is the
            // default passed to getBoolean. It offers the same three leading icons as the other
            // branch, so edits to the straight, curve or handoff entries must be made in both
            // branches.
            add(new StencilIconContainer(
                    resourceBundle.getString("pass"),
                    new LeftSideLayout(0,2,true),
                    new StencilIcon( resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
                    new StencilIcon( resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class),
                    new StencilIcon( resourceBundle.getString("dribble.handoff"), createImageIcon("images/handoff.png"), 2, HandoffStencil.class)
            ));
        }

        //cut
        add(new StencilIconContainer(
                resourceBundle.getString("cuts"),
                new LeftSideLayout(0,2,true),
                new StencilIcon( resourceBundle.getString("straight"), createImageIcon("images/straightcut.png"), 2, StraightCutStencil.class),
                new StencilIcon( resourceBundle.getString("curve"), createImageIcon("images/curvedcut.png"), 2, CurvedCutStencil.class),
                new StencilIcon( resourceBundle.getString("angle"), createImageIcon("images/angledcut.png"), 2, AngledCutStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.curve"), createImageIcon("images/anglecurvecut.png"), 2, AngleCurveCutStencil.class),
                new StencilIcon( resourceBundle.getString("curve.w.angle"), createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class),
                new StencilIcon( resourceBundle.getString("s.curve"), createImageIcon("images/doublecut.png"), 2, DoubleCurvedCutStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.s.curve"), createImageIcon("images/angledoublecut.png"), 2, AngleDoubleCurveCutStencil.class)
        ));

        //screen
        add(new StencilIconContainer(
                resourceBundle.getString("screens"),
                new LeftSideLayout(0,2,true),
                new StencilIcon( resourceBundle.getString("straight"), createImageIcon("images/straightscreen.png"), 2, StraightScreenStencil.class),
                new StencilIcon( resourceBundle.getString("curve"), createImageIcon("images/curvedscreen.png"), 2, CurvedScreenStencil.class),
                new StencilIcon( resourceBundle.getString("angle"), createImageIcon("images/angledscreen.png"), 2, AngledScreenStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.curve"), createImageIcon("images/anglecurvescreen.png"), 2, AngleCurveScreenStencil.class),
                new StencilIcon( resourceBundle.getString("curve.w.angle"), createImageIcon("images/curvedanglescreen.png"), 2, CurveAngleScreenStencil.class),
                new StencilIcon( resourceBundle.getString("s.curve"), createImageIcon("images/doublescreen.png"), 2, DoubleCurvedScreenStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.s.curve"), createImageIcon("images/angledoublescreen.png"), 2, AngleDoubleCurveScreenStencil.class)
        ));

        //dribble
        add(new StencilIconContainer(
                resourceBundle.getString("dribbles"),
                new LeftSideLayout(0,2,true),
                new StencilIcon( resourceBundle.getString("straight"), createImageIcon("images/straightdribble.png"), 2, StraightDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("curve"), createImageIcon("images/curveddribble.png"), 2, CurvedDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("angle"), createImageIcon("images/angleddribble.png"), 2, AngledDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.curve"), createImageIcon("images/anglecurvedribble.png"), 2, AngleCurveDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("curve.w.angle"), createImageIcon("images/curvedangledribble.png"), 2, CurveAngleDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("s.curve"), createImageIcon("images/doubledribble.png"), 2, DoubleCurvedDribbleStencil.class),
                new StencilIcon( resourceBundle.getString("angle.w.s.curve"), createImageIcon("images/angledoubledribble.png"), 2, AngleDoubleCurveDribbleStencil.class)
        ));

        // Twenty entries, equal to 4 × 5, in row order: hoop, flag, cone, free text and ball with
        // JSpacer entries padding the cells between them, then the nine inverted player icons
        // (second argument true), and a final spacer. Inserting or removing an entry shifts every
        // later icon into a different cell, so add or drop a spacer to compensate.
        MatrixPanel miscGrid = new MatrixPanel(4, 5, 2, 2,
                new Object[] {
                        new StencilIcon( null, createImageIcon("images/hoop.png"), 0, HoopStencil.class),
                        new JSpacer(1,1),
                        new StencilIcon( null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
                        new JSpacer(1,1),
                        new StencilIcon( null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
                        new StencilIcon( null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
                        new JSpacer(1,1),
                        new StencilIcon( null, createImageIcon("images/ball.png"), 0, BallStencil.class),
                        new JSpacer(1,1),
                        new JSpacer(1,1),
                        new BasketballPlayerStencilIcon("1", true, false, 0, createImageIcon("images/player1inv.png")),
                        new BasketballPlayerStencilIcon("2", true, false, 0, createImageIcon("images/player2inv.png")),
                        new BasketballPlayerStencilIcon("3", true, false, 0, createImageIcon("images/player3inv.png")),
                        new BasketballPlayerStencilIcon("4", true, false, 0, createImageIcon("images/player4inv.png")),
                        new BasketballPlayerStencilIcon("5", true, false, 0, createImageIcon("images/player5inv.png")),
                        new BasketballPlayerStencilIcon("1/2", true, false, 0, createImageIcon("images/player12inv.png")),
                        new BasketballPlayerStencilIcon("2/3", true, false, 0, createImageIcon("images/player23inv.png")),
                        new BasketballPlayerStencilIcon("3/4", true, false, 0, createImageIcon("images/player34inv.png")),
                        new BasketballPlayerStencilIcon("4/5", true, false, 0, createImageIcon("images/player45inv.png")),
                        new JSpacer(1,1)
                }
        );
        // Non-opaque, so the enclosing container's background is painted through the grid's gaps
        // and spacer cells instead of the panel's own background.
        miscGrid.setOpaque(false);

        // The miscellaneous group holds the whole grid as one child, followed by the gun stencil
        // icon. That icon passes 2 as its third argument, like the line-type stencils, while every
        // grid item passes 0.
        add(new StencilIconContainer(
                resourceBundle.getString("misc"),
                new LeftSideLayout(0,5,true),
                miscGrid,
                new StencilIcon( null, createImageIcon("images/thegun.png"), 2, TheGunStencil.class)
        ));

        // Three shading icons in a one-by-three matrix layout, each with a null caption and 0 as
        // the third argument, like the other shape items.
        add(new StencilIconContainer(
                resourceBundle.getString("shading"),
                new MatrixLayout(1,3,2,2),
                new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class),
                new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class),
                new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class)
        ));

    }

    /**
     * Left empty: the basketball icons are fixed at construction, so the given Positions value is
     * ignored and nothing is rebuilt.
     */
    @Override
    public void updatePositions(Positions pos) {
    }
}
