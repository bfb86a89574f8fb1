/*
 * Context action on an FSRichTextTable that lets the user revise the split criteria of every stat
 * in one row or column at once. It collects the cells' HTML and finds the first "$"-prefixed stat
 * to seed a StatsViewer in criteria-only editing mode. The viewer's context comes from an
 * enclosing TopicDefaultsDialog if there is one, otherwise from the current document. When the
 * viewer applies, each "$" stat in every cell is re-encoded with newly stored parameters that
 * merge the viewer's choices with the stat's old ones. Stat data is refreshed in document mode,
 * and the cells are written back to the table, which then fires a change event.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.CompetitionTableElement;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.elements.PlayerTableElement;
import com.wellarel.fastscout.stats.AbstractStatsClient;
import com.wellarel.fastscout.stats.IStatsViewer;
import com.wellarel.fastscout.stats.IStatsViewerContext;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.QueryRef;
import com.wellarel.fastscout.stats.StatScanner;
import com.wellarel.fastscout.stats.StatsBlock;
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

@SuppressWarnings("serial")
public class EditSplitsAction extends AbstractAction {

    /**
     * index is a row number when column is false and a column number when it is true; the
     * resulting name is also returned to the viewer as its title.
     */
    public EditSplitsAction(FSRichTextTable table, boolean column, int index) {
        super("Revise Splits for " + (column ? "Column" : "Row")); //$NON-NLS-1$ //$NON-NLS-2$
        this.table = table;
        this.column = column;
        this.index = index;
    }

    public void actionPerformed(ActionEvent e) {
        // The list is final because both anonymous visitors read it, and apply rewrites its
        // entries in place.
        final ArrayList<String> cells = getSelectedCells();

        // A mutable holder lets the anonymous visitor report the stat it found, since it cannot
        // assign to a local variable.
        final MutableObject firstStat = new MutableObject();

        StatScanner scanner = new StatScanner(new StatScanner.StatVisitor() {
            public String processStat(String qname, String tag, String current) {
                // Only "$"-prefixed names are recorded; any other name leaves the holder empty, so
                // cells holding only such stats count as having none.
                if (qname.startsWith("$")) { //$NON-NLS-1$
                    firstStat.setValue(qname);
                }
                return null;
            }

            public String processExtern(String ref, String tag) {
                return null;
            }

            // Reporting done once a stat is found lets the scanner stop within the current cell.
            public boolean isDone() {
                return firstStat.getValue() != null;
            }

            public String getProcessedTag() {
                return null;
            }
        });

        // Stops at the first cell that yields a "$" stat, so that stat's QueryRef seeds the viewer
        // for the whole row or column.
        for (String cell : cells) {
            scanner.process(cell);
            if (firstStat.getValue() != null)
                break;
        }

        if (firstStat.getValue() == null) { // no stats in any of the cells
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "<html><body width=\"450\">The selected " + (column ? "column" : "row") + //$NON-NLS-1$ //$NON-NLS-2$
                            " does not contain any stats, or contains only Legacy stats." + //$NON-NLS-1$
                            "  Bulk stat editing is not possible.", //$NON-NLS-1$
                    "Can't Edit", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Passed to the viewer through getEditingQueryRef as the query being edited.
        final QueryRef qref = new QueryRef((String)firstStat.getValue());

        final TopicDefaultsDialog tdd = GraphicsUtil.getComponentAncestor(TopicDefaultsDialog.class, table);
        final Document doc = ApplicationFrame.currentDocument();

        // Without a defaults dialog or an open document there is no context to build the viewer
        // from, so the action ends silently.
        if (tdd == null && doc == null)
            return;

        StatsViewer viewer = new StatsViewer(Commons.getAppFrame(), new IStatsViewerContext() {

            // In defaults mode the context reports the global league and the placeholder strings
            // "CURRENT SEASON" and "CURRENT TEAM" instead of values taken from a document.
            public String getLeague() {
                return tdd != null ? Data.getLeague() : doc.getLeague();
            }

            public String getSeason() {
                return tdd != null ? "CURRENT SEASON" : doc.getSeason();
            }

            public String getTeam() {
                return tdd != null ? "CURRENT TEAM" : doc.getTeam();
            }

            // The "CURRENT PLAYER" placeholder is used only for personnel and player table
            // elements; in document mode the player comes from the topic tree selection, which may
            // be null.
            public String getPlayer() {
                if (tdd != null) {
                    return tdd.getElement() instanceof PersonnelElement || tdd.getElement() instanceof PlayerTableElement ? "CURRENT PLAYER" : null;
                } else {
                    return DataAction.getCurrentPlayer();
                }
            }

            public String getCompetition() {
                return null;
            }

            public String getTitle() {
                return (String) EditSplitsAction.this.getValue(Action.NAME);
            }

            public Sport getSport() {
                return Data.getSport();
            }

            public boolean isDefaults() {
                return tdd != null;
            }

            public boolean isEditing() {
                return true;
            }

            // Uses the same rule as DataAction.openStatsWindow: competition tables, or a table
            // nested in a RecentGamesPanel.
            public boolean isCompetitionView() {
                return tdd != null && (tdd.getElement() instanceof CompetitionTableElement ||
                        GraphicsUtil.getComponentAncestor(PersonnelElement.RecentGamesPanel.class, table) != null);
            }

            public boolean isCriteriaOnly() {
                return true;
            }

            public QueryRef getEditingQueryRef() {
                return qref;
            }

			// For each "$" stat, the old parameters are loaded by the ref's param id and merged
			// with the viewer's through EditedSplits. The merge is stored under a new guid that
			// the ref then points to. The stat name inside the tag is replaced by the re-encoded
			// ref, and getProcessedTag hands that rewritten tag back to the scanner.
			public boolean apply(final IStatsViewer viewer) {

                StatScanner scanner = new StatScanner(new StatScanner.StatVisitor() {
                    private String tag;

                    public String processStat(String qname, String tag, String spec) {
                        if (qname.startsWith("$")) {
                            QueryRef ref = new QueryRef(qname);
                            StoredStatParams oldParams = StoredStatParams.load(ref.getParamId());
                            StatsClient result = new EditedSplits(viewer, oldParams);
                            StoredStatParams stored = StoredStatParams.store(result);
                            ref.setParamId(stored.getGuid());
                            // Only modes "T" and "O" are switched, to "T" when the viewer's scout
                            // is "Scout" and to "O" otherwise; any other mode is kept.
                            if (ref.getMode().equals("T") || ref.getMode().equals("O")) {
                                ref.setMode(viewer.getScout().equals("Scout") ? "T" : "O");
                            }
                            this.tag = tag.replace(qname, ref.getEncoded());
                        }
                        return spec;
                    }

                    public String processExtern(String ref, String tag) {
                        return null;
                    }

                    // Never reports done, so every stat in every cell is rewritten, not just the
                    // first.
                    public boolean isDone() {
                        return false;
                    }

                    public String getProcessedTag() {
                        return tag;
                    }
                });

                for (int i = 0; i < cells.size(); i++) {
                    cells.set(i, scanner.process(cells.get(i)));
                }

                // Only document mode refreshes the data shown in the cells; defaults mode keeps
                // the rewritten tags as they are.
                if (tdd == null) {
                    try {
                        // refresh the stat data shown in the edited cells
                        Node currentNode = ApplicationFrame.getTopicTree().getSelectedNode();
                        // The cache is initialised with the selected topic's data, or with the
                        // parent's data when a child leaf is selected. Each cell's queries are
                        // then cached and loaded in one pass before every cell's HTML is updated,
                        // with an empty player name when none is selected.
                        Query.initQueryCache(
                                currentNode instanceof TopicNode ? ((TopicNode) currentNode).getData() :
                                currentNode instanceof TopicChildLeaf ? ((TopicChildLeaf) currentNode).getParent().getData() : null );
                        for (String html : cells)
                            Query.cacheDataForHTML(html, doc.getStatsClient());
                        Query.loadCachedData(doc.getStatsClient());
                        String player = DataAction.getCurrentPlayer();
                        if (player == null)
                            player = ""; //$NON-NLS-1$
                        for (int i = 0; i < cells.size(); i++) {
                            cells.set(i, Query.updateDataInHtml(cells.get(i), player, doc.getStatsClient()));
                        }
                    } finally {
                        // Clearing in finally drops the cache even if loading or updating throws.
                        Query.clearQueryCache();
                    }
                }

                // Writes the rewritten cells back and reports success to the viewer.
                EditSplitsAction.this.applyEditedCells(cells);
                return true;
            }
        });

        viewer.setVisible(true);
    }

	/**
	 * When the relevant header flag is true, the first row or column is skipped. For example, a
	 * column in a five-row table with a column header yields the text of rows 1 to 4, four cells
	 * in all.
	 */
	private ArrayList<String> getSelectedCells() {
        ArrayList<String> result;
        if (column) {
            int headerAdj = table.isColHeader() ? 1 : 0;
            result = new ArrayList<>(table.getRowCount() - headerAdj);
            for (int i = 0; i < table.getRowCount() - headerAdj; i++) {
                result.add(table.getText(i + headerAdj, index));
            }
        } else {
            int headerAdj = table.isRowHeader() ? 1 : 0;
            result = new ArrayList<>(table.getColumnCount() - headerAdj);
            for (int i = 0; i < table.getColumnCount() - headerAdj; i++) {
                result.add(table.getText(index, i + headerAdj));
            }
        }
        return result;
    }

    /**
     * Uses the same header offset as getSelectedCells, so cells.get(i) returns to the cell it was
     * read from; the list must have as many entries as getSelectedCells produced.
     */
    private void applyEditedCells(ArrayList<String> cells) {
        if (column) {
            int headerAdj = table.isColHeader() ? 1 : 0;
            for (int i = 0; i < table.getRowCount() - headerAdj; i++) {
                table.setText(i + headerAdj, index, cells.get(i));
            }
        } else {
            int headerAdj = table.isRowHeader() ? 1 : 0;
            for (int i = 0; i < table.getColumnCount() - headerAdj; i++) {
                table.setText(index, i + headerAdj, cells.get(i));
            }
        }
        table.fireChangeEvent();
    }

    /**
     * Merged parameters for one stat: mode, stat type and view come from the stat's old
     * parameters, so it keeps what it shows. Scope, league, team, season, phase, template flag,
     * splits, player and scout come from the viewer. Sorting and player group are cleared.
     */
    private class EditedSplits extends AbstractStatsClient {
        private StatsClient newParams, oldParams;

        public EditedSplits(StatsClient newParams, StatsClient oldParams) {
            this.newParams = newParams;
            this.oldParams = oldParams;
        }

        public boolean canDeffer() {
            return false;
        }

        public String getMode() {
            return oldParams.getMode();
        }

        public StatsClient.StatType getStatType() {
            return oldParams.getStatType();
        }

        public StatsClient.Scope getScope() {
            return newParams.getScope();
        }

        public String getView() {
            return oldParams.getView();
        }

        public String getSortColumn() {
            return null;
        }

        public boolean isSortDescending() {
            return false;
        }

        public String getLeague() {
            return newParams.getLeague();
        }

        public String getLeagueResolved() {
            return newParams.getLeagueResolved();
        }

        public String getTeam() {
            return newParams.getTeam();
        }

        public List<Integer> getPlayerGroup() {
            return null;
        }

        public String getSeason() {
            return newParams.getSeason();
        }

        public String getPhase() {
            return newParams.getPhase();
        }

        public boolean isTemplate() {
            return newParams.isTemplate();
        }

        public StatsClient.Splits getSplits() {
            return newParams.getSplits();
        }

        public String getPlayer() {
            return  newParams.getPlayer();
        }

        public String getScout() {
            return  newParams.getScout();
        }

        @Override
        public boolean forcePlainHeaderText() {
            return false;
        }

        /**
         * Clicks are ignored because this client only serves as parameters to store.
         */
        public void statClicked(StatsBlock stats, MouseEvent e) {
        }
    }

    /**
     * The table whose row or column is edited, whether index names a column, and that row or
     * column number.
     */
    private FSRichTextTable table;
    private boolean column;
    private int index;
}
