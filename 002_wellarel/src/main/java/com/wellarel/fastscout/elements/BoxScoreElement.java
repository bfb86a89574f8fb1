/*
 * Edits, previews and stores a box-score stats table inside a document. The editor panel is built
 * once; its combo boxes, checkbox and splits panel all feed one listener that rebuilds
 * currentStats, refreshes the sort choices and the preview, and marks the element dirty.
 * initEditor pushes saved settings into the controls under the isLoading flag, so the listener
 * ignores those changes, and then either restores the saved table into the preview or regenerates
 * it. storeEditor writes the settings back and, when the preview changed, turns the preview table
 * into string rows, widths and group headers. As a StatsClient it passes this element to
 * currentStats.setup and answers season, phase, league and sort from the controls and the
 * document, with placeholder names in defaults mode.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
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
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.stats.IColumn;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.QueryBuilder;
import com.wellarel.fastscout.stats.SplitsPanel;
import com.wellarel.fastscout.stats.StatColumns;
import com.wellarel.fastscout.stats.StatDefinitions;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.engine2.StatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.StatsTable;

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

public class BoxScoreElement extends Element implements StatsClient
{
  /**
   * Data tree keys for the saved settings; the season is stored under the literal key "season"
   * instead.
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
   * True while editing defaults rather than a document: the preview is hidden, buildBoxScore does
   * nothing and the StatsClient methods return placeholder names.
   */
  boolean isDefaults = false;

  /**
   * Data tree last given to initEditor; while it is null, getLeague and getLeagueResolved use
   * their fallbacks.
   */
  DataTree currentData;

  ArrayList<IStatsBlock> allStats = StatDefinitions.getBoxScoreStats().listStatBlocks();

  /**
   * Stat block that drives the preview; it stays null until initEditor or configListener sets it,
   * and initPreview refuses to work while it is null.
   */
  StatsBlock currentStats;

  /**
   * Set by every updatePreview and cleared by initEditor before loading, so a table restored by
   * loadPreview is not rebuilt by storeEditor.
   */
  boolean previewDirty = false;
  /**
   * Raised while initEditor sets the controls, so configListener ignores the item events this
   * produces.
   */
  boolean isLoading = false;

  /**
   * getStatType compares against the literal "Total"; any other selection counts as average.
   */
  JComboBox statChoice = new JComboBox(new String[]{ "Total", "Average" });
  /**
   * Placeholder model, replaced in initEditor by the league's season list.
   */
  JComboBox seasonChoice = new JComboBox(new String[]{ " - - " });
  JComboBox phaseChoice = new JComboBox(new String[]{ "All", "Pre-Season", "Regular Season", "Post Season" });
  /**
   * Created only when there is more than one box-score block; every use checks for null.
   */
  JComboBox tableChoice = allStats.size() > 1 ? new JComboBox(allStats.toArray()) : null;
  JComboBox sortChoice = new JComboBox();
  JCheckBox sortDescending = new JCheckBox("Descending");

  SplitsPanel splits = new SplitsPanel(true);

  JInsetPanel editorPanel = null;

  JInsetPanel previewPanel = new LeftSidePanel(0, 0, true);
  JScrollPane previewPane = new JScrollPane(previewPanel);

  StatsTable previewTable = null;

  /**
   * Column spec for the basketball subset, mixing column objects and plain names. The jersey and
   * position columns show the single value when exactly one distinct value exists, and otherwise
   * 'Mult' or 'Mlt'.
   */
  private static Object[] basketballBoxScoreColumns = {
          new StatColumns.Column("##", "Jersey", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Number)=1, CONVERT( MAX(PlayerSeason.Number), NVARCHAR), 'Mult')", 40)
          {
            @Override
            public String getSort(StatType stat, QueryBuilder builder, String suffix)
            {
              // Sorts on the largest jersey number, so players with several numbers still sort by
              // a number and not by the CASEWHEN text.
              return "MAX(PlayerSeason.Number) " + suffix;
            }
          },
          new StatColumns.Column("##", "Jersey", "''"),
          "Player",
          new StatColumns.Column("", "Position", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Position)=1, MAX(PlayerSeason.Position), 'Mlt')", 25),
          new StatColumns.Column("", "Position", "''"),
          "FGMA", "TPMA",
          "FTMA", "OFF", "DEF",
          "TOT", "PF", "PTS", "AST", "TO", "BLK", "STL", "MIN"
  };

  /**
   * Group header spans from left to right: three blank columns, TOT-FG and 3-PT over one column
   * each, one blank, Rebounds over three, then seven blank.
   */
  private static StatsTable.Row basketballGroupHeaders = new StatsTable.Row(StatsTable.bold, StatsTable.COLUMNCOLOR, Color.black,
          new StatsTable.Cell("", 3),
          new StatsTable.Cell("TOT-FG", 1),
          new StatsTable.Cell("3-PT", 1),
          new StatsTable.Cell("", 1),
          new StatsTable.Cell("Rebounds", 3),
          new StatsTable.Cell("", 7));

  /**
   * Built only if the team manager's sport is basketball when the element is created; initEditor
   * uses it only when tableChoice is null and Commons reports basketball.
   */
  private StatsBlock basketballStats = MainApp.getInstance().getMyTeamManager().getSport() == Sport.BASKETBALL ?
          StatsBlock.BoxScoreStats.getStatsSubset((StatsBlock) StatDefinitions.getBoxScoreStats().listStatBlocks().get(0), basketballBoxScoreColumns, basketballGroupHeaders)
          : null;


  public BoxScoreElement(DataTree topic, Document document)
  {
    super(topic, document);
  }

  /**
   * No separate configuration panel; every setting lives on the editor panel.
   */
  public JPanel getConfigurationPanel()
  {
    return null;
  }

  /**
   * Builds the panel on the first call and caches it, so the listeners are wired exactly once.
   */
  public JPanel getEditorPanel()
  {
    if (editorPanel == null)
    {
      JInsetPanel configurationPanel = new JInsetPanel(new MatrixLayout(6, 2, LINE_SPACING, LINE_SPACING));
      configurationPanel.setInsets(INSET_SPACING);

      configurationPanel.add(new JLabel("Stat Type:"));
      configurationPanel.add(statChoice);
      configurationPanel.add(new JLabel("Season:"));
      configurationPanel.add(seasonChoice);
      configurationPanel.add(new JLabel("Game Type:"));
      configurationPanel.add(phaseChoice);

      if (tableChoice != null)
      {
        configurationPanel.add(new JLabel("Stats View:"));
        configurationPanel.add(tableChoice);
        // Wired here because this control exists on the panel only when there are several views.
        tableChoice.addItemListener(configListener);
      }

      configurationPanel.add(new LeftSidePanel(0, new JSpacer(4, 4), new JLabel("Sort By:")));
      configurationPanel.add(new LeftSidePanel(0, 0, true, sortChoice, sortDescending));

      JTitledPanel settingsPanel = new JTitledPanel("General", new TopLayout());
      settingsPanel.add(configurationPanel);

      editorPanel = new BorderPanel(5, 5);
      editorPanel.add(new TopPanel(true, settingsPanel, INSET_SPACING, splits), BorderLayout.NORTH);
      editorPanel.add(previewPane, BorderLayout.CENTER);

      previewPanel.setBackground(Color.white);

      // Splits are offered only at BASIC product level or higher.
      splits.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
      editorPanel.setInsets(5);
      editorPanel.setBorder(BorderFactory.createEtchedBorder());
      editorPanel.setOpaque(true);
      editorPanel.setBackground(Color.white);

      // wire the event listeners

      statChoice.addItemListener(configListener);
      seasonChoice.addItemListener(configListener);
      phaseChoice.addItemListener(configListener);
      sortChoice.addItemListener(configListener);
      sortDescending.addItemListener(configListener);
      splits.addItemListener(configListener);
    }

    // Each call switches to document mode; getDefaultsPanel sets defaults mode again after this
    // returns.
    isDefaults = false;
    return editorPanel;
  }

  @Override
  public JPanel getDefaultsPanel()
  {
    // The order matters: getEditorPanel clears isDefaults, so it must be set afterwards, before
    // the preview is refreshed.
    JPanel editor = getEditorPanel();
    isDefaults = true;
    updatePreview();
    return editor;
  }

  /**
   * Set up the preview panel for use
   *
   * @return false if the preview is unusable, true if it can be used
   */
  private boolean initPreview()
  {
    // Without a stat block there is nothing to preview.
    if (currentStats == null)
      return false;

    // Removes the old table so that repeated calls leave only one table in the panel.
    if (previewTable != null)
      previewPanel.remove(previewTable);

    // initialize preview
    previewTable = currentStats.getTable();
    previewPanel.add(previewTable);

    // In defaults mode the table is still attached but hidden, and callers skip filling it.
    if (isDefaults)
    {
      // don't show preview
      previewPane.setVisible(false);
      previewTable.setVisible(false);

      return false;
    }

    return true;
  }

  private void updatePreview()
  {
    // setup(this) fills the table from this client's settings; each width is then cut to 90%, for
    // example 40 becomes 36 and 25 becomes round(22.5) = 23.
    if (initPreview())
    {
      // update preview
      currentStats.setup(this);

      for (int i = 0; i < previewTable.columns.length; i++)
        previewTable.columns[i] = (int) Math.round(previewTable.columns[i] * .9);
    }

    // Marked dirty even when the preview is unusable, so storeEditor will call buildBoxScore,
    // which returns early in that case.
    previewDirty = true;
    previewPane.revalidate();
    previewPane.repaint();
  }

  /**
   * Rebuilds the preview from the saved "table" strings: row 0 is the column header, then the
   * player rows, then the team row and the opponent row. With 5 rows, players are rows 1 and 2,
   * team is row 3 and opponent is row 4. It returns false only when a usable preview has no saved
   * table or fewer than 3 rows, so initEditor regenerates; an unusable preview returns true.
   */
  private boolean loadPreview(DataTree data)
  {
    if (initPreview())
    {
      // load with saved table
      String tableData[] = DataTree.getStringArray(data, "table", null);

      if (tableData == null)
        return false;

      ArrayList2D<String> tbl = new ArrayList2D<String>(tableData);

      if (tbl.getRowCount() < 3)
        return false;
      int r = 0;

      previewTable.columnHeader = new StatsTable.Row(StatsTable.bold, StatsTable.COLUMNCOLOR, Color.black);
      copyTableRowToPreview(tbl.getRow(r), previewTable.columnHeader, null);

      boolean odd = false;

      for (r = 1; r < tbl.getRowCount() - 2; r++)
      {
        // The first player row gets the odd colour and later rows alternate.
        StatsTable.Row row = new StatsTable.Row(StatsTable.plain, (odd = !odd) ? StatsTable.ODDCOLOR : StatsTable.EVENCOLOR, Color.black, StatsTable.ODDCOLOR);

        // The player columns are indexed per cell, so each saved row must have no more cells than
        // there are columns.
        copyTableRowToPreview(tbl.getRow(r), row, currentStats.getPlayerColumns().getColumns());
        previewTable.players.add(row);
      }

      previewTable.teamRow = new StatsTable.Row(StatsTable.bold, StatsTable.COLUMNCOLOR, Color.black);
      copyTableRowToPreview(tbl.getRow(r++), previewTable.teamRow, currentStats.getTeamColumns().getColumns());

      previewTable.opponentRow = new StatsTable.Row(StatsTable.bold, StatsTable.OPONENTCOLOR, Color.black);
      copyTableRowToPreview(tbl.getRow(r), previewTable.opponentRow, currentStats.getTeamColumns().getColumns());

      // Saved widths are used as they are, since they were stored after updatePreview had already
      // scaled them.
      previewTable.columns = data.getIntegerArray("colWidths");
    }

    return true;
  }

  /**
   * Shared by all controls. A new view block is built only when tableChoice exists; otherwise the
   * current block is kept and just refreshed.
   */
  ItemListener configListener = new ItemListener()
  {
    public void itemStateChanged(ItemEvent e)
    {
      if (isLoading)
        return;

      if (tableChoice != null)
      {
        currentStats = new StatsBlock.BoxScoreStats((StatsBlock) tableChoice.getSelectedItem());
        updateSortColumns();
      }

      splits.updateControls(BoxScoreElement.this);
      updatePreview();
      setDirty(true);
    }
  };

  public void initConfiguration(DataTree config)
  {
  }

  public void storeConfiguration(DataTree config)
  {
  }

  /**
   * Defaults mode with no document; initEditor treats a null document like any other.
   */
  public void initDefaults(DataTree data, StatProcessor sp)
  {
    isDefaults = true;
    initEditor(null, data);
  }

  /**
   * Expects the editor panel to be built already, since below BASIC level it only hides that panel
   * and returns.
   */
  public void initEditor(Document document, DataTree data)
  {
    super.initEditor(document, data);
    currentData = data;

    if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
    {
      editorPanel.setVisible(false);
      return;
    }

    isLoading = true;

    try
    {
      List<String> seasons;

      // Season names for the resolved league, in descending name order; with no project open the
      // list starts empty.
      if (MainApp.getInstance().isProjectOpen())
        seasons = StatsManager.queryList("select Name from Season where leagueid=(select id from League where nick=?) order by Name desc", getLeagueResolved());
      else
        seasons = new ArrayList<String>(2);

      // The two fixed entries always head the list, whatever the query returns.
      seasons.add(0, "CURRENT SEASON");
      seasons.add(1, " - - ");
      seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));

      // A stored value that is not in the list leaves the combo box selection unchanged, as Swing
      // does for non-editable boxes.
      statChoice.setSelectedItem(DataTree.getString(data, STATS, "Total"));

      String season = DataTree.getString(data, "season", null);

      if (season != null)
        seasonChoice.setSelectedItem(season);
      else
        seasonChoice.setSelectedIndex(0);

      phaseChoice.setSelectedItem(DataTree.getString(data, PHASE, "All"));

      if (tableChoice != null)
      {
        String view = DataTree.getString(data, VIEW, null);

        if (view != null)
        {
          // Matched by title; if nothing matches, the selection stays where it was.
          for (IStatsBlock stats : allStats)
          {
            if (stats.getTitle().equals(view))
            {
              tableChoice.setSelectedItem(stats);
              break;
            }
          }
        }
        else
          tableChoice.setSelectedIndex(0);
      }

      splits.restoreState(data, this);

      if (tableChoice == null)
      {
        if (Commons.getSport() == Sport.BASKETBALL)
          currentStats = new StatsBlock.BoxScoreStats(basketballStats);
        else
          currentStats = new StatsBlock.BoxScoreStats((StatsBlock) allStats.get(0));
      }
      else
        currentStats = new StatsBlock.BoxScoreStats((StatsBlock) tableChoice.getSelectedItem());

      // Must follow the assignment of currentStats, because the sort choices come from its player
      // columns.
      updateSortColumns();
      sortChoice.setSelectedItem(DataTree.getString(data, SORT, "Player"));
      sortDescending.setSelected(DataTree.getBoolean(data, SORT_ORDER, false));

      // Cleared so that only a regenerated preview marks the table for rebuilding.
      previewDirty = false;
      splits.updateControls(this);

      if (!loadPreview(data))
        updatePreview();
    }
    finally
    {
      // Reset in finally so that a failed load does not leave the listener muted.
      isLoading = false;
    }
    // Loading saved values is not an edit, so the element starts clean.
    setDirty(false);
  }

  public void storeEditor(DataTree data)
  {
    // Nothing is written unless the user changed something.
    if (!isDirty() || data == null)
      return;

    data.put(STATS, statChoice.getSelectedItem().toString());
    data.put("season", seasonChoice.getSelectedItem().toString());
    data.put(PHASE, phaseChoice.getSelectedItem().toString());

    if (tableChoice != null)
      data.put(VIEW, tableChoice.getSelectedItem().toString());

    data.put(SORT, sortChoice.getSelectedItem().toString());
    data.put(SORT_ORDER, sortDescending.isSelected());
    splits.saveState(data);

    // The table is rebuilt only when the preview was regenerated since the last load.
    if (previewDirty)
      buildBoxScore(data);
  }

  public boolean isEmpty(DataTree data, DataTree dflt)
  {
    if (data == null)
      return true;

    String table[] = data.getStringArray("table");

    if (table == null)
      return true;

    int rows = data.getInteger("rowCount", 0);

    // buildBoxScore writes the header, team and opponent rows around the players, so fewer than 4
    // rows means no player row.
    return rows < 4;
  }

  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id)
  {
    return template.getTableElementById(id);
  }

  public Class<? extends Primitive> getPrimitiveClass()
  {
    return Table.class;
  }

  public String getPrintTopicType()
  {
    return "table";
  }

  public List<JEditorPane> getEditorPanes()
  {
    List<JEditorPane> panes = new ArrayList<JEditorPane>();
    return panes;
  }

  protected void preprocessDefaults(StatProcessor sp, DataTree defaults)
  {
  }

  public void updateDataItems(StatProcessor sp, final DataTree data, Document doc)
  {
    // Runs on the UI thread: it reloads the controls from the data and then writes a fresh table
    // into the same data.
    UIUtils.performUITask(new Runnable()
    {
      public void run()
      {
        initEditor(getDocument(), data);
        buildBoxScore(data);
      }
    });
  }

  /**
   * Reverses copyRowToTable: it strips tags, then unescapes angle brackets, so "<b>A&lt;B</b>"
   * becomes "A<B". A null cell becomes empty text.
   */
  private void copyTableRowToPreview(ArrayList<String> rowData, StatsTable.Row row, IColumn[] IColumns)
  {
    for (int i = 0; i < rowData.size(); i++)
    {
      String val = rowData.get(i);

      if (val == null)
        val = "";
      else
      {
        val = val.replaceAll("<[^>]+>", "");
        val = val.replace("&lt;", "<").replace("&gt;", ">");
      }

      row.add(new StatsTable.Cell(val, IColumns == null ? null : IColumns[i], row));
    }
  }

  /**
   * Escapes angle brackets and then wraps the text in the format, so "A<B" with "<b>%s</b>"
   * becomes "<b>A&lt;B</b>".
   */
  private void copyRowToTable(StatsTable.Row row, ArrayList2D<String> tbl, int rowIndex, String format)
  {
    for (int col = 0; col < row.size(); col++)
    {
      String text = row.get(col).getText();
      if (text == null)
        tbl.set(rowIndex, col, "");
      else
        tbl.set(rowIndex, col, String.format(format, text.replace("<", "&lt;").replace(">", "&gt;")));
    }
  }

  /**
   * Skipped below BASIC level, in defaults mode, or before any preview exists.
   */
  private void buildBoxScore(DataTree data)
  {
    if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) || isDefaults || previewTable == null)
      return;

    updatePreview();

    // don't update if we have no data
    if (previewTable.players.size() <= 0 && null != data.getStringArray("table"))
      return;

    // Column header, players, team and opponent: player count plus 3 rows.
    ArrayList2D<String> tbl = new ArrayList2D<String>(previewTable.players.size() + 3, previewTable.columns.length);
    int row = 0;

    copyRowToTable(previewTable.columnHeader, tbl, row++, "%s");

    for (StatsTable.Row r : previewTable.players)
      copyRowToTable(r, tbl, row++, "%s");

    // row is not advanced after the opponent row, so when both rows exist it still points at the
    // opponent row for the renaming below.
    if (previewTable.teamRow != null)
      copyRowToTable(previewTable.teamRow, tbl, row++, "<b>%s</b>");
    if (previewTable.opponentRow != null)
      copyRowToTable(previewTable.opponentRow, tbl, row, "<b>%s</b>");

    // Renames the first cell that starts with "<b>Team" in that row to "All Opponents".
    for (int i = 0; i < tbl.getColumnCount(); i++)
      if (tbl.get(row, i) != null && tbl.get(row, i).startsWith("<b>Team"))
      {
        tbl.set(row, i, "<b>All Opponents</b>");
        break;
      }

    data.put("table", tbl.toStringArray());
    data.put("rowCount", Integer.valueOf(tbl.getRowCount()));
    data.put("colCount", Integer.valueOf(tbl.getColumnCount()));

    // Flags for the print table: the first row is a column header and there is no row header
    // column.
    data.put("includeColHeader", true);
    data.put("includeRowHeader", false);
    data.put("colWidths", previewTable.columns);

    // Texts and spans go into two arrays of equal length, matched by index.
    if (previewTable.groupHeader != null)
    {
      String groupHeaders[] = new String[previewTable.groupHeader.size()];
      Integer groupHeaderSpans[] = new Integer[previewTable.groupHeader.size()];

      for (int i = 0; i < groupHeaders.length; i++)
      {
        groupHeaders[i] = previewTable.groupHeader.get(i).getText();
        groupHeaderSpans[i] = previewTable.groupHeader.get(i).getSpan();
      }

      data.put("groupHeaders", groupHeaders);
      data.put("groupHeaderSpans", groupHeaderSpans);
    }
  }

  /**
   * Each choice is the column header, or the SQL label when the header is blank. The previous
   * selection is kept if possible, and "Player" is used when there was none.
   */
  private void updateSortColumns()
  {
    Object current = sortChoice.getSelectedItem();
    IColumn IColumns[] = currentStats.getPlayerColumns().getColumns();
    String sortChoices[] = new String[IColumns.length];

    for (int i = 0; i < IColumns.length; i++)
    {
      IColumn column = IColumns[i];

      sortChoices[i] = column.getHeader().equals("") ? column.getSqlLabel() : column.getHeader();
    }

    sortChoice.setModel(new DefaultComboBoxModel(sortChoices));

    sortChoice.setSelectedItem(current == null ? "Player" : current);
  }

  //-----------------------------------------------------------------------------------
  // StatsClient interface
  //-----------------------------------------------------------------------------------


  public QueryManager getQueryManager()
  {
    // Defaults use the open project's manager; a document uses the one from its full document.
    if (isDefaults)
      return MainApp.getProject().getQueryManager();
    else
      return getDocument().getFullDocument().getQueryManager();
  }

  /**
   * Document mode uses the document's league once data is loaded, then the team manager's league
   * while a project is open, and otherwise the placeholder.
   */
  public String getLeagueResolved()
  {
    if (isDefaults)
      return MainApp.getInstance().getMyTeamManager().getLeague();
    else
      return currentData != null ? getDocument().getLeague() : MainApp.getInstance().isProjectOpen() ? MainApp.getInstance().getMyTeamManager().getLeague() : "CURRENT LEAGUE";
  }

  /**
   * Reads "league" from the parent of the loaded data node.
   */
  public String getLeague()
  {
    if (isDefaults)
      return "CURRENT LEAGUE";
    else
      return currentData == null ? "CURRENT LEAGUE" : currentData.getParent().getString("league", "CURRENT LEAGUE");
  }

  public String getMode()
  {
    return "Box Score";
  }

  public StatType getStatType()
  {
    return statChoice.getSelectedItem().equals("Total") ? StatType.TOTAL : StatType.AVERAGE;
  }

  public Scope getScope()
  {
    return Scope.LEAGUE;
  }

  public String getView()
  {
    return "Full View";
  }

  public String getSortColumn()
  {
    // Relies on sortChoice listing the player columns in the same order, as updateSortColumns
    // builds it.
    return currentStats.getPlayerColumns().getColumns()[sortChoice.getSelectedIndex()].getSqlLabel();
  }

  public boolean isSortDescending()
  {
    return sortDescending.isSelected();
  }

  public String getTeam()
  {
    if (isDefaults)
      return "CURRENT TEAM";
    else
      return getDocument() == null ? "CURRENT TEAM" : getDocument().getTeam();
  }

  public List<Integer> getPlayerGroup()
  {
    return null;
  }

  public String getSeason()
  {
    // The "CURRENT SEASON" entry resolves to the document's stat season; any other entry, or
    // defaults mode, returns the selected text itself.
    if (!isDefaults && "CURRENT SEASON".equals(seasonChoice.getSelectedItem()) && getDocument() != null)
      return getDocument().getStatSeason();
    else
      return seasonChoice.getSelectedItem().toString();
  }

  public String getPlayerSeason()
  {
    // Same as getSeason, but resolves to the document's season instead of its stat season.
    if (!isDefaults && "CURRENT SEASON".equals(seasonChoice.getSelectedItem()) && getDocument() != null)
      return getDocument().getSeason();
    else
      return seasonChoice.getSelectedItem().toString();
  }

  public String getPhase()
  {
    return phaseChoice.getSelectedItem().toString();
  }

  public boolean isTemplate()
  {
    return false;
  }

  public boolean forcePlainHeaderText()
  {
    return true;
  }

  public Splits getSplits()
  {
    return splits;
  }

  public boolean canDeffer()
  {
    return false;
  }

  public String getPlayer()
  {
    return null;
  }

  public String getScout()
  {
    return "Scout";
  }

  public void statClicked(IStatsBlock stats, MouseEvent e)
  {
  }
}
