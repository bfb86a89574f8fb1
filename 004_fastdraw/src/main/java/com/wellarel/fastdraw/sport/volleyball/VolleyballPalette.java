/*
 * Builds the volleyball stencil palette from labelled sections whose titles come from the
 * volleyball resource bundle. The two position sections start empty, and the sections for movement
 * lines, miscellaneous items, shading and building blocks are fixed. updatePositions refills the
 * two position sections from a Positions set: it sorts by each position's sort key, sends active
 * positions to the role or placement section by unit, and hides a section that ends up empty. The
 * two position containers are kept as fields because updatePositions must reach them after
 * construction.
 */
package com.wellarel.fastdraw.sport.volleyball;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.SVGStencilIcon;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.BoxStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.MarkerStencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.util.Arrays;
import java.util.ResourceBundle;

public class VolleyballPalette extends StencilPalette {

	/**
	 * Loaded once for the class, so a missing bundle fails class initialisation. A missing key
	 * makes the constructor throw MissingResourceException.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.volleyball.Volleyball");
	StencilIconContainer rolePositionContainer;
	StencilIconContainer placementPositionContainer;
	
    public VolleyballPalette() {
    	
    	// Assigning inside add keeps a reference that updatePositions later clears and refills.
    	// The section has no icons until that first call.
    	this.add(rolePositionContainer = new StencilIconContainer(resourceBundle.getString("role.positions"), 
                new MatrixLayout(0, 4, 1, 1)
    			));
    	this.add(placementPositionContainer = new StencilIconContainer(resourceBundle.getString("placement.positions"), 
                new MatrixLayout(0, 4, 1, 1)
                ));
        this.add(new StencilIconContainer(resourceBundle.getString("movement"),
				new LeftSideLayout(0, 2,  true), 
				new StencilIcon(resourceBundle.getString("straight"),    createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class, true),
				new StencilIcon(resourceBundle.getString("curve"),   createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class, true),
                new StencilIcon(resourceBundle.getString("angle"),	         createImageIcon("images/angledcut.png"), 2, AngledCutStencil.class, true), 
                new StencilIcon(resourceBundle.getString("s.curve"), createImageIcon("images/doublecut.png"), 2, DoubleCurvedCutStencil.class)
        		));
        // Inside the array, each of the six icons (flag, cone, marker, ball, box, free text) is
        // followed by a one-by-one spacer.
        final MatrixPanel miscGrid = new MatrixPanel(
        		new Object[] {
        				2, 5, 2, 2,
        				new StencilIcon(resourceBundle.getString("flag"), createImageIcon("images/flag.png"), true, 0, FlagStencil.class),
        				new JSpacer(1, 1),
        				
        				new StencilIcon(resourceBundle.getString("cone"), createImageIcon("images/cone.png"), true, 0, ConeStencil.class),
        				new JSpacer(1, 1),
        				
        				new StencilIcon(resourceBundle.getString("marker"), createImageIcon("images/marker.png"), true, 0, MarkerStencil.class),
        				new JSpacer(1, 1),


                        new SVGStencilIcon(SVG.Volleyball, resourceBundle.getString("ball")),
                        new JSpacer(1, 1),
                        
                        new StencilIcon(resourceBundle.getString("box"), createImageIcon("images/box.png"), true, 0, BoxStencil.class),
                        new JSpacer(1, 1),
                        new StencilIcon(resourceBundle.getString("free.text"), createImageIcon("images/freetext.png"), true, 0, FreeTextStencil.class),
                        new JSpacer(1, 1),
        		}
        		);
        // Non-opaque, so the grid does not paint its own background over the enclosing container.
        miscGrid.setOpaque(false);
        
		this.add(new StencilIconContainer(resourceBundle.getString("misc"), 
				new LeftSideLayout(0, 5,  true),
        		miscGrid));
        
        // The three shading icons get a null label and are told apart only by their images.
        this.add(new StencilIconContainer(resourceBundle.getString("shading"),
				new MatrixLayout(1, 3,  2, 2), 
				new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class), 
				new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class), 
				new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class)
        		));
        this.add(new StencilIconContainer(Project.BUILDINGBLOCKS,
				new LeftSideLayout(0, 2,  true), 
				new BuildingBlocksMenu()
        		));

    }

	@Override
	public void updatePositions(Positions pos) {
		// Both sections are emptied first, so repeated calls replace the icons instead of adding
		// duplicates.
		this.rolePositionContainer.removeAll();
		this.placementPositionContainer.removeAll();
		
		final Position[] positions = pos.getPositionArray();
		// Orders by getSort ascending, and any pair with a null counts as equal. For example,
		// sorts 3 and 1 give 3 - 1 = 2, so the sort-1 position comes first.
		Arrays.sort(positions, (fp1, fp2) -> {
	           if (fp1 != null && fp2 != null)
	              return fp1.getSort() - fp2.getSort();

	           return 0;
	        });
		for(final Position p: positions) {
			// Null slots and inactive positions get no icon.
			if (p==null || !p.isActive()) {
				continue;
			}
			// Units other than Role_Based and Placement_Based fall to default, so those positions
			// appear in neither section.
			switch (p.getUnit()) {
				
				case Role_Based:
					this.rolePositionContainer.add(
							new PositionStencilIcon(p.getName(),
									2));
					break;
				case Placement_Based:
					this.placementPositionContainer.add(
							new PositionStencilIcon(p.getName(),
									2));
					break;
				default:
					break;
			}
		}
		

		// A section is shown only if it received at least one icon. For example, a set with only
		// role-based positions hides the placement section.
		this.rolePositionContainer.setVisible(
				this.rolePositionContainer.getComponentCount()!=0);
		this.placementPositionContainer.setVisible(
				this.placementPositionContainer.getComponentCount()!=0);
		// Validates the palette so its layout reflects the removed, added and hidden components.
		this.validate();
	}

}
