/*
 * Provides the editing widget for a title cell: it paints a dark rounded bar with the centred bold
 * title and offers a context menu. A left double-click or the "edit title" menu item opens an
 * input dialog that renames the cell. The style submenu lists the template's title styles, ticks
 * the current one and stores the choice on the cell, and the delete item hands off to the report
 * editor. Each change repaints the widget so the new name or style shows at once.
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

class TitleCellEditor extends TopicCellEditor {
	public TitleCellEditor(TitleCell cell, ReportEditor reportEditor) {
		super(cell, reportEditor);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double-click renames the cell, so single clicks remain free
				// for selection and dragging.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
					editTitle();
			}
		});
	}

	protected void buildPopup(JPopupMenu popup) {
		addPopupInsertCommands(popup);
		popup.addSeparator();
		popup.add(new AbstractAction(PrintStrings.getString("msgEditTitle")) {
			public void actionPerformed(ActionEvent e) {
				editTitle();
			}
		});

		List<String> namedSections = getCell().getNamedSections(getReportEditor().getReport());
		// The submenu is useful only when there is a real choice: either several styles, or a
		// single style that is not the default. Example: a template whose only title style has a
		// null id yields just [DEFAULT], so the submenu is not shown.
		if (namedSections.size() > 1 || namedSections.size() == 1 && !namedSections.get(0).equals(TopicCell.DEFAULT)) {
			JMenu sections = new JMenu(PrintStrings.getString("msgApplyStyleToTitle"));
			for (final String id : namedSections) {
				JMenuItem item = new JMenuItem(new AbstractAction(id) {
					public void actionPerformed(ActionEvent e) {
						// Choosing the DEFAULT entry stores null, which is how the cell records
						// "no named style", so it serializes with no style part.
						getCell().setPrimitiveSetId(TopicCell.DEFAULT.equals(id) ? null : id);
						repaint();
					}
				});
				// The tick goes on the stored id, or on DEFAULT when nothing is stored, so exactly
				// one matching entry is ticked.
				if (id.equals(getCell().getPrimitiveSetId()) || TopicCell.DEFAULT.equals(id) && getCell().getPrimitiveSetId() == null)
					item.setIcon(Resources.createImageIcon("images/checked.png"));
				sections.add(item);
			}
			popup.add(sections);
		}

		popup.addSeparator();
		popup.add(new AbstractAction(PrintStrings.getString("msgDeleteTitle")) {
			public void actionPerformed(ActionEvent e) {
				getReportEditor().deleteSelectedCell();
			}
		});
	}

	private void editTitle() {
		String result = JOptionPane.showInputDialog(this, PrintStrings.getString("msgEditTitlePrompt"), getCell().getName());
		// A null result means the dialog was cancelled, so the name is left alone. An empty string
		// is accepted and becomes the custom name.
		if (result != null) {
			getCell().setName(result);
			repaint();
		}
	}

	public TitleCell getCell() {
		return (TitleCell) super.getCell();
	}

	public Dimension getPreferredSize() {
		// The height of 24 matches the fixed height used for the drag image in paintCellImage.
		return new Dimension(100, 24);
	}

	public int getSideHandleSize() {
		return 0;
	}

	protected void paintCellImage(Graphics g, boolean isDrag) {
		// A drag image is always drawn 24 pixels tall, while the live widget fills its current
		// height.
		Dimension size = isDrag ? getDragImageSize() : getSize();
		g.setColor(Colors.dark);
		g.fillRoundRect(0, 0, size.width - 1, isDrag ? 24 : getHeight(), 14, 14);

		g.setColor(Color.white);
		Font hold = g.getFont();
		g.setFont(hold.deriveFont(Font.BOLD));
		TitleCell cell = getCell();
		String cellName = cell.getName();
		// A named style is shown in brackets after the title, e.g. "Summary (Bold)", so the choice
		// is visible without opening the menu.
		if (cell.getPrimitiveSetId() != null)
			cellName += " (" + cell.getPrimitiveSetId() + ")";
		// Centres the text horizontally on the widget width, with a baseline at y=17 inside the
		// 24-pixel bar.
		g.drawString(cellName, getWidth() / 2 - g.getFontMetrics().stringWidth(cellName) / 2, 17);
		// Restores the original font so the bold font does not carry over to later painting.
		g.setFont(hold);

		if (isSelected()) {
			g.setColor(Colors.text);
			g.drawRoundRect(0, 0, size.width - 1, (isDrag ? 24 : getHeight()) - 1, 14, 14);
		}
		if (isSizing()) {
			g.setColor(Colors.activated);
			g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 14, 14);
			paintCellWidth(g);
		}
	}

}
