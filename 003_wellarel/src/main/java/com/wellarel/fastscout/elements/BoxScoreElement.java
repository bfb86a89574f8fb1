/*
 * Provides a box-score element for scouting documents. It shows an editor for stat type, season,
 * game type, an optional stats view, sort order and splits, and displays a live preview table.
 * initEditor restores those selections from the element's DataTree and either rebuilds the preview
 * from a stored table (loadPreview) or regenerates it through currentStats.setup(this). In the
 * setup path, the element acts as the StatsClient, and its getters report the current selections.
 * configListener reacts to every control change by rebuilding the preview and marking the element
 * dirty. storeEditor saves the selections and, when the preview changed, flattens it into the
 * "table", "rowCount" and related keys that printing and loadPreview read back.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Table;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.TopLayout;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.QueryBuilder;
import com.wellarel.fastscout.stats.SplitsPanel;
import com.wellarel.fastscout.stats.StatColumns;
import com.wellarel.fastscout.stats.StatColumns.Column;
import com.wellarel.fastscout.stats.StatDefinitions;
import com.wellarel.fastscout.stats.StatsBlock;
import com.wellarel.fastscout.stats.StatsBlock.BoxScoreStats;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.StatsTable;
import com.wellarel.fastscout.stats.StatsTable.Cell;
import com.wellarel.fastscout.stats.StatsTable.Row;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds the Swing controls and the preview table for one topic, and answers the StatsClient
 * queries from whatever the controls currently show.
 */
public class BoxScoreElement extends Element implements StatsClient {

   /**
    * These are the DataTree keys that hold the editor selections; the season selection is stored
    * under the literal key "season" instead. PLAYER_COLUMN is the sort choice used when nothing
    * else is selected or stored.
    */
   public static final String STATS = "stats";
   public static final String PHASE = "phase";
   public static final String VIEW = "view";
   public static final String SORT = "sort";
   public static final String SORT_ORDER = "sortOrder";
   public static final String PLAYER_COLUMN = "Player";

   static final int LINE_SPACING = 3;
   static final int INSET_SPACING = 5;

   /**
    * This flag is true when the element edits defaults rather than a real topic. In that mode the
    * preview stays hidden, buildBoxScore does nothing, and league, team and season report
    * placeholders.
    */
   boolean isDefaults = false;
   DataTree currentData;

   ArrayList<StatsBlock> allStats = StatDefinitions.getBoxScoreStats().listStatBlocks();
   StatsBlock currentStats;

   /**
    * previewDirty is set by updatePreview and tells storeEditor that the stored table must be
    * regenerated. isLoading silences configListener while initEditor sets controls
    * programmatically.
    */
   boolean previewDirty = false;
   boolean isLoading = false;

   JComboBox statChoice = new JComboBox(new String[]{"Total", "Average"});
   /**
    * This single entry is only a placeholder until initEditor loads the league's seasons.
    */
   JComboBox seasonChoice = new JComboBox(new String[]{" - - "});
   JComboBox phaseChoice = new JComboBox(new String[]{"All", "Pre-Season", "Regular Season", "Post Season"});
   /**
    * The view selector exists only when more than one stats block is defined. Otherwise it is
    * null, and every use of it checks for null first.
    */
   JComboBox tableChoice = allStats.size() > 1 ? new JComboBox(allStats.toArray()) : null;
   JComboBox sortChoice = new JComboBox();
   JCheckBox sortDescending = new JCheckBox("Descending");
   SplitsPanel splits = new SplitsPanel(true);

   /**
    * The editor panel is built lazily by getEditorPanel. initEditor hides it for unlicensed users,
    * so getEditorPanel is expected to have run before initEditor.
    */
   JInsetPanel editorPanel = null;
   JInsetPanel previewPanel = new LeftSidePanel(0, 0, true);
   JScrollPane previewPane = new JScrollPane(previewPanel);
   StatsTable previewTable = null;

