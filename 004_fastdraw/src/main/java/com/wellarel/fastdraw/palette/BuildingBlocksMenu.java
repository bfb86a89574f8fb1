/*
 * Builds a menu bar of building-block plays from the project and lets the user stamp a play's
 * first frame into the frame being edited. The bar listens for the "ReloadStencils" and
 * "ProjectChanged" topics and rebuilds its top-level menus on each. Each menu refills itself every
 * time it opens, so plays made building blocks after the rebuild still show up. Plays are grouped
 * into one scrolling submenu per series text, which getSubMenuList finds or creates. Each entry is
 * a PlayMenuItem, and the part under the mouse when clicked decides whether the stencils are
 * copied as they are or also turned by half a turn.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayComponent;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class BuildingBlocksMenu
	extends JMenuBar {

	/**
	 * Shared by every instance; supplies the menu titles and the "empty" placeholder text.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

	public BuildingBlocksMenu() {
		setOpaque(false);
		setBorderPainted(false);

		setLayout(new LeftSideLayout(0, 0, true));

		// Registers the @EventTopicSubscriber methods below, so neither topic reaches this bar
		// without this call.
		AnnotationProcessor.process(this);
	}

	@EventTopicSubscriber(topic = "ReloadStencils")
	public void handleReloadStencilRequest(String topic, final Project project) {
		handleProjectChange(topic, project);
	}

	@EventTopicSubscriber(topic = "ProjectChanged")
	public void handleProjectChange(String topic, final Project project) {
		// Clearing before the null check means a null project leaves an empty bar instead of stale
		// menus from the previous project.
		removeAll();
		if (project == null) {
			return;
		}

		// Sports that use categories get one top-level menu per category label. Other sports get a
		// single building-blocks menu listing every building-block play.
		if (SportModule.getCurrent().isCategoryUsed()) {
			for (final LabelSet.Label category : project.getCategorySet().getLabels()) {
				final JMenu menu = new JMenu(category.getText());
				menu.addMenuListener(new MenuListener() {

					@Override
					public void menuSelected(MenuEvent e) {
						// Opens the popup to the right of the menu instead of below it.
						menu.setMenuLocation(menu.getWidth(), 0);

						// this logic is so that if a Play is added to
						// the background, it is dynamically reflected
						// in this menu
						menu.removeAll();

						for (Play p : project.getPlays()) {
							// The category is compared by identity, so a play is listed only if it
							// holds the very Label object from the project's category set.
							if (p.isBuildingBlock() && p.getCategory() == category) {
								String series = p.getSeries().getText();
								JPanel list = getSubMenuList(menu, series);
								list.add(new PlayMenuItem(p));
							}
						}

						// Caps each series popup at 600 pixels tall, and longer lists scroll
						// inside the JScrollPane that getSubMenuList put there. For example, a
						// preferred height of 900 becomes 600, while 400 stays 400.
						for (Component c : menu.getMenuComponents()) {
							if (c instanceof JMenu) {
								JPopupMenu sub = ((JMenu) c).getPopupMenu();
								Dimension d = sub.getPreferredSize();
								d.height = Math.min(d.height, 600);
								sub.setPreferredSize(d);
							}
						}

						// When no play matched, a text placeholder is added so the opened menu is
						// not blank.
						if (menu.getMenuComponentCount() == 0) {
							menu.add(resourceBundle.getString("empty"));
						}
					}

					@Override
					public void menuDeselected(MenuEvent e) {
					}

					@Override
					public void menuCanceled(MenuEvent e) {
					}
				});
				add(menu);
			}
		}
		else {
			final JMenu menu = new JMenu(resourceBundle.getString("building.blocks"));
			menu.addMenuListener(new MenuListener() {

				@Override
				public void menuSelected(MenuEvent e) {
					menu.setMenuLocation(menu.getWidth(), 0);

					// this logic is so that if a Play is added to the
					// background, it is dynamically reflected in this
					// menu
					menu.removeAll();

					for (Play p : project.getPlays()) {
						// Same filling as the category branch, but every building-block play
						// counts whatever its category.
						if (!p.isBuildingBlock()) {
							continue;
						}
						String series = p.getSeries().getText();
						JPanel list = getSubMenuList(menu, series);
						list.add(new PlayMenuItem(p));
					}

					for (Component c : menu.getMenuComponents()) {
						if (c instanceof JMenu) {
							JPopupMenu sub = ((JMenu) c).getPopupMenu();
							Dimension d = sub.getPreferredSize();
							d.height = Math.min(d.height, 600);
							sub.setPreferredSize(d);
						}
					}

					if (menu.getMenuComponentCount() == 0) {
						menu.add(resourceBundle.getString("empty"));
					}
				}

				@Override
				public void menuDeselected(MenuEvent e) {
				}

				@Override
				public void menuCanceled(MenuEvent e) {
				}
			});
			add(menu);
		}
	}

	/**
	 * Returns the panel that holds the items for the series submenu named text, creating the
	 * submenu, scroll pane and panel on first use. The lookup casts the popup's first component to
	 * JScrollPane and its view to JPanel, which holds only for submenus built here. Names are
	 * compared with equals, so two series with the same text share one submenu.
	 */
	private static JPanel getSubMenuList(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				if (((JMenu) c).getText().equals(text)) {
					return (JPanel) ((JScrollPane) ((JMenu) c).getPopupMenu().getComponent(0)).getViewport().getView();
				}
			}
		}

		JMenu sub = new JMenu(text);
		menu.add(sub);

		JPanel list = new JPanel(new LeftSideLayout());
		JScrollPane scroll = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sub.add(scroll);
		return list;
	}

	/**
	 * One menu entry that draws the play's thumbnail, a second thumbnail turned by half a turn for
	 * football, and then the play name. hover records the part under the mouse: 0 for none or the
	 * name, 1 for the first thumbnail cell and 2 for the rotated cell.
	 */
	class PlayMenuItem
		extends JComponent {

		Play play;
		Icon icon;
		int hover = 0;

		PlayMenuItem(final Play play) {
			this.play = play;

			// The thumbnail's size sets the hit zones, the highlight, the text position and the
			// preferred size.
			this.icon = play.getLibraryThumbnail();

			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// With no play open there is nothing to add to, so the click only closes the
					// menu.
					if (FastDrawController.currentPlayEditor().getCurrentPlay() == null) {
						MenuSelectionManager.defaultManager().clearSelectedPath();
						return;
					}
					// A click on the name area (hover 0) does nothing and leaves the menu open.
					if (hover == 1 || hover == 2) {
						MenuSelectionManager.defaultManager().clearSelectedPath();

						// Only the first frame of the building block is copied, into whatever
						// frame the editor is showing.
						Frame src = play.get(0);
						Frame dest = FrameEditor.getCurrent().getFrame();

						// Moves the source court's origin onto the destination court's origin. For
						// example, a source origin of (100,50) and a destination origin of
						// (120,60) shift every stencil by (20,10).
						AffineTransform translation = new AffineTransform();
						translation.setToIdentity();
						translation.translate(dest.getCourt().getOriginX(), dest.getCourt().getOriginY());
						translation.translate(-play.getCourt().getOriginX(), -play.getCourt().getOriginY());
						AffineTransform rotation = new AffineTransform();
						rotation.setToIdentity();

						// A half turn about the destination origin, applied after the translation,
						// so a point 10 right of the origin ends up 10 left of it.
						rotation.rotate(Math.PI, dest.getCourt().getOriginX(), dest.getCourt().getOriginY());

						ArrayList<Stencil> tempArray = new ArrayList<Stencil>();
						for (Stencil s : src) {
							// Each stencil is copied so that the transforms leave the
							// building-block play's own stencils unchanged.
							Stencil s1 = s.copy();
							s1.applyTransform(translation);
							if (hover == 2) {
								s1.applyTransform(rotation);
							}
							tempArray.add(s1);
						}

						dest.addAll(tempArray);

						// Only at the ADVANCED product level the edit mode is reset: to fast
						// motion when its handler has it enabled, otherwise to general.
						if (License.getInstance().getProductLevel() == ProductLevel.ADVANCED) {
							if (FrameEditor.getCurrent().getPlayComponent().getPlayEditor().getFastMotionPanel()
									.getHandler().isFastMotionEnabled()) {
								FrameEditor.getCurrent().getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
							}
							else {
								FrameEditor.getCurrent().getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
							}
						}

						FastDrawController.currentPlayEditor().repaint();
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// Clears the highlight when the pointer leaves, so no cell stays lit.
					hover = 0;
					repaint();
				}
			});

			addMouseMotionListener(new MouseMotionAdapter() {

				@Override
				public void mouseMoved(MouseEvent e) {
					// Each thumbnail cell is the icon width plus 6 pixels wide. For a 40-pixel
					// icon, x below 46 is zone 1, and for football 46 up to 91 is zone 2;
					// everything else is 0. Other sports have no zone 2.
					if (e.getX() < icon.getIconWidth() + 6) {
						hover = 1;
						repaint();
					}
					else if (Project.getCurrent().getSport() == Sport.FOOTBALL
							&& e.getX() < 2 * icon.getIconWidth() + 12) {
						hover = 2;
						repaint();
					}
					else {
						hover = 0;
						repaint();
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(JTitledPanel.lighterBlue);
			g.fillRect(0, 0, getWidth(), getHeight());

			if (hover == 1) {
				g.setColor(JTitledPanel.darkBlue);
				g.fillRect(0, 0, icon.getIconWidth() + 6, getHeight());
			}
			else if (hover == 2) {
				g.setColor(JTitledPanel.darkBlue);
				g.fillRect(icon.getIconWidth() + 6, 0, icon.getIconWidth() + 6, getHeight());
			}

			g.setColor(Color.black);
			// The name starts past the thumbnail cells. For a 40-pixel icon it starts at x 52, or
			// at x 92 for football.
			g.drawString(play.getName(),
					(Project.getCurrent().getSport() == Sport.FOOTBALL ? 2 : 1) * icon.getIconWidth() + 12, 25);

			// Leaves a 3 by 2 pixel margin inside the first cell.
			g.translate(3, 2);
			icon.paintIcon(this, g, 0, 0);

			if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
				// Moves to the second cell and turns about the icon's centre, matching the rotated
				// stencils that zone 2 inserts.
				g.translate(icon.getIconWidth() + 6, 1);
				((Graphics2D) g).rotate(Math.PI, icon.getIconWidth() / 2, icon.getIconHeight() / 2);
				icon.paintIcon(this, g, 0, 0);
			}
		}

		@Override
		public Dimension getPreferredSize() {
			// Leaves 150 pixels past the thumbnails for the name; the height is the icon height
			// plus 6.
			return new Dimension(
					(Project.getCurrent().getSport() == Sport.FOOTBALL ? 2 : 1) * icon.getIconWidth() + 150, icon
							.getIconHeight() + 6);
		}
	}
}
