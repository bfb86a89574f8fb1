package com.wellarel.fastscout.print;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Editor for a blank cell: an empty, sizable cell whose menu only inserts and deletes.
 */
class BlankCellEditor extends TopicCellEditor
{
	BlankCellEditor(BlankCell cell, ReportEditor reportEditor)
	{
		super(cell, reportEditor);
	}

	public BlankCell getCell()
	{
		// The constructor accepts only a BlankCell, so this cast holds.
		return (BlankCell) super.getCell();
	}

	/**
	 * Only the insert commands and a delete. The delete acts on the report editor's selected cell.
	 */
	protected void buildPopup(JPopupMenu popup)
	{
		addPopupInsertCommands(popup);
		popup.addSeparator();
		popup.add(new AbstractAction(PrintStrings.getString("msgDeleteBlank")) { public void actionPerformed(ActionEvent e) { getReportEditor().deleteSelectedCell(); } });
	}
}
