/*
 * Paints a statistics grid as a custom Swing component. The grid has an optional group header, an
 * optional column header, one row per player, then optional team and opponent rows. The columns
 * array holds relative widths, which are scaled to the component width on each paint, and a Cell
 * may span several of them. A mouse press maps the click back to a cell using the same scale and
 * row order, stores it as the selected cell and repaints it highlighted.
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

public class StatsTable extends JComponent implements Scrollable
{
	/**
	 * One table cell. span counts how many entries of columns the cell covers. column and row are
	 * set only by the three-argument constructor.
	 */
	public static class Cell
	{
		String text;
		int span;
		StatColumns.Column column;
		Row row;

		public Cell(String text)
		{
			this(text, 1);
		}

		public Cell(String text, StatColumns.Column column, Row row)
		{
			this(text, 1);
			this.column = column;
			this.row = row;
		}

		public Cell(String text, int span)
		{
			this.text = text;
			this.span = span;
		}

		public StatColumns.Column getColumn()
		{
			return column;
		}

		public Row getRow()
		{
			return row;
		}

		public int getSpan()
		{
			return span;
		}

		public String getText()
		{
			return text;
		}
	}

	/**
	 * The ordered cells of one table line plus its styling. boxcolor stays null unless the
	 * five-argument constructor is used, and paintRow then draws no cell borders.
	 */
	public static class Row extends ArrayList<Cell>
	{
		Color bgcolor;
		Color textcolor;
		Color boxcolor;
		Font font;

		public Row(Font font, Color bgcolor, Color textcolor)
		{
			this.font = font;
			this.bgcolor = bgcolor;
			this.textcolor = textcolor;
		}

		public Row(Font font, Color bgcolor, Color textcolor, Cell... cells)
		{
			this.font = font;
			this.bgcolor = bgcolor;
			this.textcolor = textcolor;
			for (Cell c : cells)
				add(c);
		}

		public Row(Font font, Color bgcolor, Color textcolor, Color boxcolor, Cell... cells)
		{
			this.font = font;
			this.bgcolor = bgcolor;
			this.textcolor = textcolor;
			this.boxcolor = boxcolor;
			for (Cell c : cells)
				add(c);
		}
	}

	public List<Row> players = new ArrayList<Row>();
	public Row teamRow;
	public Row opponentRow;
	public Row groupHeader;
	public Row columnHeader;

	/**
	 * Relative column widths. Their sum plus 2 is the preferred width, and paintComponent scales
	 * them to the actual width.
	 */
	public Integer[] columns = new Integer[0];
	public int rowHeight = 18;

	public static final Color GROUPCOLOR = new Color(0x4F81BD);
	public static final Color COLUMNCOLOR = new Color(0xB8CCE4);
	public static final Color ODDCOLOR = new Color(0xDBE5F1);
	public static final Color EVENCOLOR = new Color(0xFFFFFF);
	public static final Color OPONENTCOLOR = new Color(0xD99795);
	public static final Font plain = ApplicationFrame.getInstance() != null && ApplicationFrame.getInstance().getFont() != null ? ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN, 11) : new Font("Arial", Font.PLAIN, 11);
	public static final Font bold = ApplicationFrame.getInstance() != null && ApplicationFrame.getInstance().getFont() != null ? ApplicationFrame.getInstance().getFont().deriveFont(Font.BOLD, 11) : new Font("Arial", Font.BOLD, 11);

	/**
	 * Pixels per width unit. paintComponent sets it and the mouse handler reads it, so a click
	 * before the first paint finds 0, never passes x and selects nothing.
	 */
	private float scale;
	private Cell selectedCell;

	public StatsTable()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Skips the header rows, then finds the column by adding scaled widths until the
				// total passes x. Example: columns {100,50} at width 300 give scale 2; x=250
				// passes 300 but not 200, so col is 1.
				int roff = 0;
				if (groupHeader != null) roff++;
				if (columnHeader != null) roff++;
				int y = e.getY() - roff * rowHeight;
				int x = e.getX();
				int col;
				float total = 0;
				for (col = 0; col < columns.length; col++)
				{
					total += columns[col].intValue() * scale;
					if (x < total) break;
				}
				// When y is negative or x lies past the last column, the selection is cleared. A
				// click below the last row leaves the selection unchanged.
				if (y >= 0 && col < columns.length)
				{
					if (y < players.size() * rowHeight)
					{
						// Integer division picks the player row. A column index past the row's
						// cell count clears the selection.
						Row row = players.get(y / rowHeight);
						selectedCell = col < row.size() ? row.get(col) : null;
					}

					else if (y < (players.size() + 1) * rowHeight)
					{
						// The first row below the players is the team row, or the opponent row
						// when there is no team row.
						if (teamRow != null)
							selectedCell = col < teamRow.size() ? teamRow.get(col) : null;
						else if (opponentRow != null)
							selectedCell = col < opponentRow.size() ? opponentRow.get(col) : null;
					}

					else if (y < (players.size() + 2) * rowHeight)
					{
						// The second row below the players can only be the opponent row.
						if (opponentRow != null)
							selectedCell = col < opponentRow.size() ? opponentRow.get(col) : null;
					}
				}
				else selectedCell = null;
				repaint();
			}
		});
	}

	public Cell getSelectedCell()
	{
		return selectedCell;
	}

	public void setSelectedCell(Cell selectedCell)
	{
		this.selectedCell = selectedCell;
	}

	public void clearSelectedCell()
	{
		selectedCell = null;
		repaint();
	}

	/**
	 * Compares key with the first cell's text of each row: team row first, then opponent row, then
	 * players in order. Each row checked must have at least one cell.
	 */
	public Row findRow(String key)
	{
		if (teamRow != null && key.equals(teamRow.get(0).getText()))
			return teamRow;
		if (opponentRow != null && key.equals(opponentRow.get(0).getText()))
			return opponentRow;
		if (players != null)
			for (Row r : players)
				if (key.equals(r.get(0).getText()))
					return r;
		return null;
	}

	public Dimension getPreferredSize()
	{
		// Each row that is present adds rowHeight, and +2 covers the 1 px border. Example: 10
		// players, both headers and a team row at 18 px give 18*13+2 = 236.
		return new Dimension(sum(columns) + 2, rowHeight * (players.size() + (groupHeader == null ? 0 : 1) + (columnHeader == null ? 0 : 1) + (teamRow == null ? 0 : 1) + (opponentRow == null ? 0 : 1)) + 2);
	}

	protected void paintComponent(Graphics g)
	{
		Rendering.push(g, Rendering.normalRenderingHints);
		// Recomputed from the current width on each paint, so the grid stretches to fill the
		// component.
		scale = 1f * getWidth() / sum(columns);
		// Starts at 1 to stay inside the gray border. paintRow returns 0 for null rows, so absent
		// rows take no space.
		int y = 1;
		y += paintRow(g, groupHeader, y);
		y += paintRow(g, columnHeader, y);
		for (Row r : players)
			y += paintRow(g, r, y);
		y += paintRow(g, teamRow, y);
		y += paintRow(g, opponentRow, y);
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		Rendering.pop(g);
	}

	protected int paintRow(Graphics g, Row row, int y)
	{
		if (row == null) return 0;
		int x = 1;
		int i = 0, basex = x;
		g.setColor(row.bgcolor);
		g.fillRect(x, y, getWidth(), rowHeight);
		for (Cell cell : row)
		{
			// basex is the unscaled right edge of this cell. Scaling the running edge, rather than
			// each width on its own, keeps rounding errors from adding up. Example: columns {3,3}
			// at scale 1.5 put the edges at 6 and 10, which gives widths 5 and 4.
			int basewidth = sum(columns, i, i + cell.span);
			basex += basewidth;
			int width = (int) (basex * scale) - x;
			// A cell that covers only zero-width columns is not drawn, but it still advances i and
			// x.
			if (basewidth > 0)
			{
				// The selected cell gets a filled GROUPCOLOR background and white text.
				if (selectedCell == cell)
				{
					g.setColor(GROUPCOLOR);
					g.fillRect(x, y, width, rowHeight);
				}
				if (row.boxcolor != null)
				{
					g.setColor(row.boxcolor);
					g.drawRect(x, y, width, rowHeight);
				}
				g.setColor(selectedCell == cell ? Color.white : row.textcolor);
				g.setFont(row.font);
				// The first cell is left-aligned at x=2. Other cells are centred in their scaled
				// width. The baseline sits 4 px above the bottom of the row.
				if (cell.text != null)
					if (i == 0)
						g.drawString(cell.text, 2, y + rowHeight - 4);
					else
						g.drawString(cell.text, x + width / 2 - g.getFontMetrics().stringWidth(cell.text) / 2, y + rowHeight - 4);
            }
			i += cell.span;
			x += width;
		}
		return rowHeight;
	}

	private int sum(Integer[] array)
	{
		return sum(array, 0, array.length);
	}

	private int sum(Integer[] array, int n)
	{
		return sum(array, 0, n);
	}

	private int sum(Integer[] array, int a, int b)
	{
		int t = 0;
		for (int i = a; i < b; i++)
			t += array[i];
		return t;
	}

	/**
	 * Fixed at 1200x400 whatever the content is.
	 */
	public Dimension getPreferredScrollableViewportSize()
	{
		return new Dimension(1200, 400);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return rowHeight;
	}

	/**
	 * Neither dimension tracks the viewport, so an enclosing scroll pane scrolls whenever the
	 * preferred size is larger than the view.
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return rowHeight;
	}
}
