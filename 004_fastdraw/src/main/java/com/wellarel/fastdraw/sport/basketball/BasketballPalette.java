/*
 * Builds the basketball drawing palette: a fixed grid of twenty player icons, then groups of line
 * tools, a misc group, a shading group and a building-blocks group, each added as a labelled
 * StencilIconContainer in the order shown. Two boolean preferences, read once in the constructor,
 * decide which line-tool groups exist. With "drawing.choose.palette" set, a single actions group
 * stands in for the pass, cuts, screens and dribbles groups, and the handoff icon moves into the
 * misc group. With it unset, "general.allow.hashpass" chooses between a three-icon and a
 * thirteen-icon pass group. The palette ignores position updates, so its contents stay as built
 * here.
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
import com.wellarel.fastdraw.stencil.DrDishStencil;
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
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

import java.awt.GridLayout;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * バスケットボール用のStencilPaletteクラスを実装します。
 *
 */
public class BasketballPalette extends StencilPalette {

    /**
     * One bundle, shared by every instance, supplies all group titles and icon labels; each
     * getString call looks up a fixed key, and a key absent from the bundle makes ResourceBundle
     * throw a MissingResourceException, which would abort the constructor partway through.
     */
    private static ResourceBundle resourceBundle = 
        ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");
    
    /**
     * コンストラクタ。
     */
    public BasketballPalette() { 
    
        // Both preference keys below default to false, so on a fresh install the palette shows the
        // separate pass, cuts, screens and dribbles groups, with the short three-icon pass group.
        Preferences prefs = ProgramSettings.getPreferences();

        // GridLayout(4, 5, 2, 2) gives four rows of five with 2-pixel gaps, and exactly twenty
        // icons are passed, so the grid fills completely. Row by row: labels "1" to "5" with both
        // flags false; the same labels with the third argument true and the "wb" images; the
        // second argument true with the "inv" images; then labels "x1" to "x5" with both flags
        // false. Adding or removing an icon leaves a hole or forces a fifth row.
        add(new StencilIconContainer(resourceBundle.getString("positions"), new GridLayout(4, 5, 2, 2),
                new BasketballPlayerStencilIcon("1", false, false, 0,
                    createImageIcon("images/player1.png")),
                new BasketballPlayerStencilIcon("2", false, false, 0,
                    createImageIcon("images/player2.png")),
                new BasketballPlayerStencilIcon("3", false, false, 0,
                    createImageIcon("images/player3.png")),
                new BasketballPlayerStencilIcon("4", false, false, 0,
                    createImageIcon("images/player4.png")),
                new BasketballPlayerStencilIcon("5", false, false, 0,
                    createImageIcon("images/player5.png")),
                new BasketballPlayerStencilIcon("1", false, true, 0,
                    createImageIcon("images/player1wb.png")),
                new BasketballPlayerStencilIcon("2", false, true, 0,
                    createImageIcon("images/player2wb.png")),
                new BasketballPlayerStencilIcon("3", false, true, 0,
                    createImageIcon("images/player3wb.png")),
                new BasketballPlayerStencilIcon("4", false, true, 0,
                    createImageIcon("images/player4wb.png")),
                new BasketballPlayerStencilIcon("5", false, true, 0,
                    createImageIcon("images/player5wb.png")),
                new BasketballPlayerStencilIcon("1", true, false, 0,
                    createImageIcon("images/player1inv.png")),
                new BasketballPlayerStencilIcon("2", true, false, 0,
                    createImageIcon("images/player2inv.png")),
                new BasketballPlayerStencilIcon("3", true, false, 0,
                    createImageIcon("images/player3inv.png")),
                new BasketballPlayerStencilIcon("4", true, false, 0,
                    createImageIcon("images/player4inv.png")),
                new BasketballPlayerStencilIcon("5", true, false, 0,
                    createImageIcon("images/player5inv.png")),
                new BasketballPlayerStencilIcon("x1", false, false, 0,
                    createImageIcon("images/player1x.png")),
                new BasketballPlayerStencilIcon("x2", false, false, 0,
                    createImageIcon("images/player2x.png")),
                new BasketballPlayerStencilIcon("x3", false, false, 0,
                    createImageIcon("images/player3x.png")),
                new BasketballPlayerStencilIcon("x4", false, false, 0,
                    createImageIcon("images/player4x.png")),
                new BasketballPlayerStencilIcon("x5", false, false, 0,
                    createImageIcon("images/player5x.png"))
                ));
                
        // When this preference is true, only the actions group is built. It reuses the cut stencil
        // classes and cut images, and every icon gets an extra trailing true that the cuts group
        // below omits. The pass, cuts, screens and dribbles groups are then skipped entirely, so
        // in this mode no pass or hash-pass stencil is offered.
        if (prefs.getBoolean("drawing.choose.palette", false)) {

            // Same seven shapes, in the same order and under the same label keys, as the cuts,
            // screens and dribbles groups: straight, curve, angle, angle with curve, curve with
            // angle, S-curve, angle with S-curve. The label keys are shared, so the group title is
            // what tells the user which kind of line each icon draws.
            add(new StencilIconContainer(resourceBundle.getString("actions"), new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightcut.png"),
                        2, StraightCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedcut.png"), 2, 
                        CurvedCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angledcut.png"), 2, 
                        AngledCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon(
                                "images/anglecurvecut.png"), 2, AngleCurveCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("curve.w.angle"),
                        createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doublecut.png"), 2, 
                        DoubleCurvedCutStencil.class, true),
                    new StencilIcon(resourceBundle.getString("angle.w.s.curve"), createImageIcon(
                                "images/angledoublecut.png"), 2, AngleDoubleCurveCutStencil.class, true))
                    );

        } else {
            // The hash-pass preference is consulted only when the choose-palette preference is
            // false. It swaps the pass group between two fixed icon lists rather than appending to
            // one.
            if (prefs.getBoolean("general.allow.hashpass", false)) {
                // Thirteen icons: straight pass, curved pass and handoff, which also head the
                // short list, followed by the five numbered straight hash passes and then the five
                // numbered curved ones. Keys "pass.1" to "pass.5" pair with HashPass1Stencil to
                // HashPass5Stencil, and "curve.1" to "curve.5" with the matching Curve classes.
                add(new StencilIconContainer(resourceBundle.getString("pass"), new LeftSideLayout(0, 2, true),
                            new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"),
                                2, StraightPassStencil.class),
                            new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, 
                                CurvedPassStencil.class),
                            new StencilIcon(resourceBundle.getString("dribble.handoff"), createImageIcon("images/handoff.png"), 2, 
                                HandoffStencil.class),
                            new StencilIcon(resourceBundle.getString("pass.1"), createImageIcon("images/hashpass1.png"), 2, 
                                HashPass1Stencil.class),
                            new StencilIcon(resourceBundle.getString("pass.2"), createImageIcon("images/hashpass2.png"), 2, 
                                HashPass2Stencil.class),
                            new StencilIcon(resourceBundle.getString("pass.3"), createImageIcon("images/hashpass3.png"), 2, 
                                HashPass3Stencil.class),
                            new StencilIcon(resourceBundle.getString("pass.4"), createImageIcon("images/hashpass4.png"), 2, 
                                HashPass4Stencil.class),
                            new StencilIcon(resourceBundle.getString("pass.5"), createImageIcon("images/hashpass5.png"), 2, 
                                HashPass5Stencil.class),
                            new StencilIcon(resourceBundle.getString("curve.1"), createImageIcon(
                                        "images/hashcurve1.png"), 2, HashPass1CurveStencil.class),
                            new StencilIcon(resourceBundle.getString("curve.2"), createImageIcon(
                                        "images/hashcurve2.png"), 2, HashPass2CurveStencil.class),
                            new StencilIcon(resourceBundle.getString("curve.3"), createImageIcon(
                                        "images/hashcurve3.png"), 2, HashPass3CurveStencil.class),
                            new StencilIcon(resourceBundle.getString("curve.4"), createImageIcon(
                                        "images/hashcurve4.png"), 2, HashPass4CurveStencil.class),
                            new StencilIcon(resourceBundle.getString("curve.5"), createImageIcon(
                                        "images/hashcurve5.png"), 2, HashPass5CurveStencil.class))
                        );
            } else {
                // Short pass group. It holds the handoff icon, so in this mode handoff appears
                // here and not in the misc group.
                add(new StencilIconContainer(resourceBundle.getString("pass"), new LeftSideLayout(0, 2, true),
                            new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightpass.png"),
                                2, StraightPassStencil.class),
                            new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedpass.png"), 2, 
                                CurvedPassStencil.class),
                            new StencilIcon(resourceBundle.getString("dribble.handoff"), 
                                createImageIcon("images/handoff.png"), 2, 
                                HandoffStencil.class))
                        );
            }
     
            // The cut images and classes here are the same as in the actions group, but without
            // the trailing true argument. Each line-tool icon in these groups passes 2 as its
            // third argument, whereas the object icons in the misc and shading grids pass 0.
            add(new StencilIconContainer(resourceBundle.getString("cuts"), new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightcut.png"),
                        2, StraightCutStencil.class),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedcut.png"), 2, 
                        CurvedCutStencil.class),
                    new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angledcut.png"), 2, 
                        AngledCutStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon(
                                "images/anglecurvecut.png"), 2, AngleCurveCutStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.w.angle"),
                        createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class),
                    new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doublecut.png"), 2, 
                        DoubleCurvedCutStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.s.curve"), createImageIcon(
                                "images/angledoublecut.png"), 2, AngleDoubleCurveCutStencil.class))
                    );
    
            // Screen group. Each entry is the screen counterpart of the cut entry at the same
            // position, for example AngledScreenStencil beside AngledCutStencil. Keeping the order
            // identical across groups keeps the shapes lined up between them.
            add(new StencilIconContainer(resourceBundle.getString("screens"), new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightscreen.png"),
                            2, StraightScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curvedscreen.png"), 2, 
                            CurvedScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angledscreen.png"), 2, 
                            AngledScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon(
                                "images/anglecurvescreen.png"), 2, AngleCurveScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.w.angle"),
                            createImageIcon("images/curvedanglescreen.png"), 2, CurveAngleScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doublescreen.png"), 2, 
                            DoubleCurvedScreenStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.s.curve"), createImageIcon(
                                "images/angledoublescreen.png"), 2, AngleDoubleCurveScreenStencil.class))
                    );
                    
            // Dribble group, built in the same seven-shape order. It is the last of the four
            // groups that the choose-palette mode replaces with the single actions group.
            add(new StencilIconContainer(resourceBundle.getString("dribbles"), new LeftSideLayout(0, 2, true),
                    new StencilIcon(resourceBundle.getString("straight"), createImageIcon("images/straightdribble.png"),
                            2, StraightDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("curve"), createImageIcon("images/curveddribble.png"), 2, 
                            CurvedDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("angle"), createImageIcon("images/angleddribble.png"), 2, 
                            AngledDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.curve"), createImageIcon(
                                "images/anglecurvedribble.png"), 2, AngleCurveDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("curve.w.angle"),
                            createImageIcon("images/curvedangledribble.png"), 2, CurveAngleDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doubledribble.png"), 2, 
                            DoubleCurvedDribbleStencil.class),
                    new StencilIcon(resourceBundle.getString("angle.w.s.curve"), createImageIcon(
                                "images/angledoubledribble.png"), 2, AngleDoubleCurveDribbleStencil.class))
                    );
        }                    
        // Misc object icons carry a null label and 0 as their third argument. In the array, four
        // leading integers come before the components, and the icons are interleaved with 1-by-1
        // JSpacer fillers, so reordering entries changes where each icon sits.
        MatrixPanel miscGrid = new MatrixPanel(new Object[] {
            2, 5, 2, 2,
            new StencilIcon(null, createImageIcon("images/hoop.png"), 0, HoopStencil.class),
            new JSpacer(1, 1),
            new StencilIcon(null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
            new JSpacer(1, 1),
            new StencilIcon(null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
            new StencilIcon(null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
            new JSpacer(1, 1),
            new StencilIcon(null, createImageIcon("images/ball.png"), 0, BallStencil.class),
            new JSpacer(1, 1),
            new JSpacer(1, 1),
            new JSpacer(1, 1)
        });
        // A non-opaque panel paints no background of its own, so the enclosing container's
        // background shows through around the icons.
        miscGrid.setOpaque(false);

        // The same preference is checked again so that handoff appears exactly once. When it is
        // true, no pass group was added, so the handoff icon goes into misc. When it is false, the
        // pass group already holds it and misc leaves it out. The single miscGrid instance is
        // added in only one branch, which matters because a Swing component can have only one
        // parent.
        if (prefs.getBoolean("drawing.choose.palette", false)) {
            // The misc group passes 5 to LeftSideLayout where the line-tool groups pass 2. Its
            // first child is the composite miscGrid panel, followed by the DrDish icon and, in
            // this mode only, the handoff icon.
            add(new StencilIconContainer(resourceBundle.getString("misc"), new LeftSideLayout(0, 5, true),
                        miscGrid,
                        new StencilIcon(null, createImageIcon("images/drdish.png"), 2, DrDishStencil.class),
                        new StencilIcon(resourceBundle.getString("dribble.handoff"), 
                            createImageIcon("images/handoff.png"), 2, 
                            HandoffStencil.class))
                    );
        } else {
            // Without the choose-palette mode, misc holds just the object grid and the DrDish
            // icon.
            add(new StencilIconContainer(resourceBundle.getString("misc"), new LeftSideLayout(0, 5, true),
                        miscGrid,
                        new StencilIcon(null, createImageIcon("images/drdish.png"), 2, DrDishStencil.class))
                    );
        }
        
        // Three unlabeled shading icons: rectangle, oval and trapezoid. They are laid out by
        // MatrixLayout(1, 3, 2, 2) instead of the LeftSideLayout used by the other groups.
        add(new StencilIconContainer(resourceBundle.getString("shading"), new MatrixLayout(1, 3, 2, 2),
                    new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, 
                        RectangleShadingStencil.class),
                    new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, 
                        OvalShadingStencil.class),
                    new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, 
                        TrapezoidShadingStencil.class))
                );                    
                
        //
        // Add building blocks to sidebar
        //            
        add(new StencilIconContainer(Project.BUILDINGBLOCKS, new LeftSideLayout(0, 2, true), new BuildingBlocksMenu()));
    }

    /**
     * Position changes are deliberately ignored: the player icons above are built once with fixed
     * labels and are not relabelled from a Positions object.
     */
    @Override
	public void updatePositions(Positions pos) {
        // Do nothing.
    }
}
