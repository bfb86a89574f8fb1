/*
 * Bundles stat tabs of one sport under a title and builds their display lazily: one tab is shown
 * bordered on its own, several go into a tabbed pane, and the result is cached. Every block in
 * every tab is told its group at construction, and setup forwards the client's parameters to all
 * tabs before revalidating the pane.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class StatsGroup {
	
	StatsTab[] tabs;	// All tabs are expected to be sub-sets of a single sport

	Sport sport;
	String title;
	
	public StatsGroup(String title, Sport sport, StatsTab[] tabs) {
		this.title = title;
		this.sport = sport;
		this.tabs = tabs;
		for (StatsTab tab: tabs) {
			for (IStatsBlock block: tab.stats)
				block.setGroup(this);
		}
	}
	
	JComponent pane;

	JComponent getPane() {
		if (pane == null) {
			if (tabs.length == 1) {
				pane = tabs[0].getPane();
				// The single tab's own scroll pane receives this border, so it is changed in place
				// rather than wrapped.
				pane.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0, 10, 0, 10), 
						BorderFactory.createLineBorder(StatsTable.GROUPCOLOR, 3)));
			}
			else {
				JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
				tabPane.setBackground(Color.white);
				tabPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
				for (StatsTab tab: tabs)
					tabPane.add(tab.getTitle(), tab.getPane());
				pane = tabPane;
			}
		}
		return pane;
	}

	public Sport getSport() {
		return sport;
	}

	public ArrayList<IStatsBlock> listStatBlocks() {
		ArrayList<IStatsBlock> list = new ArrayList<>();
		for (StatsTab tab: tabs) {
			for (IStatsBlock block: tab.stats) {
				list.add(block);
			}
		}
		return list;
	}

	/**
	 * Returns the first block whose title matches, searching tabs in order, or null if none does.
	 */
	public IStatsBlock getStatsBlock(String title) {
		for (StatsTab tab: tabs) {
			for (IStatsBlock block: tab.stats) {
				if (block.getTitle().equals(title))
					return block;
			}
		}
		return null;
	}
	
	public void setup(StatsClient params) {
		for (StatsTab tab: tabs)
			tab.setup(params);
		getPane().revalidate();
	}

}
