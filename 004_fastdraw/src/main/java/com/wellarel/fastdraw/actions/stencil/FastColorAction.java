/*
 * Recolors all stencils selected in the current frame editor with one color picked from a
 * recent-colors chooser. Before any color changes, the play component's restore manager is given
 * the frame and the selected stencils. The new color is then applied, the play is marked modified,
 * and the editor is repainted. A missing editor or an empty selection shows a message, and a
 * cancelled chooser changes nothing.
 */
package com.wellarel.fastdraw.actions.stencil;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 快速染色
 */
public class FastColorAction extends Action {
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.actions.Actions");

    public FastColorAction() {
    }

    @Override
    protected void doAction() {
        FrameEditor ed = FrameEditor.getCurrent();
        if (ed == null) {
            JOptionPane
                    .showMessageDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("please.select.a.stencil"),
                            Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Stencil[] selection = ed.getSelectedStencils();
        if (selection.length == 0) {
            JOptionPane
                    .showMessageDialog(FastDrawController.getUI().getFrame(),
                            resourceBundle.getString("please.select.a.stencil"),
                            Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Only the first selected stencil decides the chooser's starting color, falling back to
        // black; the other stencils may differ but all receive the chosen color.
        Stencil single = selection[0];
        Color c = single.getColor();
        if (c == null) {
            c = Color.black;
        }

        c = RecentColorChooser.showDialog(resourceBundle.getString("fastcolors"),
                c);
        if (c == null) {
            return;
        }

        // This call comes before any setColor, while every selected stencil still holds its
        // previous color.
        FastDrawController.currentPlayEditor().getPlayComponent()
                .getRestoreManager().modifyingStencils(ed.getFrame(),
                        Arrays.asList(selection));
        // A fully transparent black choice clears the stencil's own color
        for (Stencil s : selection) {
            // Any other color, including transparent colors with non-zero RGB parts, is applied
            // unchanged.
            s.setColor(((c.getRGB() == 0) ? null : c));
        }
        ed.getFrame().getPlay().setModified();
        ed.repaint();
    }
}
