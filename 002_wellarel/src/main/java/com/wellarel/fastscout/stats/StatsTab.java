/*
 * Lays out one tab of stat blocks inside a scroll pane built on first request: a single block's
 * table is shown directly, while several are stacked, each under a title bar linking to the
 * others. Scroll steps follow the first table's row height, so a tab needs at least one block.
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

public class StatsTab {

	IStatsBlock[] stats;
	String title;
	
	public StatsTab(String title, IStatsBlock[] stats) {
		this.stats = stats;
		this.title = title;
	}
	
	LeftSidePanel panel;
	JScrollPane pane;
	
	public JScrollPane getPane() {
		if (pane == null) {
			JComponent body;
			if (stats.length == 1) {
				body = stats[0].getTable();
			}
			else {
				body = panel = new LeftSidePanel(0, 0, true);
				panel.setInsets(10);
				for (IStatsBlock stat: stats) {
					// Each header reads title ( link link ... ), with a link for every other block
					// in this tab.
					FlowPanel title = new FlowPanel(0, stat.getTitle(), 30, "(", 10);
					for (IStatsBlock other: stats) {
						if (other == stat)
							continue;
						final StatsTable otherTable = other.getTable();
						title.add(new LinkButton(new AbstractAction(other.getTitle()) {
								@Override
								public void actionPerformed(ActionEvent e) {
									Rectangle bounds = new Rectangle(otherTable.getBounds());
									// Grows the target rectangle upward by the title height; a
									// 200-pixel table with a 20-pixel title gives 230 with the
									// margin, cut to a 150-pixel viewport if that is smaller.
									bounds.add(bounds.getX(), bounds.getY()-title.getHeight());
									int height = (int)bounds.getHeight()+10;
									if (pane.getViewport().getHeight() < height)
										height = pane.getViewport().getHeight();
									bounds.setSize((int)bounds.getWidth(), height);
									panel.scrollRectToVisible(bounds);
								}
							})
						);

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
			pane.getVerticalScrollBar().setUnitIncrement(stats[0].getTable().rowHeight);
			pane.getVerticalScrollBar().setBlockIncrement(stats[0].getTable().rowHeight*5);
		}
		return pane;
	}


	public void setup(StatsClient params) {
		for (IStatsBlock stat: stats) {
			stat.getTable();
			stat.setup(params);
		}
	}


	public String getTitle() {
		return title;
	}

}
