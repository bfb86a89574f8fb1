/*
 * Holds a grid of cell editors in panes and a list of column widths, plus one selector strip per
 * row and per column at the same indexes; the private TableLayout positions every child from these
 * lists alone. Structural edits update panes, widths and selectors together, then reshade the
 * headers, re-lay out and fire a change event. Selector strips pick whole rows or columns,
 * Ctrl-click picks single cells, and the menu actions read those picks; menuAction clears the
 * strip picks after each action. Copy and paste use the system clipboard with a TableTransfer
 * tagged by orientation, and sorting rewrites cell texts in place without moving editors.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.util.ArrayList2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

/**
 * An editable table of rich text cells with fixed column widths. Small
 * selector strips above the columns and left of the rows select whole
 * columns or rows (Ctrl adds) and open their menus; Ctrl-click on a cell
 * picks it, so style changes apply to all picked cells. A header row and
 * header column are drawn shaded.
 */
public class RichTextTable extends JPanel {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Thickness in pixels of the selector strips; layout draws each strip one pixel smaller than
	 * its slot.
	 */
	private static final int SELECTOR = 8;

	/** The cell editors, row by row. */
	protected ArrayList2D<CellEditor> panes = new ArrayList2D<CellEditor>();
	/** The column widths. */
	protected ArrayList<Integer> widths = new ArrayList<Integer>();
	/**
	 * One strip per column or row, at the same index as widths or panes rows; insert methods put a
	 * null placeholder that the add*Selector methods then fill.
	 */
	protected ArrayList<ColSelect> colSelectors = new ArrayList<ColSelect>();
	protected ArrayList<RowSelect> rowSelectors = new ArrayList<RowSelect>();
	/** The column rows are sorted by, -1 for none. */
	protected int sortColumn = -1;
	protected boolean sortDescending;
	/** The number of rows the table keeps, -1 when rows may be added and removed. */
	protected int fixedRowCount = -1;
	/** The cells picked with Ctrl-click. */
	protected final ArrayList<CellEditor> cherryPickedCells = new ArrayList<CellEditor>();
	/**
	 * colHeader shades row 0 and makes doSortByColumn leave it in place; rowHeader shades column
	 * 0.
	 */
	private boolean rowHeader, colHeader;

