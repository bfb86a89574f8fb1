/*
 * Lays out a string array as a grid of Text cells with equal column widths. resolve builds the
 * rows from the data. validate gives each cell its column width and sums the row heights.
 * splitImpl cuts between whole rows and repeats the header row in the second part. render draws
 * each cell translated into its slot, with an optional grid. validateImpl runs resolve and then
 * validate, so sizing always uses freshly built cells.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

/**
 * A table filled from a string array in the layout of ArrayList2D (row count, column count,
 * then the cells row by row). It splits between rows; a header row is repeated on each part.
 */
public class Table extends Primitive
{
	@Attribute (required = false)
	public String id;

	/** The data path, e.g. ${topic.table}. */
	@Attribute (required = false)
	public String data;

	@Attribute (required = false)
	public String font;

	@Attribute (required = false)
	public String headerFont;

	/** "true" if the first row is a header. */
	@Attribute (required = false)
	public String header;

	@Attribute (required = false, name = "width")
	public String widthSpec;

	@Attribute (required = false)
	public int padding = 2;

	/** A color id for the grid lines; none are drawn without one. */
	@Attribute (required = false)
	public String color;

	/**
	 * Each row array is as long as the column count in the data; row 0 is the header when
	 * hasHeader is set.
	 */
	protected ArrayList<Text[]> rows = new ArrayList<Text[]> ();
	private boolean hasHeader;
	private int width;
	private int height;
	private java.awt.Color gridColor;

	@Override
	public int getWidth ()
	{
		return width;
	}

	@Override
	public int getHeight ()
	{
		return height;
	}

	/** The cells as resolved from the data; empty if there are none. */
	protected String[][] getCells (Resolver resolver)
	{
		String[] d = resolver.resolveStringArray (data);
		// With fewer than two entries there are no row and column counts, so the table is empty
		// and has height 0.
		if (d == null || d.length < 2)
			return new String[0][];
		int nrow = Integer.parseInt (d[0]), ncol = Integer.parseInt (d[1]);
		String[][] cells = new String[nrow][ncol];
		for (int r = 0; r < nrow; r++)
			for (int c = 0; c < ncol; c++)
				cells[r][c] = 2 + r * ncol + c < d.length ? d[2 + r * ncol + c] : "";
		return cells;
	}

	@Override
	public Primitive resolve (LayoutTemplate template, Resolver resolver) throws CancelledException
	{
		super.resolve (template, resolver);
		hasHeader = resolver.resolveBoolean (header);
		gridColor = color == null ? null : template.getColor (color, resolver);
		rows = new ArrayList<Text[]> ();
		String[][] cells = getCells (resolver);
		for (int r = 0; r < cells.length; r++)
		{
			Text[] row = new Text[cells[r].length];
			for (int c = 0; c < row.length; c++)
			{
				// The header font applies only to row 0, and only when the header flag is set and
				// headerFont is given.
				row[c] = new Text (cells[r][c], 0, 0,
					r == 0 && hasHeader && headerFont != null ? headerFont : font);
				// Cells resolve with a null resolver, so cell text is kept as given and ${...} in
				// the data is not expanded.
				row[c].resolve (template, null);
			}
			rows.add (row);
		}
		return this;
	}

	@Override
	protected void validateImpl (LayoutTemplate template, Resolver resolver, int remainingWidth)
		throws CancelledException
	{
		resolve (template, resolver);
		validate (remainingWidth, Integer.MAX_VALUE / 2, false, false);
	}

	private int rowHeight (Text[] row)
	{
		int h = 0;
		for (Text t : row)
			h = Math.max (h, t.getHeight ());
		return h + 2 * padding;
	}

	@Override
	public Validation<? extends Primitive> validate (int containerWidth, int containerHeight,
		boolean atTop, boolean canSplit)
	{
		width = processWidth (widthSpec, containerWidth);
		// Without a spec, processWidth returns the whole container width, so x is taken off. A
		// result below 1 counts back from the right edge.
		if (widthSpec == null)
			width -= x;
		else if (width < 1)
			width = containerWidth - x + width;
		height = 0;
		for (Text[] row : rows)
		{
			// Columns share the width by integer division. With width 301 and 3 columns each
			// column is 100 and the last pixel stays empty.
			int cw = row.length == 0 ? width : width / row.length;
			for (Text t : row)
				t.validate (cw - 2 * padding, Integer.MAX_VALUE / 2, false, false);
			height += rowHeight (row);
		}
		validated = true;
		return new Validation<Table> (getMaxY () <= containerHeight ? this : null);
	}

	@Override
	protected SplitResult<? extends Primitive> splitImpl (int splitY, LayoutTemplate template,
		boolean atTop)
	{
		int first = hasHeader ? 1 : 0;
		int used = 0, n = 0;
		for (Text[] row : rows)
		{
			// splitY is in the parent's coordinates, hence y + used. Rows are counted only while
			// the next whole row still ends at or above splitY.
			if (y + used + rowHeight (row) > splitY)
				break;
			used += rowHeight (row);
			n++;
		}
		if (n >= rows.size ())
			return new SplitResult<Table> (this, null);
		// When no body row fits, the table moves on whole if it is not at the page top. At the top
		// it keeps the header plus one body row anyway, so the page still takes something.
		if (n <= first)
		{
			if (!atTop)
				return new SplitResult<Table> (this);
			n = Math.min (rows.size (), first + 1);
		}
		Table part1 = (Table) shallowCopy ();
		Table part2 = (Table) shallowCopy ();
		part1.rows = new ArrayList<Text[]> (rows.subList (0, n));
		// Part 2 starts with the header rows (0 or 1), then the rows from n on. With a header, 10
		// rows and n = 4, part 1 holds rows 0-3 and part 2 holds row 0 and rows 4-9.
		part2.rows = new ArrayList<Text[]> (rows.subList (0, first));
		part2.rows.addAll (rows.subList (n, rows.size ()));
		part1.height = part2.height = 0;
		for (Text[] row : part1.rows)
			part1.height += rowHeight (row);
		for (Text[] row : part2.rows)
			part2.height += rowHeight (row);
		part2.y = 0;
		// Part 2 holds only the header when the row forced at the top was the last one; then there
		// is no second part.
		return new SplitResult<Table> (part1, part2.rows.size () > first ? part2 : null);
	}

	@Override
	public void render (Graphics2D g, LayoutTemplate template, int w)
	{
		java.awt.Color save = g.getColor ();
		int ry = y;
		for (Text[] row : rows)
		{
			int cw = row.length == 0 ? width : width / row.length;
			int rh = rowHeight (row);
			for (int c = 0; c < row.length; c++)
			{
				// Each cell draws at its own origin inset by padding, and the translate is undone
				// at once so the next cell starts from the table's frame.
				g.translate (x + c * cw + padding, ry + padding);
				row[c].render (g, template, cw - 2 * padding);
				g.translate (-(x + c * cw + padding), -(ry + padding));
				if (gridColor != null)
				{
					g.setColor (gridColor);
					g.drawRect (x + c * cw, ry, cw, rh);
					g.setColor (save);
				}
			}
			ry += rh;
		}
	}
}
