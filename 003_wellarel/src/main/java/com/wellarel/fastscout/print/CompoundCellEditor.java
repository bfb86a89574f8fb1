/*
 * A Swing editor for a column cell that shows one RowEditor per row, stacked top to bottom with a
 * fixed margin between them. Its component list is kept in step with the CompoundCell's rows,
 * index for index. While a cell is dragged, insertionRow records the row the drop would land in
 * front of and is drawn as a red line. A drop adds the cell as a new full-width row. When a
 * removal leaves a single row, the parent RowEditor is asked to absorb the column.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * An editor for a CompoundCell that hosts a list of
 * RowEditors, one per row.
 */
class CompoundCellEditor extends CellEditor implements RowEditorContainer, CellDropTarget {

	/**
	 * -1 means no pending drop position; otherwise this is the index of the row component the
	 * dropped cell would be inserted before.
	 */
	private int insertionRow = -1;
	/**
	 * The stacked height from the previous layout pass, used to tell whether the content height
	 * changed.
	 */
	private int lastLayoutHeight;

	public CompoundCellEditor(CompoundCell cell, ReportEditor reportEditor) {
		super(cell, reportEditor);
		for (CellRow row : cell.getRows())
			add(new RowEditor(row, reportEditor));
	}
	
	@Override
	public CompoundCell getCell() {
		return (CompoundCell) super.getCell();
	}
	
	public void add(int i, CellRow nrow) {
		// The model and the child components are updated at the same index, so component i always
		// shows row i.
		getCell().add(i,nrow);
		add(new RowEditor(nrow, getReportEditor()),i);
	}

	public int indexOf(CellRow row) {
		return getCell().indexOf(row);
	}

	public void doLayout() {
	    int width = getWidth();
		int height = applyLayout(width, 0);
		// applyLayout adds a margin after every row, including the last, so one margin is taken
		// off.
		height -= cellMargin; // remove last margin
		
		// If the content height changed, the editor resizes itself and revalidates the report
		// editor so the surrounding layout can follow. If the height is unchanged but the editor
		// is taller, the surplus is shared out: 30 extra pixels over 3 rows gives each row 10
		// more.
		if (height != lastLayoutHeight) {
			lastLayoutHeight = height;
			setSize(getWidth(), height);
			getParent().invalidate();
			getReportEditor().validate();
		} else if (lastLayoutHeight < getHeight()) {
			// evenly distribute excess height
			int hAdj = (getHeight() - lastLayoutHeight) / getComponentCount();
			applyLayout(width, hAdj);
		}
	}

	private int applyLayout(int width, int hAdj) {
		int y = 0;
		for (Component c : getComponents()) {
		    Dimension size = c.getPreferredSize();
			// adjust for extra height
			c.setBounds(0, y, width, size.height+hAdj);
			// The bounds just set are used here, so any height adjustment also pushes the rows
			// below further down.
			y += c.getHeight() + cellMargin;
		}
		return y;
	}

	protected void paintComponent(Graphics g) {
		int lineX = getWidth() / 2;
		int lineY = 0;
		
        g.setColor(Colors.medium);
        g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);

		g.setColor(Colors.text);
		// A vertical connector is drawn at the centre through each margin gap, from the bottom of
		// one row to the top of the next.
		for (Component c : getComponents()) {
			if (lineY > 0)
				g.drawLine(lineX, lineY, lineX, c.getY());
			lineY = c.getY() + c.getHeight();
		}
		
