/*
 * Sets the color of the stencil returned by getSelectedStencil, using the recent-colors chooser
 * and starting from that stencil's color or black. A missing editor or no selected stencil shows a
 * message, and a cancelled chooser changes nothing. On success the play is marked modified and the
 * editor is repainted, with no call to a restore manager.
 */
package com.wellarel.fastdraw.actions.stencil;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 快速设置颜色
 */
public class FastSetAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.actions.Actions");

    @Override
    protected void doAction() {
        FrameEditor ed = FrameEditor.getCurrent();
        if (ed == null) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("please.select.a.stencil"),
                    Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Stencil s = ed.getSelectedStencil();
        if (s == null) {
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("please.select.a.stencil"),
                    Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Color c = s.getColor();
        if (c == null) {
            c = Color.black;
        }
        c = RecentColorChooser.showDialog(resourceBundle.getString("fastcolors"), c);
        if (c == null) {
            return;
        }

        // A pick of new Color(0, 0, 0, 0) has getRGB() of 0 and clears the stencil's color, while
        // opaque black (0xFF000000) is stored as a color.
        s.setColor(((c.getRGB() == 0) ? null : c));
        ed.getFrame().getPlay().setModified();
        ed.repaint();
    }
}