   /**
    * Columns of the basketball box score.
    */
   private static Object[] basketballBoxScoreColumns = new Object[]{
      new StatColumns.Column("##", "Jersey", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Number)=1, CONVERT( MAX(PlayerSeason.Number), NVARCHAR), 'Mult')", 40) {
         // The displayed value is either the single jersey number or 'Mult'. Sorting therefore
         // uses MAX(PlayerSeason.Number) followed by f, instead of the text expression.
         @Override
         public String getSort(StatType type, QueryBuilder q, String f) {
            return "MAX(PlayerSeason.Number) " + f;
         }
      },
      new StatColumns.Column("##", "Jersey", "''"),
      "Player",
      new StatColumns.Column("", "Position", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Position)=1, MAX(PlayerSeason.Position), 'Mlt')", 25),
      new StatColumns.Column("", "Position", "''"),
      "FGMA", "TPMA", "FTMA",
      "OFF", "DEF", "TOT",
      "PF", "PTS", "AST", "TO", "BLK", "STL", "MIN",
   };

   /**
    * This bold header row lays out its group labels as follows: blank over three columns, then
    * TOT-FG, 3-PT, one blank, Rebounds spanning three, and blank over the last seven.
    */
   private static StatsTable.Row basketballGroupHeaders = new StatsTable.Row(
      StatsTable.bold,
      StatsTable.COLUMNCOLOR,
      Color.black,
      new StatsTable.Cell("", 3),
      new StatsTable.Cell("TOT-FG", 1),
      new StatsTable.Cell("3-PT", 1),
      new StatsTable.Cell("", 1),
      new StatsTable.Cell("Rebounds", 3),
      new StatsTable.Cell("", 7)
   );

   /**
    * This subset of the first box-score block is built only when the sport is basketball. It is
    * used as the stats block when there is no view selector.
    */
   private
   StatsBlock basketballStats = Data.getSport() == Sport.BASKETBALL ?
      StatsBlock.BoxScoreStats.getStatsSubset(
         StatDefinitions.getBoxScoreStats().listStatBlocks().get(0), basketballBoxScoreColumns, basketballGroupHeaders
      ) : null;

   public BoxScoreElement(DataTree topic) {
      super(topic);
   }

   public JPanel getConfigurationPanel() {
      return null;
   }

   /**
    * The panel and its listeners are created only once, so repeated calls return the same panel
    * without adding duplicate listeners. Each call resets isDefaults to false, which is why
    * getDefaultsPanel must set the flag after calling this method.
    */
   public JPanel getEditorPanel() {

      if (editorPanel == null) {
         JInsetPanel optionsPanel = new JInsetPanel(new MatrixLayout(6, 2, LINE_SPACING, LINE_SPACING));
         optionsPanel.setInsets(INSET_SPACING);

         optionsPanel.add(new JLabel("Stat Type:"));
         optionsPanel.add(statChoice);

         optionsPanel.add(new JLabel("Season:"));
         optionsPanel.add(seasonChoice);

         optionsPanel.add(new JLabel("Game Type:"));
         optionsPanel.add(phaseChoice);

         if (tableChoice != null) {
            optionsPanel.add(new JLabel("Stats View:"));
            optionsPanel.add(tableChoice);
            tableChoice.addItemListener(configListener);
         }

         optionsPanel.add(new LeftSidePanel(0, new Object[]{new JSpacer(4, 4), new JLabel("Sort By:")}));
         optionsPanel.add(new LeftSidePanel(0, 0, true, new Object[]{sortChoice, sortDescending}));

         JTitledPanel generalPanel = new JTitledPanel("General", new TopLayout());
         generalPanel.add(optionsPanel);

         editorPanel = new BorderPanel(5, 5);

         editorPanel.add(
            new TopPanel(true, new Object[]{generalPanel, 5, splits}),
            BorderLayout.NORTH
         );

         editorPanel.add(previewPane, BorderLayout.CENTER);

         previewPanel.setBackground(Color.white);
         // Splits controls are shown only at the BASIC product level or above.
         splits.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
         editorPanel.setInsets(5);
         editorPanel.setBorder(BorderFactory.createEtchedBorder());
         editorPanel.setOpaque(true);
         editorPanel.setBackground(Color.white);

         statChoice.addItemListener(configListener);
         seasonChoice.addItemListener(configListener);
         phaseChoice.addItemListener(configListener);
         sortChoice.addItemListener(configListener);
         sortDescending.addItemListener(configListener);
         splits.addItemListener(configListener);
      }
      isDefaults = false;
      return editorPanel;
   }

   /**
    * The order matters: getEditorPanel clears isDefaults, so the flag is set afterwards.
    * updatePreview then hides the preview through initPreview.
    */
   public JPanel getDefaultsPanel() {

      JPanel editor = getEditorPanel();
      isDefaults = true;
      updatePreview();

      return editor;
   }

   /**
    * Replaces the preview table with a fresh one from currentStats. It returns true only when a
    * table can be filled: it returns false when there is no stats block, and in defaults mode the
    * table is added but hidden.
    */
   private boolean initPreview() {
      if (currentStats == null) {
         return false;
      }
      if (previewTable != null) {
         previewPanel.remove(previewTable);
      }
      previewTable = currentStats.getTable();
      previewPanel.add(previewTable);

      // The defaults panel shows no preview
      if (this.isDefaults) {
         this.previewPane.setVisible(false);
         previewTable.setVisible(false);
         return false;
      }
      return true;
   }

   /**
    * Fills the table through currentStats.setup(this) and then shrinks each column width to 90
    * percent, rounded. For example, 40 becomes 36 and 25 becomes 23. buildBoxScore later stores
    * these scaled widths. previewDirty is set even when no table could be filled.
    */
   private void updatePreview() {
      if (initPreview()) {
         currentStats.setup(this);
         // Shrink the preview columns to fit the editor
         for (int i = 0; i < previewTable.columns.length; i++) {
            previewTable.columns[i] = (int) Math.round(previewTable.columns[i] * 0.90);
         }
      }
      previewDirty = true;
      previewPane.revalidate();
      previewPane.repaint();
   }

   /**
    * Rebuilds the preview from a stored table instead of querying. Row 0 is the header, the last
    * two rows are the team and opponent totals, and the rows between are players. For example,
    * with 5 rows, rows 1 and 2 are players, the loop stops at r=3 (team) and row 4 is the
    * opponent. The method returns false, so the caller queries instead, when no table is stored or
    * it has fewer than 3 rows. It returns true when initPreview declines.
    */
   private boolean loadPreview(DataTree data) {
      if (initPreview()) {
         String[] tableData = data.getStringArray("table");
         if (tableData == null) {
            return false;
         }
         ArrayList2D<String> tbl = new ArrayList2D<String>(tableData);
         if (tbl.getRowCount() < 3) {
            return false;
         }

         int r = 0;
         previewTable.columnHeader = new Row(StatsTable.bold, StatsTable.COLUMNCOLOR, Color.black);
         copyTableRowToPreview(tbl.getRow(r), previewTable.columnHeader, null);

         boolean shaded = false;
         // shaded flips before each use, so the first player row gets ODDCOLOR and colors then
         // alternate.
         for (r = 1; r < tbl.getRowCount() - 2; r++) {
            Row row = new Row(StatsTable.plain,
               ((shaded = !shaded) ? StatsTable.ODDCOLOR : StatsTable.EVENCOLOR),
               Color.black, StatsTable.ODDCOLOR);
            copyTableRowToPreview(tbl.getRow(r), row, currentStats.getPlayerColumns().getColumns());
            previewTable.players.add(row);
         }

         previewTable.teamRow = new Row(StatsTable.bold, StatsTable.COLUMNCOLOR, Color.black);
         copyTableRowToPreview(tbl.getRow(r++), previewTable.teamRow, currentStats.getTeamColumns().getColumns());

         previewTable.opponentRow = new Row(StatsTable.bold, StatsTable.OPONENTCOLOR, Color.black);
         copyTableRowToPreview(tbl.getRow(r), previewTable.opponentRow, currentStats.getTeamColumns().getColumns());

         // Stored widths are used as they are and are not scaled again, because buildBoxScore
         // saved them after updatePreview had already scaled them.
         previewTable.columns = data.getIntegerArray("colWidths");
      }
      return true;
   }

   /**
    * Any control change rebuilds currentStats from the view selector. It then rebuilds the sort
    * choices for that block's columns, refreshes the splits and preview, and marks the element
    * dirty. Events fired while initEditor is loading are ignored.
    */
   ItemListener configListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         if (isLoading) {
            return;
         }
         if (tableChoice != null) {
            currentStats = new BoxScoreStats((StatsBlock) tableChoice.getSelectedItem());
            updateSortColumns();
         }
         splits.updateControls(BoxScoreElement.this);
         updatePreview();
         setDirty(true);
      }
   };

   public void initConfiguration(DataTree config) {
   }

   public void storeConfiguration(DataTree config) {
   }

   /**
    * Defaults editing has no document, so initEditor runs with a null document and with isDefaults
    * already true, which affects how getLeagueResolved picks the league.
    */
   public void initDefaults(DataTree data) {
      isDefaults = true;
      initEditor(null, data);
   }

   /**
    * currentData must be assigned before the season query, because getLeagueResolved reads its
    * parent. The try/finally ensures isLoading is cleared even if restoring throws. The final
    * setDirty(false) keeps the restored state from counting as a user edit.
    */
   public void initEditor(final Document document, final DataTree data) {
      super.initEditor(document, data);
      currentData = data;

      if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
         editorPanel.setVisible(false);
         return;
      }

      isLoading = true;
      try {
         // update seasons dropdown
         List<String> seasons = StatsManager.queryList("select Name from Season where leagueid=(select id from League where nick=?) order by Name desc", getLeagueResolved());

         // After this, index 0 is "CURRENT SEASON", index 1 is " - - ", and the queried season
         // names follow in descending order.
         seasons.add(0, "CURRENT SEASON");
         seasons.add(1, " - - ");

         seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));

         // restore previous stored state ...
         statChoice.setSelectedItem(data.getString(STATS, "Total"));

         // If no season is stored, default to CURRENT SEASON
         String season = data.getString("season", null);
         if (season != null) {
            seasonChoice.setSelectedItem(season);
         } else {
            seasonChoice.setSelectedIndex(0);
         }

         phaseChoice.setSelectedItem(data.getString(PHASE, "All"));

         // A stored view is matched by its title. If no title matches, the selector keeps its
         // previous selection.
         if (tableChoice != null) {
            String view = data.getString(VIEW, null);
            if (view != null) {
               for (StatsBlock stats : allStats) {
                  if (stats.getTitle().equals(view)) {
                     tableChoice.setSelectedItem(stats);
                     break;
                  }
               }
            } else {
               tableChoice.setSelectedIndex(0);
            }
         }

         splits.restoreState(data, this);

         // Each block is wrapped in a new BoxScoreStats, so the shared definitions are not used
         // directly as the element's current block.
         if (tableChoice == null) {
            if (Data.getSport() == Sport.BASKETBALL) {
               this.currentStats = new BoxScoreStats(basketballStats);
            } else {
               currentStats = new BoxScoreStats(allStats.get(0));
            }
         } else {
            currentStats = new BoxScoreStats((StatsBlock) tableChoice.getSelectedItem());
         }
         // The sort choices must be rebuilt from the new block before the stored sort is restored,
         // because the stored name is looked up in that rebuilt model.
         updateSortColumns();

         sortChoice.setSelectedItem(data.getString(SORT, PLAYER_COLUMN));
         sortDescending.setSelected(data.getBoolean(SORT_ORDER, false));

         // loadPreview leaves previewDirty false, so a stored table is kept as it is. Only the
         // fallback updatePreview marks it for regeneration.
         previewDirty = false;
         splits.updateControls(BoxScoreElement.this);

         if (!loadPreview(data)) {
            updatePreview();
         }
      } finally {
         isLoading = false;
      }

      setDirty(false);
   }

   /**
    * Nothing is written unless the element is dirty. The table itself is rebuilt only when the
    * preview changed, otherwise the previously stored table remains. The season is stored as
    * displayed, so "CURRENT SEASON" stays symbolic and getSeason resolves it later.
    */
   public void storeEditor(DataTree data) {
      if (!isDirty()) {
         return;
      }

      data.put(STATS, statChoice.getSelectedItem().toString());
      data.put("season", seasonChoice.getSelectedItem().toString());
      data.put(PHASE, phaseChoice.getSelectedItem().toString());
      if (tableChoice != null) {
         data.put(VIEW, tableChoice.getSelectedItem().toString());
      }
      data.put(SORT, sortChoice.getSelectedItem().toString());
      data.put(SORT_ORDER, sortDescending.isSelected());
      splits.saveState(data);

      if (previewDirty) {
         buildBoxScore(data);
      }
   }


   /**
    * A stored table counts as empty unless it has at least one player row in addition to the
    * header, team and opponent rows. For example, rowCount 3 is empty and rowCount 4 is not.
    */
   public boolean isEmpty(DataTree data, DataTree defaults) {
      if (data == null) {
         return true;
      }
      String[] table = data.getStringArray("table");
      if (table == null) {
         return true;
      }
      int rows = data.getInteger("rowCount", 0);
      return rows < 4;
   }

   /**
    * The element prints as a table primitive, looked up in the template by id.
    */
   public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
      return template.getTableElementById(id);
   }

   public Class<? extends Primitive> getPrimitiveClass() {
      return Table.class;
   }

   public String getPrintTopicType() {
      return "table";
   }

   /**
    * This element contributes no editor panes, so it returns an empty list.
    */
   public List<JEditorPane> getEditorPanes() {
      List<JEditorPane> panes = new ArrayList<>();
      return panes;
   }

   protected void preprocessDefaults(DataTree defaults) {
   }

   /**
    * Runs on the UI thread and reinitialises the editor from data. It then regenerates the table
    * into that same data, whether or not the element is dirty.
    */
   public void updateDataItems(final DataTree data, Document doc) {
      UIUtils.performUITask(new Runnable() {
         public void run() {
            initEditor(getDocument(), data);
            buildBoxScore(data);
         }
      });
   }

   /**
    * Header rows pass null columns. Other rows index columns in parallel with the cells, so
    * columns needs at least as many entries as rowData. Null cells become empty text.
    */
   private void copyTableRowToPreview(ArrayList<String> rowData, Row row, Column[] columns) {
      for (int i = 0; i < rowData.size(); i++) {
         String val = rowData.get(i);
         if (val == null) {
            val = "";
         } else {
            // Strips tags such as the <b> wrapping that buildBoxScore adds to totals, then undoes
            // its &lt;/&gt; escaping, so loading reverses copyRowToTable.
            val = val.replaceAll("<[^>]+>", "");
            val = val.replace("&lt;", "<").replace("&gt;", ">");
         }
         row.add(new Cell(val, columns == null ? null : columns[i], row));
      }
   }

   /**
    * Escapes angle brackets first and then applies the wrapper format. For example, "A<B" with
    * "<b>%s</b>" becomes "<b>A&lt;B</b>". Null text is stored as an empty string without the
    * wrapper.
    */
   private void copyRowToTable(Row row, ArrayList2D<String> tbl, int rowIndex, String format) {
      for (int col = 0; col < row.size(); col++) {
         String text = row.get(col).getText();
         if (text == null) {
            tbl.set(rowIndex, col, "");
         } else {
            tbl.set(rowIndex, col, String.format(format, text.replace("<", "&lt;").replace(">", "&gt;")));
         }
      }
   }

   /**
    * Regenerates the preview and flattens it into data. The row count is players plus three; for
    * example, 10 players give 13 rows, with the team in row 11 and the opponent in row 12. If the
    * query returns no players, an existing stored table is not overwritten.
    */
   private void buildBoxScore(DataTree data) {
      if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) || isDefaults || previewTable == null) {
         return;
      }
      updatePreview();
      if (previewTable.players.size() > 0 || null == data.getStringArray("table")) {
         ArrayList2D<String> tbl = new ArrayList2D<String>(previewTable.players.size() + 3, previewTable.columns.length);
         int row = 0;
         copyRowToTable(previewTable.columnHeader, tbl, row++, "%s");
         for (Row r : previewTable.players) {
            copyRowToTable(r, tbl, row++, "%s");
         }
         if (previewTable.teamRow != null) {
            copyRowToTable(previewTable.teamRow, tbl, row++, "<b>%s</b>");
         }
         if (previewTable.opponentRow != null) {
            copyRowToTable(previewTable.opponentRow, tbl, row, "<b>%s</b>");
         }

         // Relabel the team name in the last row as the opponents' totals
         for (int i = 0; i < tbl.getColumnCount(); i++) {
            // row is not advanced after the opponent row, so it still indexes the row where the
            // opponent totals were written. The first cell there that starts with a bold "Team"
            // label is replaced.
            if (tbl.get(row, i) != null && tbl.get(row, i).startsWith("<b>Team")) {
               tbl.set(row, i, "<b>All Opponents</b>");
               break;
            }
         }
         // These keys are the ones that isEmpty, loadPreview and printing read. The stored widths
         // are the 90 percent preview widths.
         data.put("table", tbl.toStringArray());
         data.put("rowCount", tbl.getRowCount());
         data.put("colCount", tbl.getColumnCount());
         data.put("includeColHeader", true);
         data.put("includeRowHeader", false);
         data.put("colWidths", previewTable.columns);
         // Group header labels and spans are stored as parallel arrays in header order.
         if (previewTable.groupHeader != null) {
            String[] groupHeaders = new String[previewTable.groupHeader.size()];
            Integer[] groupHeaderSpans = new Integer[previewTable.groupHeader.size()];
            for (int i = 0; i < groupHeaders.length; i++) {
               groupHeaders[i] = previewTable.groupHeader.get(i).getText();
               groupHeaderSpans[i] = previewTable.groupHeader.get(i).getSpan();
            }
            data.put("groupHeaders", groupHeaders);
            data.put("groupHeaderSpans", groupHeaderSpans);
         }
      }
   }

   /**
    * Each choice is labeled with the column header, or with its SQL label when the header is
    * empty. Labels stay in column order because getSortColumn maps the selected index straight
    * back to the columns. The previous selection is kept if it still exists, and "Player" is used
    * when there was none.
    */
   private void updateSortColumns() {
      Object current = sortChoice.getSelectedItem();
      Column[] columns = currentStats.getPlayerColumns().getColumns();
      String[] sortChoices = new String[columns.length];
      for (int i = 0; i < columns.length; i++) {
         Column column = columns[i];
         sortChoices[i] = column.getHeader().equals("") ? column.getSqlLabel() : column.getHeader();
      }
      sortChoice.setModel(new DefaultComboBoxModel(sortChoices));
      sortChoice.setSelectedItem(current == null ? PLAYER_COLUMN : current);
   }

   /**
    * This returns the actual league name for the season query. In defaults mode it reads "league"
    * from the "myteam" tree of Data.data, whereas getLeague returns a placeholder there.
    */
   public String getLeagueResolved() {
      if (isDefaults) {
         return Data.data.putDataTree("myteam").getString("league");
      }
      return currentData.getParent().getString("league");
   }

   public String getLeague() {
      if (isDefaults) {
         return "CURRENT LEAGUE";
      }
      return currentData.getParent().getString("league");
   }

   /**
    * The mode, league scope and full view are fixed answers to the stats query, independent of the
    * controls.
    */
   public String getMode() {
      return "Box Score";
   }

   /**
    * Any selection other than "Total" is reported as AVERAGE.
    */
   public StatType getStatType() {
      return statChoice.getSelectedItem().equals("Total") ? StatType.TOTAL : StatType.AVERAGE;
   }

   public Scope getScope() {
      return Scope.LEAGUE;
   }

   public String getView() {
      return "Full View";
   }

   /**
    * The selected index maps directly onto the current block's player columns, and the query
    * receives that column's SQL label rather than its display label.
    */
   public String getSortColumn() {
      return currentStats.getPlayerColumns().getColumns()[sortChoice.getSelectedIndex()].getSqlLabel();
   }

   public boolean isSortDescending() {
      return sortDescending.isSelected();
   }

   /**
    * In defaults mode a placeholder is returned because there is no parent topic to read the team
    * from.
    */
   public String getTeam() {
      if (isDefaults) {
         return "CURRENT TEAM";
      }
      return currentData.getParent().getString("team");
   }

   public List<Integer> getPlayerGroup() {
      return null;
   }

   /**
    * In a real topic, "CURRENT SEASON" resolves to the parent's season, or to " - - " if the
    * parent has none. In defaults mode the selection text is returned unchanged.
    */
   public String getSeason() {
      if (!isDefaults && "CURRENT SEASON".equals(seasonChoice.getSelectedItem())) {
         return currentData.getParent().getString("season", " - - ");
      }
      return seasonChoice.getSelectedItem().toString();
   }

   public String getPhase() {
      return phaseChoice.getSelectedItem().toString();
   }

   public boolean isTemplate() {
      return false;
   }

   public boolean forcePlainHeaderText() {
      return true;
   }

   public Splits getSplits() {
      return splits;
   }

   public void statClicked(StatsBlock stats, MouseEvent e) {
   }

   /**
    * Returns null, so no single player is named in the query.
    */
   public String getPlayer() {
      return null;
   }

   public String getScout() {
      return "Scout";
   }

   public boolean canDeffer() {
      return false;
   }

}
