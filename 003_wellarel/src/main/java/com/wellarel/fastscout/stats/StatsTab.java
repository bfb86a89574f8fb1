/*
 * Lays out the StatsBlock tables of one tab inside a scroll pane that is built lazily. A single
 * block's table is used directly. Several blocks are stacked in a LeftSidePanel, each under a
 * heading whose link buttons scroll to the other blocks' tables. setup reaches every table before
 * passing the StatsClient on to its block.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class StatsTab
{
	LeftSidePanel panel;
	JScrollPane pane;

	StatsBlock[] stats;
	String title;

	StatsTab(String title, StatsBlock[] stats)
	{
		this.stats = stats;
		this.title = title;
	}

	public JScrollPane getPane()
	{
		if (pane == null)
		{
			JComponent body;

			if (stats.length == 1)
				body = stats[0].getTable();
			else
			{
				body = panel = new LeftSidePanel(0, 0, true);
				panel.setInsets(10);

				for (final StatsBlock stat : stats)
				{
					// Heading for this block; the loop below adds a link to every other block, so
					// with n blocks each heading holds n-1 links.
					FlowPanel title = new FlowPanel(0, stat.getTitle(), 30, "(", 10);
					for (final StatsBlock st : stats)
						if (st != stat)
						{
							final StatsTable otherTable = st.getTable();
							title.add(new LinkButton(new AbstractAction(st.getTitle())
							{
								public void actionPerformed(ActionEvent evt)
								{
									// Extends the target's bounds upward by the height of the
									// heading that holds this link, so a heading scrolls into view
									// too, then adds 10 px of padding. The height is capped at the
									// viewport height so the rectangle fits in view.
									Rectangle bounds = new Rectangle(otherTable.getBounds());
									bounds.add(bounds.getX(), bounds.getY() - title.getHeight());
									int height = (int) bounds.getHeight() + 10;
									if (pane.getViewport().getHeight() < height) height = pane.getViewport().getHeight();
									bounds.setSize((int) bounds.getWidth(), height);
									panel.scrollRectToVisible(bounds);
								}
							}));
							title.add(10);
						}
					title.add(")");

					panel.add(title);
					panel.add(stat.getTable());
					panel.add(10);
				}
			}

			pane = new JScrollPane(body);
			pane.setBackground(Color.white);
			pane.getViewport().setBackground(Color.white);
			// Scroll steps come from the first table's row height: one row per unit step, five
			// rows per block step.
			pane.getVerticalScrollBar().setUnitIncrement(stats[0].getTable().rowHeight);
			pane.getVerticalScrollBar().setBlockIncrement(stats[0].getTable().rowHeight * 5);
        }
		return pane;
	}
	
	public void setup(StatsClient params)
	{
		for (StatsBlock st : stats)
		{
			// The getTable() call runs before setup, and its result is unused, so any table
			// creation it performs comes first.
			st.getTable();
			st.setup(params);
		}
	}
	
	public String getTitle()
	{
		return title;
	}
}
