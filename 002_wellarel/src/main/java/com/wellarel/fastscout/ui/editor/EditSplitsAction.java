/*
 * Rewrites the split criteria of every "$" stat in one table row or column in a single pass.
 * actionPerformed collects the cells' HTML and finds the first "$" stat to seed a StatsViewer in
 * criteria-only editing mode. The viewer calls back into the context's apply, which builds new
 * parameters for each stat from its stored parameters and the viewer's settings, stores them and
 * re-encodes the reference. Outside topic defaults it then recomputes the stat values before
 * writing the cells back. Reading and writing both skip a header row or column with the same
 * offset, so list positions map back to the same cells.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.CompetitionTableElement;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayerTableElement;
import com.wellarel.fastscout.stats.AbstractStatsClient;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.IStatsViewer;
import com.wellarel.fastscout.stats.IStatsViewerContext;
import com.wellarel.fastscout.stats.QueryRef;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.stats.StatScanner;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsViewer;
import com.wellarel.fastscout.stats.StoredStatParams;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicDefaultsDialog;
import com.wellarel.fastscout.topics.TopicNode;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.lang.mutable.MutableObject;

public class EditSplitsAction extends AbstractAction {

	/**
	 * The row or column index is in table coordinates, header included.
	 */
	private FSRichTextTable table;
	private boolean column;
	private int index;

	/**
	 * Creates a new Bulk Edit Splits Action.
	 * @param table the table owning the selected data
	 * @param column whether this is a column (otherwise row)
	 * @param index the index of the column (otherwise row) whose cells to edit
	 */
	public EditSplitsAction(FSRichTextTable table, boolean column, int index) {
		// This name is also the viewer's title through getTitle.
		super("Revise Splits for " + (column ? "Column" : "Row"));
		this.table = table;
		this.column = column;
		this.index = index;
	}

	/**
	 * Invokes the action of editing the stats in the selected cells.
	 */
	public void actionPerformed(ActionEvent e) {
		// The list's order is reused by applyEditedCells, so element i always goes back to the
		// cell it came from.
		final ArrayList<String> cells = getSelectedCells();
		// A MutableObject lets the anonymous visitor report its finding, since it cannot assign a
		// local variable.
		final MutableObject firstStat = new MutableObject();
		StatScanner scanner = new StatScanner(new StatScanner.StatVisitor() {
			public String processStat(String qname, String tag, String current) {
				if (qname.startsWith("$")) {
					firstStat.setValue(qname);
				}
				return null;
			}
			public String processExtern(String ref, String tag) { return null; }
			// Stops scanning within a cell once a "$" stat is found.
			public boolean isDone() { return firstStat.getValue() != null; }
			public String getProcessedTag() { return null; }
		});
		// Stops after the first cell that yields a stat, so the viewer is seeded from the earliest
		// such cell.
		for (String html : cells) {
			scanner.process(html);
			if (firstStat.getValue() != null) break;
		}
		// A row or column holding only stats without the "$" prefix ends here with the error
		// message.
		if (firstStat.getValue() == null) {
			JOptionPane.showMessageDialog(
					ApplicationFrame.getInstance(),
					"<html><body width=\"450\">The selected "
						+ (column ? "column" : "row")
						+ " does not contain any stats, or contains only Legacy stats.  Bulk stat editing is not possible.",
					"Can't Edit",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// This reference seeds the viewer through getEditingQueryRef, so the first stat's criteria
		// are what the user starts from.
		final QueryRef qref = new QueryRef((String)firstStat.getValue());
		// A non-null dialog means the table is edited inside topic defaults, where the context
		// answers with placeholders such as "CURRENT TEAM" instead of document values.
		final TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, table);
		final Document doc = MainApp.getCurrentDocument();
		// With neither a defaults dialog nor an open document there is nothing to resolve stats
		// against, so the action quietly does nothing.
		if (tdd == null && doc == null) return;

		StatsViewer viewer = new StatsViewer(Commons.getAppFrame(), new IStatsViewerContext() {
			public String getLeague() { return tdd != null ? MainApp.getInstance().getMyTeamManager().getLeague() : doc.getLeague();}
			public String getSeason() { return tdd != null ? "CURRENT SEASON" : doc.getStatSeason();}
			public String getTeam() { return tdd != null ? "CURRENT TEAM" : doc.getTeam(); }
			public String getPlayer() {
				if (tdd != null)
					return tdd.getElement() instanceof PersonnelElement ||
					   tdd.getElement() instanceof PlayerTableElement ? "CURRENT PLAYER" : null;
				else return DataAction.getCurrentPlayer();
			}
			public String getCompetition() { return null; }
			public String getTitle() { return (String)EditSplitsAction.this.getValue(Action.NAME); }
			public Sport getSport() { return MainApp.getInstance().getMyTeamManager().getSport(); }
			public boolean isDefaults() { return tdd != null; }
			public boolean isEditing() { return true; }
			public boolean isCompetitionView() {
				return tdd != null && (tdd.getElement() instanceof CompetitionTableElement ||
					GraphicsUtil.getComponentAncestor(PersonnelElement.RecentGamesPanel.class, table) != null);
			}
			public boolean isCriteriaOnly() { return true; }
			public QueryRef getEditingQueryRef() { return qref; }
			public boolean apply(IStatsViewer viewer) {
				StatScanner scanner = new StatScanner(new StatScanner.StatVisitor() {
					// Holds the rewritten tag between processStat and getProcessedTag; the scanner
					// reads it through getProcessedTag.
					private String tag;
					public String processStat(String qname, String tag, String current) {
						if (qname.startsWith("$")) {
							QueryRef ref = new QueryRef(qname);
							// The old parameters supply the mode, stat type and view that
							// EditedSplits keeps.
							StoredStatParams oldParams = getQueryManager().getParameters(ref.getParamId());
							StatsClient result = new EditedSplits(viewer, oldParams);
							StoredStatParams stored = getQueryManager().storeParameters(result);
							// The reference is pointed at the newly stored parameter record.
							ref.setParamId(stored.getGuid());
							// Only modes "T" and "O" are switched: a "Scout" scout gives "T", any
							// other scout "O"; other modes stay as they were.
							if (ref.getMode().equals("T") || ref.getMode().equals("O"))
								ref.setMode(viewer.getScout().equals("Scout") ? "T" : "O");
							// Every occurrence of the old name in the tag is replaced by the new
							// encoded reference.
							this.tag = tag.replace(qname, ref.getEncoded());
						}
						return current;
					}
					public String processExtern(String ref, String tag) { return null; }
					// Never done, so every stat in every cell is rewritten.
					public boolean isDone() { return false; }
					public String getProcessedTag() { return tag; }
				});
				for (int i=0; i<cells.size(); i++) {
					cells.set(i, scanner.process(cells.get(i)));
				}
				// Values are only recomputed for a document; defaults keep their placeholders.
				if (tdd == null) {
					// refresh stat values for the current document
					StatProcessor processor = StatProcessorFactory.createStatProcessor(doc);
					try {
						Node currentNode = ApplicationFrame.getTopicTree().getSelectedNode();
						// The cache is keyed on the selected topic's data, or the parent topic's
						// data when a child leaf is selected, otherwise null.
						processor.initQueryCache(currentNode instanceof TopicNode ? ((TopicNode)currentNode).getData() :
							(currentNode instanceof TopicChildLeaf ? ((TopicChildLeaf)currentNode).getParent().getData() : null));
						for (String html : cells)
							processor.cacheDataForHTML(html);
						// The order matters: initialise, register every cell, load once, then
						// update each cell; the finally block clears the cache even when loading
						// fails.
						processor.loadCachedData();
						String player = DataAction.getCurrentPlayer();
						// With no player selected, an empty string is passed in place of null.
						if (player == null) player = "";
						for (int i=0; i<cells.size(); i++)
							cells.set(i, processor.updateDataInHtml(cells.get(i), player));
					} finally {
						processor.clearQueryCache();
					}
				}

				applyEditedCells(cells);
				return true;
			}
			public QueryManager getQueryManager() {
				if (isDefaults())
					return MainApp.getProject().getQueryManager();
				else
					return doc.getFullDocument().getQueryManager();
			}
		});
		viewer.setVisible(true);
	}

	/**
	 * Collects the HTML of each cell in the selected column or row, skipping the header.
	 * @return the ordered list of HTML fragments of each cell
	 */
	private ArrayList<String> getSelectedCells() {
		ArrayList<String> result;

		if (column) {
			// With a column header, rows are read from 1; a 5-row table yields 4 cells taken from
			// rows 1 to 4.
			int adj = table.isColHeader() ? 1 : 0;
			result = new ArrayList<String>(table.getRowCount() - adj);
			for (int i=0; i<table.getRowCount()-adj; i++) {
				result.add(table.getText(i+adj, index));
			}
		} else {
			// With a row header, columns are read from 1, mirroring the column case.
			int adj = table.isRowHeader() ? 1 : 0;
			result = new ArrayList<String>(table.getColumnCount() - adj);
			for (int j=0; j<table.getColumnCount()-adj; j++) {
				result.add(table.getText(index, j+adj));
			}
		}
		return result;
	}

	/**
	 * Given a list of edited cells, writes them back into the table.
	 * @param cells the HTML fragments of each cell
	 */
	private void applyEditedCells(ArrayList<String> cells) {
		// This must use the same offsets as getSelectedCells, or edited HTML would land in the
		// wrong cells.
		if (column) {
			int adj = table.isColHeader() ? 1 : 0;
			for (int i=0; i<table.getRowCount()-adj; i++) {
				table.setText(i+adj, index, cells.get(i));
			}
		} else {
			int adj = table.isRowHeader() ? 1 : 0;
			for (int j=0; j<table.getColumnCount()-adj; j++) {
				table.setText(index, j+adj, cells.get(j));
			}
		}
		// Fires once after all cells are written, not once per cell.
		table.fireChangeEvent();
	}

	/**
	 * A special StatsClient implementation that is suited to editing cells inline.
	 */
	private class EditedSplits extends AbstractStatsClient {
		/**
		 * newParams is the viewer's current settings; oldParams is the stat's stored parameters.
		 */
		private StatsClient newParams;
		private StatsClient oldParams;
		public EditedSplits(StatsClient newParams, StatsClient oldParams) {
			this.newParams = newParams;
			this.oldParams = oldParams;
		}
		/**
		 * Query manager, mode, stat type and view come from the old parameters; scope, league,
		 * team, seasons, phase, splits, player and scout come from the new ones, and sorting and
		 * player group are dropped.
		 */
		public QueryManager getQueryManager() {
			return oldParams.getQueryManager();
		}

		public boolean canDeffer() { return false; }
		public String getMode() { return oldParams.getMode(); }
		public StatType getStatType() { return oldParams.getStatType(); }
		public Scope getScope() { return newParams.getScope(); }
		public String getView() { return oldParams.getView(); }
		public String getSortColumn() { return null;}
		public boolean isSortDescending() { return false; }
		public String getLeague() { return newParams.getLeague(); }
		public String getLeagueResolved() { return newParams.getLeagueResolved(); }
		public String getTeam() { return newParams.getTeam(); }
		public List<Integer> getPlayerGroup() { return null; }
		public String getSeason() { return newParams.getSeason(); }
		public String getPlayerSeason() { return newParams.getPlayerSeason(); }
		public String getPhase() { return newParams.getPhase(); }
		public boolean isTemplate() { return newParams.isTemplate(); }
		public Splits getSplits() { return newParams.getSplits(); }
		public String getPlayer() { return newParams.getPlayer(); }
		public String getScout() { return newParams.getScout(); }
		public boolean forcePlainHeaderText() { return false; }
		public void statClicked(IStatsBlock stats, MouseEvent e) {}
	}
}
