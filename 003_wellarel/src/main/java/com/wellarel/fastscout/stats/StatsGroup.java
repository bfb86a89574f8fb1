/*
 * Groups one or more StatsTab instances under a title and a sport, and builds their Swing view
 * once, on demand. The constructor gives every StatsBlock in every tab a back-reference to this
 * group. getPane either wraps a single tab in a bordered pane or puts several tabs into a
 * JTabbedPane, and caches the result. setup passes a StatsClient to every tab, then revalidates
 * that cached pane.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class StatsGroup
{
	StatsTab[] tabs;
	Sport sport;
	String title;
	JComponent pane;

	StatsGroup(String title, Sport sport, StatsTab[] tabs)
	{
		this.title = title;
		this.sport = sport;
		this.tabs = tabs;
		for (StatsTab st : tabs)
			for (StatsBlock sb : st.stats)
				sb.setGroup(this);
	}

	/**
	 * Built lazily and cached in pane, so later calls return the same component and do not rebuild
	 * it.
	 */
	JComponent getPane()
	{
		if (pane == null)
		{
			if (tabs.length == 1)
			{
				pane = tabs[0].getPane();
				pane.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(0, 10, 0, 10),
							BorderFactory.createLineBorder(StatsTable.GROUPCOLOR, 3)));
			}
			else
			{
				JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
				tabPane.setBackground(Color.white);
                tabPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
				for (StatsTab st : tabs)
					tabPane.add(st.getTitle(), st.getPane());
                
				pane = tabPane;
			}
		}
		return pane;
	}

	public Sport getSport()
	{
		return sport;
	}

	public ArrayList<StatsBlock> listStatBlocks()
	{
		ArrayList<StatsBlock> list = new ArrayList<StatsBlock>();
		for (StatsTab st : tabs)
			for (StatsBlock sb : st.stats)
				list.add(sb);
		return list;
	}

	/**
	 * Linear search by exact title across all tabs, in tab order; returns the first match, or null
	 * when no block has that title.
	 */
	public StatsBlock getStatsBlock(String title)
	{
		for (StatsTab st : tabs)
			for (StatsBlock sb : st.stats)
				if (sb.getTitle().equals(title))
					return sb;
		return null;
	}

	public void setup(StatsClient params)
	{
		for (StatsTab sb : tabs)
			sb.setup(params);

		// getPane() builds the pane if it does not exist yet, so setup can run before the group is
		// shown.
		getPane().revalidate();
	}
}
