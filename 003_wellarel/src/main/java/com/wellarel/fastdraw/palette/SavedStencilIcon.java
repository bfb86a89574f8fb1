/*
 * Palette entry that previews a stored stencil as a small scaled icon beside its name and produces
 * copies of it for placement. The constructor shifts the template to the origin and works out one
 * scale factor, which paintIcon reuses on every repaint. A right-click popup edits the backing
 * DataTree node: it removes or renames the stencil, renames its group or hides the whole group.
 * Removals also detach the Swing containers and publish StencilRemoved.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.bushe.swing.event.EventBus;

public class SavedStencilIcon extends StencilIcon {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

	public static final int HEIGHT=40;
	public static final int WIDTH=30;

	/**
	 * Template's bounding box after the template was shifted so its minimum corner sits at the
	 * origin.
	 */
	Rectangle2D bounds;
	double 			scale;
	DataTree 		node;

	public SavedStencilIcon(Stencil stencil, String name, DataTree node) {
		super(name,null,JLabel.LEFT,null,arial.deriveFont(Font.BOLD,10));
		setIconTextGap(5);
		stencilTemplate=stencil;
		this.node=node;

		renderPropsPalette.isPaletteIcon=true;

		// Shifts the template by minus its minimum corner, then measures again so that bounds and
		// scale describe the shifted shape that gets painted.
		bounds=stencil.getBoundingRectangle(Court.Orientation.Vertical);
		stencil.move(-bounds.getMinX(),-bounds.getMinY(),null);
		bounds=stencil.getBoundingRectangle(Court.Orientation.Vertical);
		// Fits the box into the 30x40 icon with a 30 percent margin: a stencil 100 wide and 60
		// tall gives min(40/60, 30/100)=0.3, times 0.7 is 0.21, so it draws 21 pixels wide.
		scale=0.7*Math.min((double)HEIGHT/(double)bounds.getHeight(),(double)WIDTH/(double)bounds.getWidth());

		setIcon(new Icon() {
			public int getIconHeight() { return HEIGHT; }
			public int getIconWidth() { return WIDTH; }

			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The transform is saved here and restored after rendering so the scale and
				// translation do not carry over into what the label paints next.
				AffineTransform tr=((Graphics2D)g).getTransform();

				Rendering.push(g,Rendering.normalRenderingHints);
				((Graphics2D)g).scale(scale,scale);
				((Graphics2D)g).translate(((double)WIDTH/scale-bounds.getWidth())/2,((double)HEIGHT/scale-bounds.getHeight())/2);
				stencilTemplate.render((Graphics2D)g,renderPropsPalette);
				Rendering.pop(g);

				((Graphics2D)g).setTransform(tr);
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because which of them is the popup trigger
				// differs between platforms.
				if (e.isPopupTrigger()) showPopup(e.getX(),e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) showPopup(e.getX(),e.getY());
			}
		});
	}

	public Stencil createStencil(double x, double y) {
		// Copies the template rather than handing it out, so each placed stencil is a separate
		// object. Because the template was shifted to the origin, (x,y) offsets the copy from its
		// bounding box's corner.
		Stencil s=stencilTemplate.copy();
		s.move(x,y,null);
		return s;
	}

	@Override
	public boolean startInEditMode() {
		return false;
	}

	public void showPopup(int x, int y) {
		JPopupMenu popup=new JPopupMenu();
		popup.add(new AbstractAction(resourceBundle.getString("remove")) { public void actionPerformed(ActionEvent e) {
			// Removal only sets HIDE, so the stored data stays in the
			// project.
			if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("delete.saved.stencil"),com.wellarel.commons.Commons.getAppName(),JOptionPane.YES_NO_OPTION)) {
				// HIDE is set before the last-stencil scan below, so this stencil already counts
				// as hidden there.
				node.put(SavedStencilManager.HIDE,true);
				// The container is captured before the removal, because a removed component no
				// longer reports its parent.
				StencilIconContainer sic=(StencilIconContainer)getParent();
				sic.remove(SavedStencilIcon.this);
				// When the group's last stencil goes, the group is hidden too and its container leaves
				// the palette; the filter field stays a child, so the data is asked.
				boolean last=true;
				// Only DataTree children count as stencils, and a single one that is not hidden
				// means the group still has content.
				for (Object ss : node.getParent())
					if (ss instanceof DataTree && !Boolean.TRUE.equals(((DataTree)ss).getBoolean(SavedStencilManager.HIDE))) last=false;
				if (last) {
					node.getParent().put(SavedStencilManager.HIDE,true);
					sic.getParent().remove(sic);
				}
				EventBus.publish(new SavedStencilManager.StencilRemoved());
				FastDrawController.getUI().getFrame().repaint();
			}
		}});

		popup.add(new AbstractAction(resourceBundle.getString("rename")) { public void actionPerformed(ActionEvent e) {
			String s=(String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("rename.saved.stencil"), Commons.getAppName(),JOptionPane.PLAIN_MESSAGE,null,null,getText());
			// Cancel or blank input leaves both the stored name and the label unchanged.
			if (s!=null && s.trim().length()>0) {
				s=s.trim();
				node.put(SavedStencilManager.NAME,s);
				setText(s);
				repaint();
			}
		}});

		popup.addSeparator();

		popup.add(new AbstractAction(resourceBundle.getString("rename.group")) { public void actionPerformed(ActionEvent e) {
			DataTree groupNode=node.getParent();
			String s=(String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("rename.saved.stencil"),resourceBundle.getString("fastdraw"),JOptionPane.PLAIN_MESSAGE,null,null,groupNode.getString(SavedStencilManager.NAME));
			if (s!=null && s.trim().length()>0) {
				s=s.trim();
				groupNode.put(SavedStencilManager.NAME,s);
				StencilIconContainer sic=(StencilIconContainer)getParent();
				sic.setName(s);
			}
			// Repaints even when the rename was cancelled.
			FastDrawController.getUI().getFrame().repaint();
		}});

		popup.add(new AbstractAction(resourceBundle.getString("remove.entire.group")) { public void actionPerformed(ActionEvent e) {
			if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("are.you.sure.you.want.to.remove.the.entire.group"),Commons.getAppName(),JOptionPane.YES_NO_OPTION)) {
				// Only this stencil and its group are flagged. The group's other stencils keep
				// HIDE false but drop out of view, because palette rebuilding and getGroup both
				// skip hidden groups.
				node.put(SavedStencilManager.HIDE,true);
				StencilIconContainer sic=(StencilIconContainer)getParent();
				sic.remove(SavedStencilIcon.this);
				node.getParent().put(SavedStencilManager.HIDE,true);
				sic.getParent().remove(sic);
				EventBus.publish(new SavedStencilManager.StencilRemoved());
				FastDrawController.getUI().getFrame().repaint();
			}
		}});

		popup.show(this,x,y);
	}
}
