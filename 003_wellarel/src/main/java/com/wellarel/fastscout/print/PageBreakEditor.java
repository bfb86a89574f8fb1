package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Page Break Cell Editor
 */
class PageBreakEditor extends TopicCellEditor {

    PageBreakEditor(PageBreakCell cell, ReportEditor reportEditor) {
        super(cell, reportEditor);
    }

    public PageBreakCell getCell() {
        return (PageBreakCell) super.getCell();
    }

    protected void paintCellImage(Graphics g, boolean isDrag) {
        // Put a solid background behind the image for drag and drop
        if (isDrag) {
            g.setColor(Color.white);
            // Heights 24 and 23 match the preferred height of 24, so the drag background and
            // selection box fill the cell.
            g.fillRoundRect(0, 0, getWidth() - 1, 24, 14, 14);
        }

        // Draw the page boundaries
        g.setColor(Colors.dark);
        // The bars sit at y=11 to 14, around the text baseline at 17, in 40-pixel stubs at each
        // edge.
        g.fillRect(0, 11, 40, 3);
        g.fillRect(getWidth() - 40, 11, 40, 3);
        g.setColor(Colors.text);
        String str = PageBreakCell.PAGE_BREAK;
        g.drawString(str, getWidth() / 2 - g.getFontMetrics().stringWidth(str) / 2, 17);

        // Draw a box to indicate selection
        if (isSelected())
            g.drawRoundRect(0, 0, getWidth() - 1, 23, 14, 14);
    }

    protected void buildPopup(JPopupMenu popup) {

        // Add the insert commands
        addPopupInsertCommands(popup);

        // Add the delete command
        popup.addSeparator();
        popup.add(new AbstractAction(PrintStrings.getString("msgDeletePageBreak")) {
            public void actionPerformed(ActionEvent e) {
                getReportEditor().deleteSelectedCell();
            }
        });
    } // buildPopup

    public Dimension getPreferredSize() {
        return new Dimension(100, 24);
    }

    public int getSideHandleSize() {
        // No side handles, so a page break cannot be resized sideways.
        return 0;
    }
} // PageBreakEditor
