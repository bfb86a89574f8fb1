package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Editor for a page break cell.  Shows a divider with the label "Page Break" in the middle.
 */
class PageBreakEditor extends TopicCellEditor
{
	PageBreakEditor(PageBreakCell cell, ReportEditor reportEditor)
	{
		super(cell, reportEditor);
	}

	public PageBreakCell getCell()
	{
		return (PageBreakCell) super.getCell();
	}

	/** 
	 * Paint the image of this cell.  Called both for displaying the actual cell and for
	 * displaying it as a drag image.
	 */
	protected void paintCellImage(Graphics g, boolean isDrag)
	{	
		// The drag image gets a white background so the divider shows over other cells.
		if (isDrag)
		{
			// fill with a white rounded rect
			g.setColor(Color.white);
			g.fillRoundRect(0, 0, getWidth() - 1, 24, 14, 14);
		}


		g.setColor(Colors.dark);
		// Bars 40 pixels long at both ends, centered in the 24 pixel height; the label is centered
		// between them.
		g.fillRect(0, 11, 40, 3);
		g.fillRect(getWidth() - 40, 11, 40, 3);

		g.setColor(Colors.text);
		g.drawString(PageBreakCell.PAGE_BREAK, getWidth() / 2 - g.getFontMetrics().stringWidth(PageBreakCell.PAGE_BREAK) / 2, 17);

		// show the selection border
		if (isSelected())
			g.drawRoundRect(0, 0, getWidth() - 1, 23, 14, 14);
	}

	/** Build the popup menu. */
	protected void buildPopup(JPopupMenu popup)
	{
		addPopupInsertCommands(popup);
		popup.addSeparator();
		popup.add(new AbstractAction(PrintStrings.getString("msgDeletePageBreak")) { public void actionPerformed(ActionEvent e) { getReportEditor().deleteSelectedCell(); } });
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(100, 24);
	}
	/**
	 * No side handles, since a page break always spans a full row.
	 */
	public int getSideHandleSize()
	{
		return 0;
	}
}
