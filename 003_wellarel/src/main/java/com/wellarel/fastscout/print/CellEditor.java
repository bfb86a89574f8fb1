package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * An editor for Cells.
 */
abstract class CellEditor extends JComponent {

	private ReportEditor reportEditor;
	private Cell cell;
	private boolean isSelected;
	private boolean isSizing;

	static final int tab = 18;
	static final int cellMargin = 8;
	static final int cellHeight = 24;
	/**
	 * This is the vertical pitch of one cell row: a 24px cell plus an 8px margin, giving 32.
	 */
	static final int cellTotal = cellHeight + cellMargin;

	CellEditor(Cell cell, ReportEditor reportEditor) {
		this.reportEditor = reportEditor;
		this.cell = cell;
		
		// The popup trigger is checked on both press and release because platforms differ in which
		// event carries it.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger())
					showPopup(e);
			}
			
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					showPopup(e);
			}
		});
		
	}
	
	private void showPopup(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		buildPopup(popup);
		popup.show(this, e.getX(), e.getY());
	}
	
	/**
	 * This method is separated so that subclasses can concentrate
	 * on the building of their pop menus, instead of having to worry about
	 * handling events and action listeners everywhere.
	 */
	protected void buildPopup(JPopupMenu popup) {
		addPopupInsertCommands(popup);
	}

	protected void addPopupInsertCommands(JPopupMenu popup) {
		popup.add(new AbstractAction(PrintStrings.getString("msgAddPageBreak")) {
			public void actionPerformed(ActionEvent e) {
				getReportEditor().insertPageBreak();
			}
		});
		popup.add(new AbstractAction(PrintStrings.getString("msgAddTitle")) {
			public void actionPerformed(ActionEvent e) {
				getReportEditor().insertTitle();
			}
		});
		// Blanks are offered only beside cells that do not fill a whole row.
		if (getCell() != null && !getCell().isFullRow()) {
			popup.add(new AbstractAction(PrintStrings.getString("msgAddBlank")) {
				public void actionPerformed(ActionEvent e) {
					getReportEditor().insertBlank();
				}
			});
		}
	}

	/**
	 * @return Returns the reportEditor.
	 */
	public ReportEditor getReportEditor() {
		return reportEditor;
	}

	/**
	 * @return Returns the cell.
	 */
	public Cell getCell() {
		return cell;
	}

	protected void setCell(Cell cell) {
		this.cell = cell;
	}

	/**
	 * @return Returns the isSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param selected
	 *            the flag indicating whether or not this element is currently
	 *            selected.
	 */
	public void setSelected(boolean selected) {
		isSelected = selected;
		repaint();
	}

	/**
	 * Get the cell editor containing the given Cell. Subclasses
	 * that host columns or rows should override this.
	 * 
	 * @return The CellEditor, or null if not found.
	 */
	public CellEditor getCellEditor(Cell cell) {
		return (cell == getCell() ? this : null);
	}

	/**
	 * @return Returns the isSizing.
	 */
	public boolean isSizing() {
		return isSizing;
	}

	/**
	 * @param sizing The isSizing to set.
	 */
	public void setSizing(boolean sizing) {
		isSizing = sizing;
		repaint();
	}

	/**
	 * Returns the preferred size of this editor.
	 */
	public abstract Dimension getPreferredSize();

	/**
	 * Returns the size (for both top and bottom) of the area in a sizable cell
	 * editor that indicates that the size of the cell can be changed.
	 */
	public abstract int getSideHandleSize();
		
	protected void paintCellWidth(Graphics g) {
		String size = Integer.toString(Math.round(getAbsoluteCellWidth()));
		
		Font saveFont = g.getFont();
		Font font = new Font("SansSerif",Font.BOLD,9);
		g.setFont(font);
		// The ascent places the baseline so the text sits inside the badge whose top edge is y=0.
		LineMetrics metrics = font.getLineMetrics(size, ((Graphics2D)g).getFontRenderContext());
		Rectangle2D bounds = font.getStringBounds(size, ((Graphics2D)g).getFontRenderContext());
		g.setColor(Colors.activated);
		// This fills a badge centred horizontally, 2px wider than the text on each side and 1px
		// taller.
		g.fillRect((int) (getWidth()/2 - bounds.getWidth() / 2. - 2), 0, (int)(bounds.getWidth()+4),(int)(bounds.getHeight()+1));
		g.setColor(Color.white);
		((Graphics2D) g).drawString(size, (int)(getWidth()/2 - bounds.getWidth() / 2.), metrics.getAscent());
		g.setFont(saveFont);
	}

	/**
	 * Widths nest: each CellEditor two parents up scales the percentage. For example, 50% inside a
	 * 40% column gives 20.
	 */
	private float getAbsoluteCellWidth() {
		float width = getCell().getWidth();
		// The grandparent is checked because a cell editor sits inside a RowEditor, which in turn
		// sits inside the enclosing CellEditor.
		if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof CellEditor) {
			width = width * ((CellEditor)getParent().getParent()).getAbsoluteCellWidth() / 100.0f;
		}
		return width;
	}

}