	/**
	 * The editor of one cell.
	 */
	public class CellEditor extends HtmlEditor {
		public CellEditor(String text, int width, HTMLDocument doc) {
			super(doc);
			setText(text == null ? "" : text);
			// A Ctrl-press toggles this cell in the picked list; a plain press that is not a popup
			// trigger clears all picks, so a right-click opening a menu keeps them.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (e.isControlDown()) {
						// remove returns false when the cell was not picked, and only then is it
						// added, which makes this a toggle.
						if (!cherryPickedCells.remove(CellEditor.this))
							cherryPickedCells.add(CellEditor.this);
						RichTextTable.this.repaint();
					} else if (!cherryPickedCells.isEmpty() && !e.isPopupTrigger()) {
						cherryPickedCells.clear();
						RichTextTable.this.repaint();
					}
				}
			});
		}

		public RichTextTable getTable() {
			return RichTextTable.this;
		}

		@Override
		public boolean isSelected() {
			return cherryPickedCells.contains(this);
		}

		/**
		 * Applies to every picked cell, or to this one when none is picked.
		 */
		@Override
		protected void setAllAttributes(javax.swing.text.AttributeSet a) {
			if (cherryPickedCells.isEmpty()) {
				super.setAllAttributes(a);
				return;
			}
			for (CellEditor cell : cherryPickedCells)
				cell.applyToAll(a);
		}

		private void applyToAll(javax.swing.text.AttributeSet a) {
			super.setAllAttributes(a);
		}

		@Override
		protected void buildSharedPopup(JPopupMenu popup) {
			super.buildSharedPopup(popup);
			popup.addSeparator();
			RichTextTable.this.buildSharedPopup(popup);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Picked cells get an overlay painted on top of their normal content.
			if (isSelected()) {
				g.setColor(new Color(0x33, 0x66, 0xcc, 0x40));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}

	/**
	 * Base of the row and column selector strips.
	 */
	abstract class Selector extends JComponent {
		boolean selected;

		Selector() {
			setToolTipText(resourceBundle.getString("click.to.select.right.click.for.options"));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (!e.isControlDown() && !selected)
						clearSelectors();
					if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1 && e.isControlDown())
						selected = !selected;
					else
						selected = true;
					RichTextTable.this.repaint();
					if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1 || !e.isControlDown()) {
						JPopupMenu popup = new JPopupMenu();
						buildPopup(popup);
						popup.show(Selector.this, e.getX(), e.getY());
					}
				}
			});
		}

		public boolean isSelected() {
			return selected;
		}

		protected abstract void buildPopup(JPopupMenu popup);

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(selected ? Colors.dark : Colors.medium);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * The selector strip of a row.
	 */
	public class RowSelect extends Selector {
		public RowSelect(RichTextTable table) {
		}

		/**
		 * Looked up when the menu is built, so it follows rows inserted or deleted since the strip
		 * was made.
		 */
		protected int myRow() {
			return rowSelectors.indexOf(this);
		}

		protected void buildPopup(JPopupMenu popup) {
			final int row = myRow();
			boolean rowsFixed = fixedRowCount >= 0;
			popup.add(menuAction("insert.row.above", !rowsFixed, new Runnable() {
				public void run() {
					insertRowAt(row);
				}
			}));
			popup.add(menuAction("insert.row.below", !rowsFixed, new Runnable() {
				public void run() {
					insertRowAt(row + 1);
				}
			}));
			popup.add(menuAction("delete.rows", !rowsFixed && getRowCount() > 1, new Runnable() {
				public void run() {
					// Runs from the last row up so deletions do not shift rows still to be
					// checked, and stops deleting once one row remains.
					for (int r = getRowCount() - 1; r >= 0; r--)
						if (rowSelectors.get(r).selected && getRowCount() > 1)
							deleteRowAt(r);
				}
			}));
			popup.addSeparator();
			popup.add(menuAction("copy.rows", true, new Runnable() {
				public void run() {
					copy(1);
				}
			}));
			popup.add(menuAction("paste.rows", !rowsFixed && pastable(1) != null, new Runnable() {
				public void run() {
					// The clipboard is read again when the item runs; row r of the block goes to
					// row+r, so the block keeps its order above this strip's row, and only columns
					// present in both tables are filled.
					TableTransfer t = pastable(1);
					ArrayList2D<String> data = t.getTable();
					for (int r = 0; r < data.getRowCount(); r++) {
						insertRowAt(row + r);
						for (int c = 0; c < Math.min(data.getColumnCount(), getColumnCount()); c++)
							setText(row + r, c, data.get(r, c));
					}
				}
			}));
		}
	}

	/**
	 * The selector strip of a column.
	 */
	public class ColSelect extends Selector {
		public ColSelect(RichTextTable table) {
		}

		protected int myCol() {
			return colSelectors.indexOf(this);
		}

		protected void buildPopup(JPopupMenu popup) {
			final int col = myCol();
			popup.add(menuAction("insert.column.left", true, new Runnable() {
				public void run() {
					// The new column takes the width of this column.
					insertColumnAt(col, widths.get(col));
				}
			}));
			popup.add(menuAction("insert.column.right", true, new Runnable() {
				public void run() {
					insertColumnAt(col + 1, widths.get(col));
				}
			}));
			popup.add(menuAction("delete.columns", getColumnCount() > 1, new Runnable() {
				public void run() {
					// From the last column down so indexes stay valid; deleteColumnAt refuses to
					// remove the final remaining column.
					for (int c = getColumnCount() - 1; c >= 0; c--)
						if (colSelectors.get(c).selected)
							deleteColumnAt(c);
				}
			}));
			popup.add(menuAction("sort.by.this.column", true, new Runnable() {
				public void run() {
					// Picking the same column again flips the direction, another column starts
					// ascending: ascending, then descending, then ascending again.
					sortDescending = sortColumn == col && !sortDescending;
					sortColumn = col;
					doSortByColumn();
				}
			}));
			popup.add(menuAction("wider", true, new Runnable() {
				public void run() {
					// Steps of 20 pixels; narrower is enabled only above 30, so a width never
					// drops to 10 or below through this menu.
					widths.set(col, widths.get(col) + 20);
					revalidate();
					fireChangeEvent();
				}
			}));
			popup.add(menuAction("narrower", widths.get(col) > 30, new Runnable() {
				public void run() {
					widths.set(col, widths.get(col) - 20);
					revalidate();
					fireChangeEvent();
				}
			}));
			popup.addSeparator();
			popup.add(menuAction("copy.columns", true, new Runnable() {
				public void run() {
					copy(2);
				}
			}));
			popup.add(menuAction("paste.columns", pastable(2) != null, new Runnable() {
				public void run() {
					TableTransfer t = pastable(2);
					// Inserts all copied columns before this column, in their copied order.
					insertPastedColumns(t, col, t.getTable().getColumnCount());
				}
			}));
		}
	}

	/**
	 * Sort key of a cell: numbers (also with %, commas or a leading $) sort
	 * by value before text, text sorts ignoring case, empty cells last.
	 */
	public static class SmartSortValue implements Comparable<SmartSortValue> {
		/**
		 * Matches an optional leading $, an optional minus, digits with commas and an optional
		 * fraction, or a bare fraction such as .5, and an optional trailing %; group 1 is the
		 * number without $ or %. "$1,250.5" gives 1250.5, "12%" gives 12, "1.2.3" stays text.
		 */
		private static final Pattern NUMBER = Pattern.compile("^[$]?(-?[0-9][0-9,]*(\\.[0-9]+)?|-?\\.[0-9]+)%?$");
		private final String text;
		private final Double number;

		public SmartSortValue(String html) {
			// Lower-cased before matching, so text comparison ignores case.
			text = HtmlEditor.makePlainText(html).trim().toLowerCase();
			Matcher m = NUMBER.matcher(text);
			number = m.matches() ? Double.valueOf(m.group(1).replace(",", "")) : null;
		}

		/**
		 * An empty text ranks after any non-empty one; numbers rank before text and compare by
		 * value, text compares lexicographically. doSortByColumn negates the result when
		 * descending, which puts empty cells first.
		 */
		public int compareTo(SmartSortValue o) {
			if (text.isEmpty() || o.text.isEmpty())
				return text.isEmpty() ? (o.text.isEmpty() ? 0 : 1) : -1;
			if (number != null && o.number != null)
				return number.compareTo(o.number);
			if (number != null || o.number != null)
				return number != null ? -1 : 1;
			return text.compareTo(o.text);
		}
	}

	/**
	 * Clipboard content of a block of cells; the orientation is 1 for rows,
	 * 2 for columns.
	 */
	public static class TableTransfer implements Transferable {
		private final ArrayList2D<String> table;
		private final ArrayList<Integer> colWidths;
		/**
		 * 1 when the block holds whole rows, 2 when it holds whole columns; pastable compares this
		 * with the orientation asked for.
		 */
		private final int orient;

		public TableTransfer(ArrayList2D<String> table, ArrayList<Integer> colWidths, int orient) {
			this.table = table;
			this.colWidths = colWidths;
			this.orient = orient;
		}

		public ArrayList2D<String> getTable() {
			return table;
		}

		public ArrayList<Integer> getWidths() {
			return colWidths;
		}

		public int getOrientation() {
			return orient;
		}

		public static boolean hasOurFlavor(DataFlavor[] flavors) {
			for (DataFlavor f : flavors)
				if (TABLE_FLAVOR.equals(f))
					return true;
			return false;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { TABLE_FLAVOR, DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return TABLE_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
		}

		/**
		 * The local flavor returns this object; the string flavor gives trimmed plain text with
		 * tabs between columns and a newline after each row, e.g. "a\tb\nc\td\n".
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (TABLE_FLAVOR.equals(flavor))
				return this;
			if (!DataFlavor.stringFlavor.equals(flavor))
				throw new UnsupportedFlavorException(flavor);
			StringBuilder sb = new StringBuilder();
			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++)
					sb.append(c > 0 ? "\t" : "").append(HtmlEditor.makePlainText(table.get(r, c)).trim());
				sb.append('\n');
			}
			return sb.toString();
		}
	}

	/**
	 * JVM-local, so only content copied inside this program offers it.
	 */
	private static final DataFlavor TABLE_FLAVOR = localFlavor(TableTransfer.class);

	/**
	 * The flavor of objects handed over inside this program.
	 */
	static DataFlavor localFlavor(Class<?> type) {
		// ClassNotFoundException is wrapped in an unchecked exception, so the static flavor fields
		// need no try block.
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName());
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public RichTextTable() {
		setLayout(new TableLayout());
		setOpaque(false);
		// Starts as three empty rows of three columns, each 80 pixels wide.
		ArrayList2D<String> empty = new ArrayList2D<String>(3, 3, "");
		setTable(empty, new Integer[] { 80, 80, 80 });
	}

	protected CellEditor createCellEditor(String text, int width) {
		return configureCellEditor(new CellEditor(text, width, null));
	}

	/**
	 * Connects a cell editor to the table.
	 */
	protected CellEditor configureCellEditor(CellEditor cell) {
		// Lines only on the right and bottom, so neighbouring cells share one line, with a little
		// padding inside.
		cell.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray),
				BorderFactory.createEmptyBorder(1, 2, 1, 2)));
		// Row heights follow cell content, so every edit re-lays out the table before notifying
		// listeners.
		cell.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				revalidate();
				fireChangeEvent();
			}
		});
		return cell;
	}

	protected ColSelect createColumnSelector() {
		return new ColSelect(this);
	}

	protected RowSelect createRowSelector() {
		return new RowSelect(this);
	}

	protected TableTransfer createTableTransfer(ArrayList2D<String> tableData, ArrayList<Integer> colWidths, int orient) {
		return new TableTransfer(tableData, colWidths, orient);
	}

	/**
	 * Rebuilds everything from the arguments: the column count comes from colWidths, so extra data
	 * columns are dropped and missing ones start empty. Picked cells are cleared since their
	 * editors are discarded.
	 */
	public void setTable(ArrayList2D<String> data, Integer[] colWidths) {
		cherryPickedCells.clear();
		removeAll();
		colSelectors.clear();
		rowSelectors.clear();
		widths = new ArrayList<Integer>(Arrays.asList(colWidths));
		panes = new ArrayList2D<CellEditor>(data.getRowCount(), colWidths.length);
		for (int c = 0; c < colWidths.length; c++)
			addColSelector(c);
		for (int r = 0; r < data.getRowCount(); r++) {
			addRowSelector(r);
			for (int c = 0; c < colWidths.length; c++)
				setCell(r, c, createCellEditor(c < data.getColumnCount() ? data.get(r, c) : "", colWidths[c]));
		}
		updateHeaders();
		revalidate();
		repaint();
		fireChangeEvent();
	}

	public ArrayList2D<String> getTable() {
		// A snapshot of each cell's HTML text, row by row.
		ArrayList2D<String> data = new ArrayList2D<String>(getRowCount(), getColumnCount());
		for (int r = 0; r < getRowCount(); r++)
			for (int c = 0; c < getColumnCount(); c++)
				data.set(r, c, panes.get(r, c).getText());
		return data;
	}

	public String getText(int row, int col) {
		return panes.get(row, col).getText();
	}

	public void setText(int row, int col, String text) {
		panes.get(row, col).setText(text);
	}

	public Integer[] getWidths() {
		return widths.toArray(new Integer[widths.size()]);
	}

	public int getRowCount() {
		return panes.getRowCount();
	}

	public int getColumnCount() {
		return widths.size();
	}

	/**
	 * Searches row by row; -1 when the component is not a cell of this table.
	 */
	public int getRowOf(JTextComponent cell) {
		for (int r = 0; r < getRowCount(); r++)
			if (panes.getRow(r).contains(cell))
				return r;
		return -1;
	}

	public int getColumnOf(JTextComponent cell) {
		for (int r = 0; r < getRowCount(); r++) {
			int c = panes.getRow(r).indexOf(cell);
			if (c >= 0)
				return c;
		}
		return -1;
	}

	public boolean isRowEmpty(int row) {
		for (int c = 0; c < getColumnCount(); c++)
			if (!panes.get(row, c).isEmpty())
				return false;
		return true;
	}

	public void setFixedRowCount(int count) {
		fixedRowCount = count;
	}

	public void insertRowAt(int row) {
		// Clamps into 0..rowCount. If the new row holds fewer entries than there are columns it is
		// padded with nulls so setCell can fill each slot.
		row = Math.max(0, Math.min(row, getRowCount()));
		panes.insertRowAt(row);
		if (panes.getRow(row).size() < getColumnCount())
			panes.getRow(row).addAll(java.util.Collections.<CellEditor>nCopies(getColumnCount(), null));
		// Null placeholder that addRowSelector replaces instead of inserting a second strip.
		rowSelectors.add(row, null);
		addRowSelector(row);
		for (int c = 0; c < getColumnCount(); c++)
			setCell(row, c, createCellEditor("", widths.get(c)));
		changed();
	}

	public void deleteRowAt(int row) {
		// An out-of-range row is ignored; its cells leave the panel and the pick list before the
		// row is dropped.
		if (row < 0 || row >= getRowCount())
			return;
		for (CellEditor cell : panes.getRow(row))
			removeCell(cell);
		remove(rowSelectors.remove(row));
		panes.deleteRowAt(row);
		changed();
	}

	public boolean insertColumnAt(int col, int width) {
		// Clamps into 0..columnCount; returns true on every call.
		col = Math.max(0, Math.min(col, getColumnCount()));
		widths.add(col, width);
		panes.insertColumnAt(col);
		colSelectors.add(col, null);
		addColSelector(col);
		for (int r = 0; r < getRowCount(); r++)
			setCell(r, col, createCellEditor("", width));
		changed();
		return true;
	}

	public boolean deleteColumnAt(int col) {
		// Refuses an out-of-range index and the last remaining column.
		if (col < 0 || col >= getColumnCount() || getColumnCount() <= 1)
			return false;
		for (int r = 0; r < getRowCount(); r++)
			removeCell(panes.get(r, col));
		panes.deleteColumnAt(col);
		widths.remove(col);
		remove(colSelectors.remove(col));
		// Keeps the sort column pointing at the same data: deleting it clears the sort, deleting a
		// column to its left shifts it, e.g. sort column 3 becomes 2 after deleting column 1.
		if (sortColumn == col)
			sortColumn = -1;
		else if (sortColumn > col)
			sortColumn--;
		changed();
		return true;
	}

	/**
	 * Inserts the columns of the transfer before the given column.
	 */
	protected void insertPastedColumns(TableTransfer data, int pasteCol, int insertCount) {
		ArrayList2D<String> cells = data.getTable();
		for (int i = 0; i < insertCount; i++) {
			int width = i < data.getWidths().size() ? data.getWidths().get(i) : 80;
			insertColumnAt(pasteCol + i, width);
			for (int r = 0; r < Math.min(getRowCount(), cells.getRowCount()); r++)
				setText(r, pasteCol + i, cells.get(r, i));
		}
	}

	/**
	 * Returns the clipboard's table only when it offers the local table flavor with the requested
	 * orientation; any clipboard failure gives null, which disables the paste items.
	 */
	private TableTransfer pastable(int orient) {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(TABLE_FLAVOR)) {
				TableTransfer transfer = (TableTransfer) t.getTransferData(TABLE_FLAVOR);
				return transfer.getOrientation() == orient ? transfer : null;
			}
		} catch (Exception ex) {
			// clipboard not available
		}
		return null;
	}

	/**
	 * Copies a snapshot and drops unpicked rows or columns from the end so earlier indexes stay
	 * valid, removing column widths in step; with nothing picked the copied block is empty.
	 */
	private void copy(int orient) {
		ArrayList2D<String> data = getTable();
		ArrayList<Integer> copiedWidths = new ArrayList<Integer>(widths);
		for (int i = (orient == 1 ? getRowCount() : getColumnCount()) - 1; i >= 0; i--) {
			if (orient == 1 && !rowSelectors.get(i).selected)
				data.deleteRowAt(i);
			if (orient == 2 && !colSelectors.get(i).selected) {
				data.deleteColumnAt(i);
				copiedWidths.remove(i);
			}
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				createTableTransfer(data, copiedWidths, orient), null);
	}

	public int getSelectedRowCount() {
		int n = 0;
		for (RowSelect s : rowSelectors)
			n += s.selected ? 1 : 0;
		return n;
	}

	public int getSelectedColumnCount() {
		int n = 0;
		for (ColSelect s : colSelectors)
			n += s.selected ? 1 : 0;
		return n;
	}

	/**
	 * Does not repaint; callers repaint after it.
	 */
	private void clearSelectors() {
		for (RowSelect s : rowSelectors)
			s.selected = false;
		for (ColSelect s : colSelectors)
			s.selected = false;
	}

	public boolean isRowHeader() {
		return rowHeader;
	}

	public void setRowHeader(boolean rowHeader) {
		this.rowHeader = rowHeader;
		updateHeaders();
	}

	public boolean isColHeader() {
		return colHeader;
	}

	public void setColHeader(boolean colHeader) {
		this.colHeader = colHeader;
		updateHeaders();
	}

	public int getSortColumn() {
		return sortColumn;
	}

	/**
	 * Only stores the column; doSortByColumn must be called to reorder rows.
	 */
	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.sortDescending = sortDescending;
	}

	/**
	 * Sorts the rows below the header row by the sort column.
	 */
	public void doSortByColumn() {
		// A column outside the table does nothing.
		if (sortColumn < 0 || sortColumn >= getColumnCount())
			return;
		ArrayList2D<String> data = getTable();
		// Sorts a snapshot, passing 1 instead of 0 to sortRows when row 0 is a header, then writes
		// back only the texts that differ, so editors stay in place and unchanged cells keep their
		// documents.
		data.sortRows(new Comparator<String>() {
			public int compare(String a, String b) {
				int result = new SmartSortValue(a).compareTo(new SmartSortValue(b));
				return sortDescending ? -result : result;
			}
		}, sortColumn, colHeader ? 1 : 0);
		for (int r = 0; r < getRowCount(); r++)
			for (int c = 0; c < getColumnCount(); c++)
				if (!panes.get(r, c).getText().equals(data.get(r, c)))
					setText(r, c, data.get(r, c));
		fireChangeEvent();
	}

	/**
	 * Shows the table menu.
	 */
	public void showPopup(Component invoker, Point p) {
		JPopupMenu popup = new JPopupMenu();
		buildSharedPopup(popup);
		popup.show(invoker, p.x, p.y);
	}

	/**
	 * Fills the table menu: row and column editing of the focused cell and
	 * the header switches.
	 */
	protected void buildSharedPopup(JPopupMenu popup) {
		// Row actions are disabled when the row count is fixed; all four are disabled when no cell
		// of this table has focus.
		boolean rowsFixed = fixedRowCount >= 0;
		addFocusedCellAction(popup, new AddRowAction(), !rowsFixed);
		addFocusedCellAction(popup, new DeleteRowAction(), !rowsFixed);
		addFocusedCellAction(popup, new AddColumnAction(), true);
		addFocusedCellAction(popup, new DeleteColumnAction(), true);
		popup.addSeparator();
		// Each checkbox starts with the current header state and fires a change event after
		// switching it.
		final JCheckBoxMenuItem col = new JCheckBoxMenuItem(resourceBundle.getString("column.headers"), colHeader);
		col.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColHeader(col.isSelected());
				fireChangeEvent();
			}
		});
		popup.add(col);
		final JCheckBoxMenuItem row = new JCheckBoxMenuItem(resourceBundle.getString("row.headers"), rowHeader);
		row.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRowHeader(row.isSelected());
				fireChangeEvent();
			}
		});
		popup.add(row);
	}

	private void addFocusedCellAction(JPopupMenu popup, final Action action, boolean enabled) {
		// Captured when the menu is built; the wrapped action runs with that cell as the event
		// source, and its label comes from the action's toString.
		final CellEditor focused = focusedCell();
		AbstractAction a = new AbstractAction(action.toString()) {
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(new ActionEvent(focused, e.getID(), e.getActionCommand()));
			}
		};
		a.setEnabled(enabled && focused != null);
		popup.add(a);
	}

	private CellEditor focusedCell() {
		// Only a cell belonging to this table counts; a focused cell of another table gives null.
		Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return owner instanceof CellEditor && ((CellEditor) owner).getTable() == this ? (CellEditor) owner : null;
	}

	private AbstractAction menuAction(String key, boolean enabled, final Runnable run) {
		// After the action runs, the strip picks are cleared and the table repaints, so each menu
		// choice works on the picks made before it.
		AbstractAction a = new AbstractAction(resourceBundle.getString(key)) {
			public void actionPerformed(ActionEvent e) {
				run.run();
				clearSelectors();
				repaint();
			}
		};
		a.setEnabled(enabled);
		return a;
	}

	/**
	 * Child order in the panel is irrelevant, since TableLayout places children from panes and the
	 * selector lists.
	 */
	private void setCell(int r, int c, CellEditor cell) {
		panes.set(r, c, cell);
		add(cell);
	}

	private void removeCell(CellEditor cell) {
		cherryPickedCells.remove(cell);
		remove(cell);
	}

	/**
	 * Fills the null placeholder at r if there is one, otherwise inserts a new strip there.
	 */
	private void addRowSelector(int r) {
		RowSelect s = createRowSelector();
		if (r < rowSelectors.size() && rowSelectors.get(r) == null)
			rowSelectors.set(r, s);
		else
			rowSelectors.add(r, s);
		add(s);
	}

	private void addColSelector(int c) {
		ColSelect s = createColumnSelector();
		if (c < colSelectors.size() && colSelectors.get(c) == null)
			colSelectors.set(c, s);
		else
			colSelectors.add(c, s);
		add(s);
	}

	private void updateHeaders() {
		for (int r = 0; r < getRowCount(); r++)
			for (int c = 0; c < getColumnCount(); c++) {
				CellEditor cell = panes.get(r, c);
				// && binds tighter than ||, so a cell is shaded when it is in row 0 with column
				// headers or in column 0 with row headers.
				boolean header = r == 0 && colHeader || c == 0 && rowHeader;
				// Made opaque so the background colour is painted.
				cell.setOpaque(true);
				cell.setBackground(header ? Colors.light : Color.white);
			}
		repaint();
	}

	private void changed() {
		updateHeaders();
		revalidate();
		repaint();
		fireChangeEvent();
	}

	public void listEditorPanes(List<JEditorPane> list) {
		for (int r = 0; r < getRowCount(); r++)
			list.addAll(panes.getRow(r));
	}

	@Override
	public boolean requestFocusInWindow() {
		// Focuses the top-left cell; false for a table without rows or columns.
		return getRowCount() > 0 && getColumnCount() > 0 && panes.get(0, 0).requestFocusInWindow();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		// Every registered ChangeListener gets the same event with this table as source.
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	/**
	 * Lays the cells out in their column widths, each row as high as its
	 * highest cell, with the selector strips above and to the left.
	 */
	private class TableLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Each cell is sized to its column width and a very large height before its preferred
		 * height is read, so the height follows that width; a row is at least 16 high, and cells
		 * wanting 20 and 45 make it 45.
		 */
		private int[] rowHeights() {
			int[] heights = new int[getRowCount()];
			for (int r = 0; r < heights.length; r++) {
				heights[r] = 16;
				for (int c = 0; c < getColumnCount(); c++) {
					CellEditor cell = panes.get(r, c);
					cell.setSize(widths.get(c), Short.MAX_VALUE);
					heights[r] = Math.max(heights[r], cell.getPreferredSize().height);
				}
			}
			return heights;
		}

		/**
		 * Sum of column widths and row heights plus the strip thickness and insets; the default
		 * three 80 pixel columns with no insets give 248 wide.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			Insets in = parent.getInsets();
			int w = SELECTOR + in.left + in.right, h = SELECTOR + in.top + in.bottom;
			for (int width : widths)
				w += width;
			for (int height : rowHeights())
				h += height;
			return new Dimension(w, h);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		/**
		 * Column strips run along the top and row strips down the left, each one pixel short of
		 * its slot; cells fill their slots exactly.
		 */
		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int[] heights = rowHeights();
			int x = in.left + SELECTOR;
			for (int c = 0; c < getColumnCount(); c++) {
				colSelectors.get(c).setBounds(x, in.top, widths.get(c) - 1, SELECTOR - 1);
				x += widths.get(c);
			}
			int y = in.top + SELECTOR;
			for (int r = 0; r < getRowCount(); r++) {
				rowSelectors.get(r).setBounds(in.left, y, SELECTOR - 1, heights[r] - 1);
				x = in.left + SELECTOR;
				for (int c = 0; c < getColumnCount(); c++) {
					panes.get(r, c).setBounds(x, y, widths.get(c), heights[r]);
					x += widths.get(c);
				}
				y += heights[r];
			}
		}
	}
}
