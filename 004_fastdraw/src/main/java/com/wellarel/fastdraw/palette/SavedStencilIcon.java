/*
 * A palette label that shows one saved stencil as a scaled thumbnail beside its name and creates
 * copies of it when used. The constructor moves the given stencil so its bounds start at the
 * origin, then works out a scale that fits it into a 30 by 40 pixel icon. A right-click menu
 * renames the stencil or its group, or hides the stencil or the whole group. It does this by
 * setting flags in the project data tree and pulling the matching components out of the palette.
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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.bushe.swing.event.EventBus;

public class SavedStencilIcon extends StencilIcon {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

    /**
     * Size of the thumbnail box in pixels; the scale and the centring offsets are both derived
     * from these two values.
     */
    public static final int HEIGHT = 40;

    public static final int WIDTH = 30;

    /**
     * Bounds of the template after it is moved to the origin, measured in the vertical
     * orientation.
     */
    Rectangle2D bounds;

    double scale;

    /**
     * This stencil's own entry in the data tree; its parent is the group entry.
     */
    DataTree node;

    /**
     * The stencil passed in becomes the template and is moved in place, so the caller's object is
     * changed.
     */
    public SavedStencilIcon(Stencil stencil, String name, DataTree node) {
        super(name, null, SwingConstants.LEFT, null, arial.deriveFont(Font.BOLD, 10.0F));
        setIconTextGap(5);
        stencilTemplate = stencil;
        this.node = node;
        this.renderPropsPalette.isPaletteIcon = true;
        this.bounds = stencil.getBoundingRectangle(Court.Orientation.Vertical);
        stencil.move(-this.bounds.getMinX(), -this.bounds.getMinY(), null);
        // Measured again after the move, so the minimum corner is now at 0,0 and only the size
        // matters to the scale and centring below.
        this.bounds = stencil.getBoundingRectangle(Court.Orientation.Vertical);

        // Example: bounds of 100 by 50 give min(40/50, 30/100) = 0.3, and 0.7 times that is 0.21,
        // so the longer fit side fills 70% of the box.
        this.scale = 0.7 * Math.min(HEIGHT / this.bounds.getHeight(), WIDTH / this.bounds.getWidth());

        setIcon(new Icon() {
            @Override
			public int getIconHeight() {
                return HEIGHT;
            }

            @Override
			public int getIconWidth() {
                return WIDTH;

            }

            @Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
                // The transform is saved before scaling and put back afterwards, because the
                // Graphics object is shared with the rest of the label's painting.
                AffineTransform tr = ((Graphics2D) g).getTransform();
                Rendering.push(g, Rendering.normalRenderingHints);
                ((Graphics2D) g).scale(SavedStencilIcon.this.scale, SavedStencilIcon.this.scale);
                ((Graphics2D) g).translate((WIDTH / SavedStencilIcon.this.scale - //  correct for scale and
                        SavedStencilIcon.this.bounds.getWidth()) / 2, // center icon
                        (HEIGHT / SavedStencilIcon.this.scale - SavedStencilIcon.this.bounds.getHeight()) / 2);
                // The translation is in scaled units; with scale 0.21 and bounds of 100 by 50, it
                // is (30/0.21 - 100)/2 ≈ 21.4, which is ≈ 4.5 pixels, leaving (30 - 21)/2 on each
                // side.
                SavedStencilIcon.this.stencilTemplate.render((Graphics2D) g, SavedStencilIcon.this.renderPropsPalette);
                Rendering.pop(g);
                ((Graphics2D) g).setTransform(tr);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
			public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ in which of the two
                // reports the popup trigger.
                if (e.isPopupTrigger())
                    showPopup(e.getX(), e.getY());
            }

            @Override
			public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger())
                    showPopup(e.getX(), e.getY());
            }
        });
    }

    @Override
    public Stencil createStencil(double x, double y) {
        // Each call hands out a fresh copy, so the template stays at the origin and can be used
        // again.
        Stencil s = this.stencilTemplate.copy();
        s.move(x, y, null);
        return s;
    }

    @Override
    public boolean startInEditMode() {
        // Saved stencils are placed as they are, without opening an editor.
        return false;
    }

    /**
     * Builds a new menu on each call; every action reads and writes this icon's node and its
     * parent group node.
     */
    public void showPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction(resourceBundle.getString("remove")) {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Closing the prompt or choosing No leaves everything as is.
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                        resourceBundle.getString("delete.saved.stencil"), Commons.getAppName(),
                        JOptionPane.YES_NO_OPTION)) {
                    // The entry is only flagged as hidden, not deleted; restore and populate skip
                    // flagged entries.
                    SavedStencilIcon.this.node.put(SavedStencilManager.HIDE, true);
                    StencilIconContainer sic = (StencilIconContainer) SavedStencilIcon.this.getParent();
                    sic.remove(SavedStencilIcon.this);
                    // Removing the last stencil of the group also hides the group and drops its
                    // container from the palette; the filter field stays a child, so the data is asked.
                    boolean last = true;
                    // Only DataTree children are counted; if the group holds entries A and B and B
                    // is already hidden, hiding A leaves last true.
                    for (Object ss : SavedStencilIcon.this.node.getParent())
                        if (ss instanceof DataTree && !Boolean.TRUE.equals(((DataTree) ss).getBoolean(SavedStencilManager.HIDE)))
                            last = false;
                    if (last) {
                        SavedStencilIcon.this.node.getParent().put(SavedStencilManager.HIDE, true);
                        sic.getParent().remove(sic);
                    }
                    // Other listeners learn of the removal through the event bus.
                    EventBus.publish(new SavedStencilManager.StencilRemoved());
                    FastDrawController.getUI().getFrame().repaint();
                }
            }
        });
        popup.add(new AbstractAction(resourceBundle.getString("rename")) {
            @Override
			public void actionPerformed(ActionEvent e) {
                String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle
                        .getString("rename.saved.stencil"), Commons.getAppName(), JOptionPane.PLAIN_MESSAGE, null,
                        null, getText());
                if (s != null && s.trim().length() > 0) {
                    s = s.trim();
                    // The new name is stored at once, but the icon keeps its place until the group
                    // is populated again and re-sorted.
                    SavedStencilIcon.this.node.put(SavedStencilManager.NAME, s);
                    setText(s);
                    repaint();
                }
            }
        });
        popup.addSeparator();
        popup.add(new AbstractAction(resourceBundle.getString("rename.group")) {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The group entry is the parent of this stencil's entry; its NAME is shown as the
                // starting text.
                DataTree groupNode = SavedStencilIcon.this.node.getParent();
                String s = (String) JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), resourceBundle
                        .getString("rename.saved.stencil"), resourceBundle.getString("fastdraw"),
                        JOptionPane.PLAIN_MESSAGE, null, null, groupNode.getString(SavedStencilManager.NAME));
                if (s != null && s.trim().length() > 0) {
                    s = s.trim();
                    groupNode.put(SavedStencilManager.NAME, s);
                    StencilIconContainer sic = (StencilIconContainer) SavedStencilIcon.this.getParent();
                    sic.setName(s);
                }
                // The repaint runs even when the prompt was cancelled or left blank.
                FastDrawController.getUI().getFrame().repaint();
            }
        });

        popup.add(new AbstractAction(resourceBundle.getString("remove.entire.group")) {
            @Override
			public void actionPerformed(ActionEvent e) {
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                        resourceBundle.getString("are.you.sure.you.want.to.remove.the.entire.group"), Commons
                                .getAppName(), JOptionPane.YES_NO_OPTION)) {
                    // Only this stencil and its group get the hide flag; the other stencils keep
                    // their own flags but are skipped because the group is hidden.
                    SavedStencilIcon.this.node.put(SavedStencilManager.HIDE, true);
                    StencilIconContainer sic = (StencilIconContainer) SavedStencilIcon.this.getParent();
                    sic.remove(SavedStencilIcon.this);
                    SavedStencilIcon.this.node.getParent().put(SavedStencilManager.HIDE, true);
                    sic.getParent().remove(sic);
                    EventBus.publish(new SavedStencilManager.StencilRemoved());
                    FastDrawController.getUI().getFrame().repaint();
                }
            }
        });
        popup.show(this, x, y);
    }
}
