/*
 * Paints a grid of stat rows stacked at a fixed row height: optional group and column headers,
 * player rows, then optional team and opponent rows. Column widths are base units in columns,
 * scaled to the component width on each paint; the same scale maps mouse clicks back to a cell,
 * which is then drawn highlighted. Cells may span several columns, and rows carry their own font
 * and colors.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.ApplicationFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Scrollable;

public class StatsTable extends JComponent implements Scrollable {

	/**
	 * Pixels per base width unit, computed in paintComponent; it is 0 before the first paint, so a
	 * click then selects nothing.
	 */
	private float scale;
	
	public static class Cell {
		String text;
		/**
		 * Number of consecutive columns this cell covers; constructors without it use 1.
		 */
		int span;
		IColumn column;
		Row row;
		
		public Cell(String text) { this(text, 1); }
		public Cell(String text, IColumn column, Row row) { this(text, 1); this.column = column; this.row = row; }
		public Cell(String text, int span) { this.text = text; this.span = span; }

		public IColumn getColumn() {
			return column;
		}
		public Row getRow() {
			return row;
		}
		public int getSpan() {
			return span;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}
	public static class Row extends ArrayList<Cell> {
		Color bgcolor;
		Color textcolor;
		/**
		 * Optional; when set, each painted cell is outlined in this color.
		 */
		Color boxcolor;
		Font font;
		public Row(Font font, Color bgcolor, Color textcolor) { this.font = font; this.bgcolor = bgcolor; this.textcolor = textcolor; }
		public Row(Font font, Color bgcolor, Color textcolor, Cell ... cells) { this.font = font; this.bgcolor = bgcolor; this.textcolor = textcolor; for (Cell c: cells) add(c); }
		public Row(Font font, Color bgcolor, Color textcolor, Color boxcolor, Cell ... cells) { this.font = font; this.bgcolor = bgcolor; this.textcolor = textcolor; this.boxcolor = boxcolor; for (Cell c: cells) add(c); }
	}

	public Row groupHeader;
	public Row columnHeader;
	public List<Row> players = new ArrayList<>();
	public Row teamRow;
	public Row opponentRow;
	
	/**
	 * Base widths of the columns; paintRow and the click handler index into this by column.
	 */
	public Integer[] columns = new Integer[0];
	
	public int rowHeight = 18;

	
	public static final Color GROUPCOLOR = new Color(0x4F81BD);
	public static final Color COLUMNCOLOR = new Color(0xB8CCE4);
	public static final Color ODDCOLOR = new Color(0xDBE5F1);
	public static final Color EVENCOLOR = new Color(0xFFFFFF);
	public static final Color OPONENTCOLOR = new Color(0xD99795);

	/**
	 * Derived from the application frame's font at size 11 when one is available, otherwise Arial.
	 */
	public static final Font plain = ApplicationFrame.getInjector() != null && ApplicationFrame.getInstance().getFont() != null ?
			ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN, 11) : new Font("Arial", Font.PLAIN, 11);
	public static final Font bold = ApplicationFrame.getInjector() != null && ApplicationFrame.getInstance().getFont() != null ?
			ApplicationFrame.getInstance().getFont().deriveFont(Font.BOLD, 11) : new Font("Arial", Font.BOLD, 11);
	
	private Cell selectedCell;
	
	public StatsTable() {
		// Select cell on click
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int headerCount = 0;
				if (groupHeader != null)
					headerCount++;
				if (columnHeader != null)
					headerCount++;
				
				// Header rows are subtracted, so y is measured from the first player row; with
				// both headers and rowHeight 18, a click at 60 gives 24, which is player index 1.
				int y = e.getY() - headerCount*rowHeight;
				int x = e.getX();
				
				int col=0;
				float total = 0;
				for (;col < columns.length; col++) {
					total += columns[col].intValue() * scale;
					if (x < total)
						break;
					
				}
				if (y < 0 || col >= columns.length) {
					selectedCell = null;
				}
				else if (y < players.size()*rowHeight) {
					Row row = players.get(y/rowHeight);
					selectedCell = col < row.size() ? row.get(col) : null;
				}
				else if (y < (players.size() + 1) *rowHeight) {
					// The first row after the players is the team row, or the opponent row when
					// there is no team row; clicks further down change no selection.
					if (teamRow != null)
						selectedCell = col < teamRow.size() ? teamRow.get(col) : null;
					else if (opponentRow != null) {
							selectedCell = col < opponentRow.size() ? opponentRow.get(col) : null;
					}
				}
				else if (y < (players.size() + 2) *rowHeight) {
					if (opponentRow != null)
						selectedCell = col < opponentRow.size() ? opponentRow.get(col) : null;
				}
				
				repaint();
			}
		});
	}
	
	public Cell getSelectedCell() {
		return selectedCell;
	}

	public void setSelectedCell(Cell selectedCell) {
		this.selectedCell = selectedCell;
	}

	public void clearSelectedCell() {
		selectedCell = null;
		repaint();
	}

	public Row findRow(String key) {
		// Rows are matched on the text of their first cell, checking team, then opponent, then
		// players in order; each row searched needs at least one cell.
		if (teamRow != null && key.equals(teamRow.get(0).getText()))
			return teamRow;
		if (opponentRow != null && key.equals(opponentRow.get(0).getText()))
			return opponentRow;
		if (players != null) {
			for (Row r: players) {
				if (key.equals(r.get(0).getText()))
					return r;
			}
		}
		return null;
	}
	
	@Override
	public Dimension getPreferredSize() {
		// The extra two pixels leave room for the one-pixel outline drawn in paintComponent.
		return new Dimension(sum(columns)+2, rowHeight * (players.size() + (groupHeader == null ? 0 : 1) + (columnHeader == null ? 0 : 1) + (teamRow == null ? 0 : 1) + (opponentRow == null ? 0 : 1))+2);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Rendering.push(g, Rendering.normalRenderingHints);
		
		scale = 1.0F*(getWidth())/sum(columns);

		// Rows start one pixel down, inside the gray outline drawn afterwards.
		int y = 1;
		y += paintRow(g, groupHeader, y);
		y += paintRow(g, columnHeader, y);
		for (Row r:players)
			y += paintRow(g, r, y);
		y += paintRow(g, teamRow, y);
		y += paintRow(g, opponentRow, y);

		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth()-1, getHeight()-1);
		
		Rendering.pop(g);
	}

	protected int paintRow(Graphics g, Row row, int y) {
		if (row == null)
			return 0;

		int x = 1;
		int basex = x;
		
		int i = 0;
		g.setColor(row.bgcolor);
		g.fillRect(x, y, getWidth(), rowHeight);
		// basex accumulates unscaled widths and each width is the scaled basex minus the current
		// pixel x, so rounding does not build up; with columns {50, 30} and scale 2, the first
		// cell gets 101 pixels and the second 60.
		for (Cell cell: row) {
			int basewidth = sum(columns, i, i+cell.span);
			basex += basewidth;
			int width = (int)(basex * scale) - x;
			
			// Zero-width cells still advance the column index by their span.
			if (basewidth > 0) {	// Skip cells of zero width
				if (selectedCell == cell) {
					g.setColor(GROUPCOLOR);
					g.fillRect(x, y, width, rowHeight);
				}

				if (row.boxcolor != null) {
					g.setColor(row.boxcolor);
					g.drawRect(x, y, width, rowHeight);
				}

				g.setColor(selectedCell == cell ? Color.white : row.textcolor);
				g.setFont(row.font);
				if (cell.text != null) {
					// The first column's text is left-aligned two pixels in; other cells are
					// centered, with the baseline four pixels above the row's bottom.
					if (i==0)
						g.drawString(cell.text, 2, y+rowHeight-4);					
					else
						g.drawString(cell.text, x + width/2-g.getFontMetrics().stringWidth(cell.text)/2, y+rowHeight-4);					
				}
			}
			i += cell.span;
			x += width;
		}
		return rowHeight;
	}
	
	private int sum(Integer[] array) {
		return sum(array, 0, array.length);
	}

	private int sum(Integer[] array, int end) {
		return sum(array, 0, end);
	}

	private int sum(Integer[] array, int from, int to) {
		int total = 0;
		for (int i=from; i<to; i++)
			total += array[i].intValue();
		return total;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(1200, 400);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return rowHeight;
	}

	/**
	 * Not tracking the viewport in either direction lets the enclosing scroll pane scroll instead
	 * of resizing the table.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return rowHeight;
	}

}