		if (insertionRow > -1) {
			assert (insertionRow < getComponentCount());
			Component c = getComponent(insertionRow);
			g.setColor(Color.red);			
			// The red marker is drawn in the middle of the margin above the insertion row.
			g.fillRect(0, c.getY() - cellMargin / 2 - 1, getWidth(), 2);			
		}
	}
	
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		if (isSizing()) {
			g.setColor(Colors.activated);
	        g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 14, 14);

			paintCellWidth(g);
		}
	}
	
	public Dimension getPreferredSize() {
		int y = 0;
		for (Component c : getComponents()) {
			Dimension size = c.getPreferredSize();
			y += size.height + cellMargin;
		}
		// An empty column is still one cell high. The preferred width is the cell's percentage
		// number, not pixels.
		int height = Math.max(y - cellMargin, cellHeight);
		return new Dimension(getCell().getWidth(), height);
	}
	
	@Override
	public int getSideHandleSize() {
		return 10;
	}
	
	/**
	 * Returns the width that will be available to children of this
	 * component that are row editors.
	 */
	public int getRowWidth() {
		// The grandparent must be a RowEditorContainer. A 50% column inside a 600-pixel row width
		// gives 300.
		RowEditorContainer parentRowEditorContainer = (RowEditorContainer) (getParent().getParent());
		int parentWidth = parentRowEditorContainer.getRowWidth();
		return Math.round(getCell().getWidth()*parentWidth/100.0f);
	}
	
	public int getDropWidth() {
		return getWidth();
	}
	
	public void performDrop(Cell cell) {
		// Without a position from checkDrag, the drop is added after the last row.
		if (insertionRow == -1)
			insertionRow = getCell().size();
		addCell(cell, insertionRow);
		insertionRow = -1;
	}
	
	private CellRow createCellRow(Cell cell) {
		CellRow row = new CellRow();
		cell.setWidth(100);
		row.add(cell);
		return row;
	}

	public CellEditor getCellEditor(Cell cell) {
		for (Component c : getComponents()) {
			if (c instanceof CellEditor) {
				CellEditor found = ((CellEditor)c).getCellEditor(cell);
				if (found != null)
					return found;
			}
		}
		return null;
	}
	
	public void handleDragOff() {
		insertionRow = -1;
	}
	
	public void checkDrag(Cell cell, int dropX, int dropY) {
		int r = 0;
		RowEditor rowComp = null;
		insertionRow = -1;
		
		if (cell.isFullWidth())
			return;  // full width elements not allowed in columns.

		// A drop point above a row's top inserts before that row; a point inside a row is passed
		// on to that RowEditor in its own coordinates. A point below every row leaves insertionRow
		// at -1, so no drop target is registered.
		while (r < getComponentCount()) {
			rowComp = (RowEditor) getComponent(r);
			if (dropY < rowComp.getY()) {
				insertionRow = r;
				break;
			}
			if (dropY < rowComp.getY() + rowComp.getHeight()) {
				Point cp = SwingUtilities.convertPoint(this, dropX, dropY, rowComp);
				
				insertionRow = rowComp.checkDrag(r, cell, cp.x, cp.y);
				break;
			}
			r++;
		}

		if (insertionRow != -1) {
			getReportEditor().setCurrentDropTarget(this);
		}
	}

	public void remove(Component comp) {
		assert (comp instanceof RowEditor);
		RowEditor row = (RowEditor)comp;
		// The row is found by identity and removed from the model. insertionRow moves down by one
		// if it was after the removed row, so it still points at the same row. A RowEditor without
		// a row that is the only child takes this column out of its parent instead.
		if (row.getRow() != null) {
			for (int i=0;i<getCell().size();i++) {
				if (getCell().get(i) == row.getRow()) {
					getCell().remove(i);
					if (insertionRow > i)
						insertionRow--;
					break;
				}
			}
		} else if (getParent() != null && getComponentCount() == 1) {
			getParent().remove(this);
		}

		super.remove(comp);
		if (getCell().size() == 1) {
			// remove compound cell layers... potentially convert to
			// a row editor row.
			assert (getParent() instanceof RowEditor);
			((RowEditor)getParent()).assimilateCompoundCell(this);
		}
		revalidate();
	}
	
	/**
	 * The new row is inserted at index i in both the model and the components, then the editor is
	 * revalidated so it lays out again.
	 */
	public void addCell(Cell cell, int i) {
		CellRow newRow = createCellRow(cell);
		getCell().add(i,newRow);
		add(new RowEditor(newRow, getReportEditor()),i);
		revalidate();
	}
	
}
