/*
 * Shows a title cell in the report editor as a dark rounded bar with its name centred in bold,
 * followed by the style id in parentheses when one is set. A left double-click or the popup's edit
 * command opens an input dialog that renames the cell. The popup also offers the inherited insert
 * commands, a style submenu when the template defines named title styles, and a delete command
 * that removes the selected cell through the report editor.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

class TitleCellEditor
        extends TopicCellEditor {
    public TitleCellEditor(final TitleCell cell, ReportEditor reportEditor) {
        super(cell, reportEditor);

        // Only a left-button double-click starts editing; single clicks are left to the inherited
        // handling.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    editTitle();
                }
            }
        });
    }

    protected void buildPopup(final JPopupMenu popup) {
        addPopupInsertCommands(popup);

        popup.addSeparator();
        popup.add(new AbstractAction(PrintStrings.getString("msgEditTitle")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                editTitle();
            }
        });

        List<String> namedSections = getCell().getNamedSections(getReportEditor().getReport());
        // The style submenu is built only when there is a real choice. A template with just one
        // unnamed title element yields [DEFAULT] and gets no submenu; two or more sections, or a
        // single named one, do get it.
        if (namedSections.size() > 1 || (namedSections.size() == 1 && !namedSections.get(0).equals(TopicCell.DEFAULT))) {
            JMenu sections = new JMenu(PrintStrings.getString("msgApplyStyleToTitle"));
            for (final String id : namedSections) {
                JMenuItem item = new JMenuItem(new AbstractAction(id) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Choosing DEFAULT stores null, which TitleCell.serialize omits, so the
                        // default style never appears in the saved text.
                        getCell().setPrimitiveSetId(TopicCell.DEFAULT.equals(id) ? null : id);
                        repaint();
                    }
                });

                // The current style is marked with a check; a null style id counts as DEFAULT.
                if (id.equals(getCell().getPrimitiveSetId()) || (TopicCell.DEFAULT.equals(id) && getCell().getPrimitiveSetId() == null)) {
                    item.setIcon(Resources.createImageIcon("images/checked.png"));
                }

                sections.add(item);
            }

            popup.add(sections);
        }

        popup.addSeparator();
        popup.add(new AbstractAction(PrintStrings.getString("msgDeleteTitle")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getReportEditor().deleteSelectedCell();
            }
        });
    }

    private void editTitle() {
        // The dialog starts with the current name. Cancel returns null and changes nothing. Any
        // other result, even an empty string, becomes the name, and because it is non-null setName
        // also marks it as a custom name.
        String result = JOptionPane.showInputDialog(TitleCellEditor.this, PrintStrings.getString("msgEditTitlePrompt"), getCell().getName());
        if (result != null) {
            getCell().setName(result);
            repaint();
        }
    }

    @Override
    public TitleCell getCell() {
        // The constructor takes a TitleCell, so this cast matches the cell handed to the
        // superclass.
        return (TitleCell) super.getCell();
    }

    /* Size & Layout */

    public Dimension getPreferredSize() {
        return new Dimension(100, 24);
    }

    /* Paint */

    public int getSideHandleSize() {
        // A zero size gives title cells no side handle area.
        return 0;
    }

    protected void paintCellImage(Graphics g, boolean isDrag) {
        Dimension size = isDrag ? getDragImageSize() : getSize();

        g.setColor(Colors.dark);
        // While dragging, the bar is drawn 24 pixels high, matching the preferred height.
        // Otherwise it fills the component height, with 14-pixel corner arcs in both cases.
        g.fillRoundRect(0, 0, size.width - 1, isDrag ? 24 : getHeight(), 14, 14);

        g.setColor(Color.white);
        Font hold = g.getFont();
        g.setFont(hold.deriveFont(Font.BOLD));
        TitleCell cell = getCell();
        String cellName = cell.getName();
        if (cell.getPrimitiveSetId() != null) {
            cellName += " (" + cell.getPrimitiveSetId() + ")";
        }
        // The text is centred horizontally, and a baseline of 17 places it inside the 24-pixel
        // bar.
        g.drawString(cellName, getWidth() / 2 - g.getFontMetrics().stringWidth(cellName) / 2, 17);
        // Restoring the saved font keeps later painting on this Graphics from inheriting bold.
        g.setFont(hold);

        if (isSelected()) {
            g.setColor(Colors.text);
            g.drawRoundRect(0, 0, size.width - 1, (isDrag ? 24 : getHeight()) - 1, 14, 14);
        }

        // While the cell is being resized it gets an outline in the activated colour, and its
        // width is painted on it.
        if (isSizing()) {
            g.setColor(Colors.activated);
            g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 14, 14);

            paintCellWidth(g);
        }
    }
}
