/*
 * Panel that edits a per-play table of coaching points and stores it in the project's data tree
 * under plays, the play's UUID, then coachingpoints. setPlay first saves the previous play unless
 * forced. It then loads the stored table, or builds a default two-column table padded to a
 * sport-dependent row count when nothing is stored or the node is marked hidden. Table changes set
 * the dirty flag and mark the play modified. savePlay writes only dirty tables, and never under a
 * read-only license. An empty table is either not stored or flagged hidden.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CoachingPointsEditor extends BorderPanel
{
	private static ResourceBundle	resourceBundle	= ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	//@formatter:off
	private class CoachingPointsTable extends RichTextTable
	{
		@Override
		protected void buildSharedPopup(JPopupMenu popup)
		{
			// The entry is added before super.buildSharedPopup runs, so it comes ahead of whatever
			// the base class adds.
			popup.addSeparator();

			popup.add(new AbstractAction(resourceBundle.getString("add.all.players"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					addAllPlayers();
				}
			});

			super.buildSharedPopup(popup);
		}

		private void addAllPlayers()
		{
			//Check if initial setup is required
			if (getColumnCount() < 2)
			{
				// Columns are inserted at index 1 with width 100 until there are two, and then the
				// first two widths are reset to 60 and 600.
				while (getColumnCount() < 2)
					insertColumnAt(1, 100);
			
				for (int i=0; i<defaultWidths.length; i++)
					widths.set(i, defaultWidths[i]);
			}
			
			setRowHeader(true);
			
			//At a minimum populate the label field
			if (panes.get(0, 0).isEmpty())
				panes.get(0, 0).setText(COL_0_TITLE);
			
			// Row 0 is the header. Each search starts at the previous hit, so labels fill empty
			// rows in order and skip rows that already have content.
			int r = 1;
			
			Frame frame1 = currentPlay.get(0);
			
			switch(Project.getCurrent().getSport())
			{
				//TODO: Can we make this more generic?
				case FOOTBALL:	
					for (PositionStencil s : frame1.getPositions())
						if (s.getStart().getY() > ((FootballField)frame1.getCourt()).getLineOfScrimmage())
						{
							r = findEmptyRow(r);
							panes.get(r, 0).setText("<b>" + s.getPositionLabel(null) + "</b>");
						}
					break;
					
				case BASKETBALL:
					for (PlayerStencil s : frame1.getPlayers())
					{
						r = findEmptyRow(r);
						panes.get(r, 0).setText("<b>" + s.toString() + "</b>");
					}
					break;
				
				default:
					for (PositionStencil s : frame1.getPositions())
					{
						String label = s.getPositionLabel(null);
						// Positions without a label are skipped.
						if (label == null || label.equals(""))
							continue;
						
						r = findEmptyRow(r);
						panes.get(r, 0).setText("<b>" + label + "</b>");
					}
					break;
			}	
				
				
				
			// With no sort column set, column 0 is chosen. The table is re-sorted only when the
			// sort column is 0.
			if (sortColumn == -1)	
				sortColumn = 0;
			
			if (sortColumn == 0)
				doSortByColumn();
			
			CoachingPointsEditor.this.setDirty(true);
		}

		private int findEmptyRow(int start)
		{
			// Returns the first empty row at or after start. If there is none, a row is appended
			// and its index returned; e.g. with 4 filled rows and start 1, the result is 4.
			for (int r=start; r<getRowCount(); r++) 
			{
				if (isRowEmpty(r))
					return r;
			}
			
			insertRowAt(getRowCount());
			return getRowCount() - 1;
		}
		
		public boolean isEmpty()
		{
			// The header row is ignored, and the table counts as empty only with no content below
			// it and at most two columns.
			for (int r=1; r<getRowCount(); r++)
				if (!isRowEmpty(r))
					return false;
			
			return getColumnCount() <= 2;
		}
	}
	
	private CoachingPointsTable table = new CoachingPointsTable();

	private Play currentPlay = null;
	private DataTree playData = null;
	private boolean dirty = false;
	
	private static final String COL_0_TITLE = resourceBundle.getString("b.pos.b");
	private static final String COL_1_TITLE = resourceBundle.getString("b.description.b");
					
	/**
	 * Flat data handed to ArrayList2D, with the two column titles followed by one blank row.
	 */
	private static final String[] defaultData = {
			"2", "2",
			COL_0_TITLE, COL_1_TITLE,
			"", ""
	};
	
	private static final Integer[] defaultWidths = 
	{
			60, 600
	};
	
	// Minimum row count per sport, indexed by sport ordinal
	private static final int[] defaultRows =
	{
		2, 6, 12, 4, 4, 12, 4, 4, 4, 4
	};
	
	public CoachingPointsEditor()
	{
		add(table);
		setName(resourceBundle.getString("coaching.points.editor"));
		
		table.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				setDirty(true);
			}
		});
	}

	
	public void setPlay(Play play, boolean force)
	{
		// When force is true, edits to the outgoing play are dropped instead of saved.
		if (currentPlay != null && !force)
			savePlay();
		
		currentPlay = play;
		// Reset so that a play without stored points gets the default table.
		playData = null;
		if (currentPlay != null && Project.getCurrent() != null && currentPlay != null)
		{
			DataTree playNode = Project.getCurrent().getDatatree().putDataTree("plays").getDataTree(currentPlay.getUUID());
			if (playNode != null)
				playData = playNode.getDataTree("coachingpoints");
		}
		
		// A hidden node is treated as if nothing were stored.
		if (playData == null || playData.getBoolean("hidden", false))
		{
			ArrayList2D<String> data = new ArrayList2D<String>(defaultData);
			table.setTable(data, defaultWidths);
			// Rows are inserted at index 1 until the sport's minimum is reached, e.g. 12 for
			// ordinal 2. Ordinal 0 is used when no project is open.
			while (table.getRowCount() < defaultRows[Project.getCurrent() == null ? 0 : Project.getCurrent().getSport().ordinal()])
				table.insertRowAt(1);
			
			table.setRowHeader(true);
			table.setColHeader(true);
			table.setSortColumn(-1);
			table.setSortDescending(false);
		}
		else
		{
			// Each stored field falls back to its default when absent.
			String[] data = playData.getStringArray("table", defaultData);
			Integer[] widths = playData.getIntegerArray("colWidths", defaultWidths);
			table.setTable(new ArrayList2D<String>(data), widths);
			table.setRowHeader(playData.getBoolean("includeRowHeader", true));
			table.setColHeader(playData.getBoolean("includeColHeader", true));
			table.setSortColumn(playData.getInteger("sortColumn", -1));
			table.setSortDescending(playData.getBoolean("sortDescending", false));
		}

		// A freshly loaded table starts clean.
		setDirty(false);
	}

	public void savePlay()
	{
		if (License.getInstance().isReadonly())
			return;

		if (currentPlay != null && Project.getCurrent() != null)
			if (isDirty())
			{
				String[] data = table.getTable().toStringArray();
				boolean empty = table.isEmpty();
				
				if (playData == null)
				{
					// If nothing is stored yet, an empty table creates no node.
					if (empty)
						return;
					
					playData = Project.getCurrent().getDatatree().putDataTree("plays").
						putDataTree(currentPlay.getUUID()).putDataTree("coachingpoints");
				}
				else
				{
					if (empty)
					{
						// An existing node for an empty table is kept but flagged hidden, and its
						// old data stays in place.
						playData.put("hidden", true);
						return;
					}
				}
					
				playData.put("table", data);

				playData.put("rowCount", table.getRowCount());
				playData.put("colCount", table.getColumnCount());
				playData.put("colWidths", table.getWidths());
				playData.put("includeColHeader", table.isColHeader());
				playData.put("includeRowHeader", table.isRowHeader());
				playData.put("sortColumn", table.getSortColumn());
				playData.put("sortDescending", table.isSortDescending());
				// Clears a previous hidden flag so the next setPlay loads this table.
				playData.put("hidden", false);
			}
	}

	public boolean isEmpty()
	{
		return table.isEmpty();
	}
	
	public boolean isDirty()
	{
		return dirty;
	}
	
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		// Only setting the flag marks the play modified. Clearing it leaves the play untouched.
		if (dirty && currentPlay != null)
			currentPlay.setModified();
	}
	
}
