/*
 * Edits a personnel topic made of one child entry per chosen player. A check list of roster
 * players decides which names go into the element's PLAYERS array, and that array sets the number,
 * order and labels of the children. Each player has a DataTree under the element's current data,
 * created from the element defaults and run through a StatProcessor that refreshes the data
 * embedded in its HTML strings. The section check boxes decide which sections are loaded, stored,
 * refreshed, merged and judged empty. Editor state flows through editingPlayer, lastData and
 * isPlayerDirty, and isLoading keeps listeners from saving while the UI is refilled.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayRef;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutStrings;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.fastdraw.PlaySelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Personnel;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatProcessorFactory;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.ui.editor.FSRichTextEditor;
import com.wellarel.fastscout.ui.editor.FSRichTextList;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nullable;

public class PersonnelElement extends Element {

  /**
   * SECTION_SPACING is the trailing gap given to every section panel. PHOTO_SIZE sets both the
   * photo label's preferred square and the size at which player images are loaded.
   */
  public static final int SECTION_SPACING = 20;
  public static final int PHOTO_SIZE = 150;
  boolean isLoading = false;                   // Suppresses list updates and saving while data is being loaded
  boolean isDefaults = false;                  // True while the defaults are being edited
  boolean isPlayerDirty = false;               // The player editor has unsaved changes

  /**
   * Each section has a check box and a separate label, kept in a FlowPanel ahead of the section.
   * The constructor hides these until getDefaultsPanel shows them. The selected states here match
   * the fallbacks in initConfiguration, and they gate every per-player load, store, stat refresh
   * and emptiness test for all players at once.
   */
  JCheckBox photoCheck = new JCheckBox("", true);
  JLabel photoCheckLabel = new JLabel("Player Photo");
  JCheckBox infoTableCheck = new JCheckBox("", true);
  JLabel infoTableCheckLabel = new JLabel("Player Information");
  JCheckBox statsTableCheck = new JCheckBox("", true);
  JLabel statsTableCheckLabel = new JLabel("Player Stats");
  JCheckBox recentGamesCheck = new JCheckBox("", false);
  JLabel recentGamesCheckLabel = new JLabel("Recent Games");
  JCheckBox textCheck = new JCheckBox("", true);
  JLabel textCheckLabel = new JLabel("Text");
  JCheckBox listCheck = new JCheckBox("", false);
  JLabel listCheckLabel = new JLabel("List");
  JCheckBox list2Check = new JCheckBox("", false);
  JLabel list2CheckLabel = new JLabel("2 Column List");
  JCheckBox fdPlaysCheck = new JCheckBox("", false);
  JLabel fdPlaysCheckLabel = new JLabel("FastDraw Plays");

  // Section titles; in the defaults editor these are hidden and the check boxes with their labels show instead.
  JLabel photoLabel = new JLabel("Player Photo");
  JLabel infoTableLabel = new JLabel("Player Information");
  JLabel statsTableLabel = new JLabel("Player Stats");
  JLabel recentGamesLabel = new JLabel("Recent Games");
  JLabel textLabel = new JLabel("Text");
  JLabel listLabel = new JLabel("List");
  JLabel list2Label = new JLabel("2 Column List");
  JLabel fdPlaysLabel = new JLabel("FastDraw Plays");

  /**
   * Holds the path last passed to updatePlayerPhoto. It is the start location for the image
   * browser, and the asynchronous image callbacks read it, so a late result loads the newest path
   * and not the path that started it.
   */
  String lastPhotoPath;
  LinkButton photoBrowse = new LinkButton("Select Photo");
  LinkButton photoViewButton = new LinkButton("View Photo");
  /**
   * The caption depends on the license level, but either way the action writes the default
   * per-player path built by defaultPlayerPhoto.
   */
  LinkButton photoDefault = new LinkButton(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) ? "Use Default Image" : "Remove Image");
  JCheckBox photoViewCheck = new JCheckBox("Include Photo", true);
  JLabel photo = new JLabel();
  /**
   * Puts the photo label beside the column of browse, default and view buttons, and is hidden when
   * the player's photo is not included.
   */
  JPanel photoInfoPanel = new JPanel(new MatrixLayout(1, 2, 20, 0));
  JPanel photoPanel;

  /**
   * Keys inside each player DataTree: whether the photo is printed, its path, and the subtree that
   * holds the player's recent games.
   */
  static public final String INCLUDEPHOTO = "includePhoto";
  static public final String PHOTO = "photo";
  static public final String RECENT_GAMES = "recentGames";

  /**
   * Key for the player's play list, stored as an array of play UUIDs in table order.
   */
  private static final String PLAYIDS = "playids";

  /**
   * Configuration keys written by storeConfiguration and read by initConfiguration and
   * initConfigurationAsIs, one per section check box.
   */
  public static final String PHOTO_ENABLED = "photoEnabled";
  public static final String INFO_ENABLED = "infoEnabled";
  public static final String TABLE_ENABLED = "tableEnabled";
  public static final String GAMES_ENABLED = "gamesEnabled";
  public static final String TEXT_ENABLED = "textEnabled";
  public static final String LIST_ENABLED = "listEnabled";
  public static final String LIST2_ENABLED = "list2Enabled";
  public static final String FDPLAYS_ENABLED = "fdplaysEnabled";

  /**
   * Keys in the element data. PLAYERS is the ordered array of selected names that defines the
   * children; the others persist the position filter, the show-all option and the inactive option.
   */
  private static final String PLAYERS = "players";
  private static final String POSITIONS = "positions";
  private static final String ALL_PLAYERS = "allPlayers";
  private static final String INCLUDE_INACTIVE = "includeInactive";

  /**
   * Offers three splits. getList2ColumnWidths parses the chosen text, and initPlayer selects the
   * entry formatted from the stored widths. The combo box is not editable, so a stored pair that
   * matches none of the three entries leaves the current selection as it was.
   */
  private JComboBox cbSplitWidths;
  /**
   * The two fallback percentages add up to 100 and give the "50/50" entry when a player has no
   * stored widths.
   */
  public static final int DEFAULT_LIST_L_WIDTH_PERCENTAGE = 50;
  public static final int DEFAULT_LIST_R_WIDTH_PERCENTAGE = 50;

  /**
   * The info table stores its keys with the suffix "INFO" (for example "tableINFO"), and the stats
   * table with an empty suffix ("table").
   */
  FSRichTextTable infoTable;
  JInsetPanel infoTablePanel;
  FSRichTextTable statsTable;
  JInsetPanel statsTablePanel;
  CompetitionTableElement recentGames;
  JInsetPanel recentGamesInner;
  JInsetPanel recentGamesPanel; // Holds the recent games table and wrapper to prevent it being too wide
  RichTextEditor text;
  JPanel textPanel;
  FSRichTextList list;
  JPanel listPanel;
  /**
   * Left and right halves of the two-column list, stored with suffixes "L" and "R", such as
   * "listL" and "listR".
   */
  FSRichTextList listL, listR;
  GridPanel list2Grid;
  JInsetPanel splitPanel;
  JPanel list2Panel;

  LinkButton addPlays, rmPlays;
  /**
   * Plays shown in the table, in display order. initPlayer rebuilds the list from the stored
   * UUIDs, and storePlayer writes the UUIDs back. The row drag replaces the reference, so code
   * must reach it through the field and not keep its own copy.
   */
  List<Play> plays;
  AbstractTableModel playsTableModel;
  JTable playsTable;
  JScrollPane playsScroll;
  JPanel fdPlaysPanel;


  JCheckBox showAllPlayers;
  JLabel positionSelectorLabel;
  private GridLayout positionSelectorsLayout;
  JCheckList<String> positionSelectors;
  LinkButton posSelectAll;
  LinkButton posSelectNone;
  JCheckBox includeInactive;
  JPanel positionSelectorPanel;

  JPanel playerEditorPanel;
  JScrollPane editorScroll;
  JPanel editorScrollPanel;

  private AbstractAction syncRosterAction;

  /**
   * The check list's item order and selection give the PLAYERS array through
   * getPlayerSelectionArray, so they decide the child order in the topic tree.
   */
  JCheckList<Player> playerList;
  LinkButton playersSelectAll;
  LinkButton playersSelectNone;
  JInsetPanel playerListPanel;
  JScrollPane playerListScroll;
  JTextField addPlayerTextField;
  JButton addPlayerButton;
  LinkButton syncRoster;
  JButton refreshPlayerImagesButton;
  JInsetPanel addPlayerPanel;
  private LeftSidePanel playerCol3;
  JInsetPanel playerPanel;

  /**
   * Shared by the button and by Enter in the text field, so both routes strip and add the name in
   * the same way.
   */
  ActionListener addPlayerAction;
  private final ItemListener playerSelectionListener;

  /**
   * Also appended to directly by addPlayerToPlayerList and by the add-player action, so it can be
   * read as a child index before the next selection event rebuilds it.
   */
  private ArrayList<String> selection = new ArrayList<>();       // keep track of selected items so we can track subsequent deselections
  private ItemListener sectionListener;
  private ChangeListener changeListener;
  private FocusListener focusListener;
  /**
   * The element data the check list was last built from. getChildEditor rebuilds the editor when
   * this differs from the current data, and setDocument and notifyChildrenReordered clear it to
   * force that rebuild.
   */
  protected DataTree lastData;
  /**
   * The DataTree shown in the editor: a player's subtree, or the defaults tree itself while the
   * defaults are edited. A null value makes initPlayer and storePlayer do nothing.
   */
  private DataTree editingPlayer;

  @Override
  public List<JEditorPane> getEditorPanes() {
    // Collects the panes only from sections whose check boxes are on. Recent games also needs the
    // license level, and the two-column list gives both halves.
    List<JEditorPane> panes = new ArrayList<>();
    if (infoTableCheck.isSelected())
      infoTable.listEditorPanes(panes);
    if (statsTableCheck.isSelected())
      statsTable.listEditorPanes(panes);
    if (recentGamesCheck.isSelected() && License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      panes.addAll(recentGames.getEditorPanes());
    if (textCheck.isSelected())
      text.listEditorPanes(panes);
    if (listCheck.isSelected())
      list.listEditorPanes(panes);
    if (list2Check.isSelected())
      listL.listEditorPanes(panes);
    if (list2Check.isSelected())
      listR.listEditorPanes(panes);
    return panes;
  }

  /**
   * An entry in the player check list. onRoster is set when the name is in the full roster, and
   * inFilter when it matches the current position and inactive filter. toString marks
   * out-of-filter names with " *", so a player kept only by its visible flag shows as "Smith *".
   */
  class Player implements JCheckList.CheckListItem {
    String name;
    boolean onRoster;
    boolean inFilter;

    Player(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public boolean isOnRoster() {
      return onRoster;
    }

    public void setOnRoster(boolean onRoster) {
      this.onRoster = onRoster;
    }

    public boolean isInFilter() {
      return inFilter;
    }

    public void setInFilter(boolean inFilter) {
      this.inFilter = inFilter;
    }

    public JComponent getItemComponent() {
      // The merge arrow is made only for players off the roster, the first time the check list
      // asks for the component, and is reused after that.
      if (mergeWith == null && !onRoster) {
        mergeWith = new BasicArrowButton(BasicArrowButton.EAST);
        mergeWith.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JPopupMenu rosterPlayers = new JPopupMenu();
            JMenuItem title = new JMenuItem("Merge Into:");
            title.setEnabled(false);
            rosterPlayers.add(title);

            // The popup offers every on-roster entry of the check list as a target. It is built
            // fresh on each click, so it reflects the roster flags at that moment.
            final ArrayList<Player> players = playerList.getArray();
            for (final Player p : players) {
              if (p.onRoster) {
                rosterPlayers.add(new JMenuItem(new AbstractAction(p.getName()) {
                  @Override
                  public void actionPerformed(ActionEvent e) {

                    // Any answer other than OK, including closing the dialog, cancels the merge.
                    if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>You have requested to merge the data for " + name + " into " + p.name
                                    + (selection.contains(p.name) ? ",<br>replacing non-table data for " + p.name : "") + ".<br><br>Proceed?",
                            "Confirm Merge", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))
                      return;

                    // If not already selected, select them.
                    if (!selection.contains(p.name))
                      playerList.select(players.indexOf(p));
                    // Selecting the target fires playerSelectionListener, which rebuilds
                    // selection, so the target's name is expected to be there by now.
                    assert selection.contains(p.name);
                    // The open player is stored and dropped first, so its editor fields cannot
                    // later be written over the merged data.
                    clearPlayerEditor();

                    // Both trees are created if missing. importPlayerData copies only the enabled,
                    // non-table sections that exist in the source, replacing the target's values
                    // for them.
                    DataTree intoPlayer = getPlayerData(p.name);
                    importPlayerData(intoPlayer, getPlayerData(name));
                    // Deselecting the source hides it through the selection listener, which sets
                    // its visible flag to "no"; the rebuild then stores the new PLAYERS array.
                    playerList.deselect(players.indexOf(Player.this));
                    updatePlayerList();
                  }
                }));
              }
            }
            // Opens the menu at the arrow's right edge, level with its top.
            rosterPlayers.show(mergeWith, mergeWith.getWidth(), 0);
          }
        });
        mergeWith.setToolTipText("Copy all non-Table data from this player to the selected player");
      }
      return new LeftSidePanel(1, mergeWith);
    }

    JButton mergeWith = null;

    public String toString() {
      return name + (inFilter ? "" : " *");
    }
  }

  // Very important that the player list match ArrayList in playerSelectionListener to the child list.
  // Trace through updatePlayerList to check.
  private int getPlayerIndex(String player) {
    // Returns -1 for a name that is not selected. The add-player action passes this straight to
    // getChildEditor as a child index, so selection must keep the same order as the PLAYERS array.
    return selection.indexOf(player);
  }

  protected void setPlayerDirty(boolean dirty) {
    // Setting the flag also marks the element dirty so storeEditor will run, but clearing it
    // leaves the element's own flag untouched.
    isPlayerDirty = dirty;
    if (dirty)
      setDirty(true);
  }

  // -----------------------------------------------------------------------------------
  public PersonnelElement(DataTree topic,
                          Document document) {
    // Builds every section panel and wires the listeners. The order matters: recentGames has to
    // exist before RecentGamesPanel is made, because that panel wraps recentGames' editor panel.
    super(topic, document);
    photoInfoPanel.setBackground(Color.white);
    photoInfoPanel.add(photo);
    photoInfoPanel.add(new LeftSidePanel(0, photoBrowse, photoDefault, 20,
            "Current Image:", photoViewButton));
    photoPanel = new LeftSidePanel(0, 0, false,
            photoLabel,
            photoViewCheck,
            photoInfoPanel,
            SECTION_SPACING);
    cbSplitWidths = new JComboBox(new Object[]{"50/50", "25/75", "75/25"});
    // The width override keeps the table from forcing the editor wider than its scroll pane, so
    // the surrounding layout decides the width.
    infoTable = new FSRichTextTable() {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Keep the preferred width tiny so the layout can shrink the table
        d.width = 2;
        return d;
      }
    };
    infoTablePanel = new LeftSidePanel(0, 0, true,
            infoTableLabel,
            infoTable,
            SECTION_SPACING);

    statsTable = new FSRichTextTable() {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Keep the preferred width tiny so the layout can shrink the table
        d.width = 2;
        return d;
      }
    };
    statsTablePanel = new LeftSidePanel(0, 0, true,
            statsTableLabel,
            statsTable,
            SECTION_SPACING);

    // Recent games work on the topic's RECENT_GAMES subtree. The defaults override uses
    // putDataTree, so reading them creates an empty subtree inside this element's defaults when
    // there is none.
    recentGames = new CompetitionTableElement(getTopic().getDataTree(RECENT_GAMES), getDocument(), this) {
      // The recent games defaults are kept inside this element's defaults
      @Override
      public DataTree getDefaults() {
        return PersonnelElement.this.getDefaults().putDataTree(RECENT_GAMES);
      }
    };

    // Must follow the recentGames assignment, since the panel's constructor and preferred size
    // read recentGames.
    recentGamesInner = new RecentGamesPanel();
    recentGamesPanel = new LeftSidePanel(0, 0, true,
            recentGamesLabel,
            recentGamesInner,
            SECTION_SPACING);

    // A fixed 20 by 200 preferred size gives each editor a set height, while the small width lets
    // the layout stretch it across the panel. The two lists below use the same size.
    text = new FSRichTextEditor() {
      public Dimension getPreferredSize() {
        return new Dimension(20, 200);
      }
    };
    textPanel = new LeftSidePanel(0, 0, true,
            textLabel,
            text,
            SECTION_SPACING);
    list = new FSRichTextList() {
      public Dimension getPreferredSize() {
        return new Dimension(20, 200);
      }
    };
    listPanel = new LeftSidePanel(0, 0, true,
            listLabel,
            list,
            SECTION_SPACING);

    listL = new FSRichTextList() {
      public Dimension getPreferredSize() {
        return new Dimension(20, 200);
      }
    };
    listR = new FSRichTextList() {
      public Dimension getPreferredSize() {
        return new Dimension(20, 200);
      }
    };
    // Puts the left and right lists side by side in one row with a 5-pixel gap.
    list2Grid = new GridPanel(1, 2, 5, 0, listL, listR);
    splitPanel = new FlowPanel(0, 5, 0, "Split:", cbSplitWidths);

    list2Panel = new LeftSidePanel(0, 5, true,
            list2Label,
            splitPanel,
            list2Grid,
            SECTION_SPACING);

    addPlays = new LinkButton("Add Plays...");
    rmPlays = new LinkButton("Remove Selected Plays");
    plays = new ArrayList<Play>();
    // Columns 0 to 3 show the play's name, team, series and season label. Any exception while
    // reading a play yields an empty cell, so one broken entry does not stop the table from
    // painting.
    playsTableModel = new AbstractTableModel() {
      @Override
      public int getColumnCount() {
        return 4;
      }

      @Override
      public int getRowCount() {
        return plays.size();
      }

      @Override
      public Object getValueAt(int row, int column) {
        try {
          switch (column) {
            case 1:
              return plays.get(row).getTeam().getText();
            case 2:
              return plays.get(row).getSeries().getText();
            case 3:
              return SeasonComboBox.getLabel(plays.get(row).getSeason());
            default:
              return plays.get(row).getName();
          }
        }
        catch (Exception e) {
          return "";
        }
      }

      @Override
      public String getColumnName(int column) {
        switch (column) {
          case 1:
            return "Team";
          case 2:
            return "Series";
          case 3:
            return "Season";
          default:
            return "Name";
        }
      }
    };
    // reorderedIndexes gives the old row for each new position. For plays [A, B, C] and indexes
    // [2, 0, 1] the list becomes [C, A, B]. The moved rows are selected again and the player is
    // marked dirty, so the new order is saved as UUIDs.
    playsTable = new RowDraggableJTable(playsTableModel) {
      public void notifyRowsReordered(final int[] selectedRows, int dropLocation, final int[] reorderedIndexes, final int sel1, final int sel2) {
        List<Play> reorderedPlays = new ArrayList<Play>();
        for (int i : reorderedIndexes)
          reorderedPlays.add(plays.get(i));
        plays = reorderedPlays;
        playsTableModel.fireTableDataChanged();
        getSelectionModel().setSelectionInterval(sel1, sel2);
        setPlayerDirty(true);
      }

      public String toString(int row) {
        return plays.get(row).getName();
      }
    };
    playsScroll = new JScrollPane(playsTable);
    fdPlaysPanel = new BorderPanel(playsScroll, new FlowPanel(0, 10, 0, fdPlaysLabel, addPlays, rmPlays), null, new JSpacer(20, 20), null);

    showAllPlayers = new JCheckBox("Show All Players");

    positionSelectorLabel = new JLabel("Include Positions:");
    // Zero rows lets the GridLayout add as many rows as it needs, five positions per row.
    positionSelectorsLayout = new GridLayout(0, 5);
    positionSelectors = new JCheckList(positionSelectorsLayout);

    posSelectAll = new LinkButton(new AbstractAction("Select All") {
      @Override
      public void actionPerformed(ActionEvent e) {
        positionSelectors.selectAll();
      }
    });
    posSelectNone = new LinkButton(new AbstractAction("Select None") {
      @Override
      public void actionPerformed(ActionEvent e) {
        positionSelectors.clearSelection();
      }
    });
    includeInactive = new JCheckBox("Include Inactive Players");

    // This panel is added to playerCol3 by getEditorPanel and to the top of playerEditorPanel by
    // getDefaultsPanel. A Swing component has only one parent, so each add moves it from the other
    // place.
    positionSelectorPanel = new LeftSidePanel(0, 0, true,
            showAllPlayers,
            positionSelectorLabel,
            positionSelectors,
            new FlowPanel(posSelectAll, 20, posSelectNone),
            includeInactive,
            SECTION_SPACING);

    // Each section follows its check-box row. Those rows are hidden except in the defaults editor,
    // so player editors show only the section titles.
    playerEditorPanel = new LeftSidePanel(0, 0, true,
            new FlowPanel(photoCheck, photoCheckLabel), photoPanel,
            new FlowPanel(infoTableCheck, infoTableCheckLabel), infoTablePanel,
            new FlowPanel(statsTableCheck, statsTableCheckLabel), statsTablePanel,
            new FlowPanel(recentGamesCheck, recentGamesCheckLabel), recentGamesPanel,
            new FlowPanel(textCheck, textCheckLabel), textPanel,
            new FlowPanel(listCheck, listCheckLabel), listPanel,
            new FlowPanel(list2Check, list2CheckLabel), list2Panel,
            new FlowPanel(fdPlaysCheck, fdPlaysCheckLabel), fdPlaysPanel);

    editorScroll = new JScrollPane(playerEditorPanel);
    editorScrollPanel = new BorderPanel(editorScroll) {
      // A unique id serves as the string form of this panel
      String uuid = UUID.randomUUID().toString();

      public String toString() {
        return uuid;
      }
    };
    // Subtracts the players that match the current filter from the list given by listPlayers(null,
    // true, true), then deselects any remaining name that is still selected. Each deselection
    // fires the selection listener, which marks that player hidden, and the final rebuild stores
    // the shorter PLAYERS array.
    syncRosterAction = new AbstractAction("Sync Roster") {
      @Override
      public void actionPerformed(ActionEvent e) {
        FullDocument doc = getFullDocument(lastData);
        List<String> allPlayers = doc.listPlayers(null, true, true);
        List<String> currentPlayers = doc.listPlayers(getPositionsList(), false, includeInactive.isSelected());
        allPlayers.removeAll(currentPlayers);

        List<Player> current = playerList.getArray();
        List<String> currentNames = new ArrayList<String>();
        for (Player p : current)
          currentNames.add(p.getName());

        // The indexes line up because currentNames was built from the same getArray order the
        // check list uses for deselect.
        for (String player : allPlayers)
          if (selection.contains(player))
            playerList.deselect(currentNames.indexOf(player));

        updatePlayerList();
      }
    };
    playerList = new JCheckList<Player>(new MatrixLayout(0, 2, 5, 0, false), true);
    playersSelectAll = new LinkButton(new AbstractAction("Select All") {
      @Override
      public void actionPerformed(ActionEvent e) {
        playerList.selectAll();
      }
    });

    playersSelectNone = new LinkButton(new AbstractAction("Select None") {
      @Override
      public void actionPerformed(ActionEvent e) {
        playerList.clearSelection();
      }
    });

    playerListPanel = new LeftSidePanel(0, 5, playerList, new FlowPanel(playersSelectAll, 15, playersSelectNone));
    playerListScroll = new JScrollPane(playerListPanel);

    addPlayerTextField = new JTextField(15);
    addPlayerButton = new JButton("Add Player");
    syncRoster = new LinkButton(syncRosterAction);
    refreshPlayerImagesButton = new JButton("Refresh Player Images");
    addPlayerPanel = new LeftSidePanel(0, 5, "Add Player",
            addPlayerTextField, addPlayerButton);

    playerCol3 = new LeftSidePanel(positionSelectorPanel,
            syncRoster,
            10,
            refreshPlayerImagesButton);

    playerPanel = new TopPanel(true,
            playerListScroll,
            10,
            addPlayerPanel,
            30,
            playerCol3);

    //******************************************************************************************************************
    // Set up listeners for GUI components
    fdPlaysCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    // The play list and the position filter are offered only at the BASIC license level or above.
    // The check box set visible just above is hidden again further down until the defaults panel
    // is requested.
    fdPlaysPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    positionSelectorPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    playsTable.setGridColor(Color.lightGray);
    playerEditorPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    playerListScroll.setPreferredSize(new Dimension(180, 200));
    playerListScroll.setBorder(BorderFactory.createEmptyBorder());
    playerListScroll.getViewport().setBackground(Color.white);
    playerPanel.setBackground(Color.white);
    playerPanel.setOpaque(true);
    playerPanel.setInsets(10, 10, 10, 10);
    playerPanel.setBorder(BorderFactory.createEtchedBorder());
    playerList.setBackground(Color.white);
    // Trims the input and strips '.', '/' and '\' characters, so "J. Smith" becomes "J Smith" and
    // the user is told. A name that is empty after this adds nothing, but the field is still
    // cleared and the tree refreshed.
    addPlayerButton.addActionListener(addPlayerAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String player = addPlayerTextField.getText().trim();
        if (!player.equals(player.replaceAll("[\\.\\/\\\\]", ""))) {
          player = player.replaceAll("[\\.\\/\\\\]", "");
          JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                  "<html>The name you entered contains one or more illegal characters.  These characters have been stripped out." +
                          "<br>FastScout will use the following name instead: " + player,
                  Commons.getAppName(),
                  JOptionPane.INFORMATION_MESSAGE);
        }
        if (player.length() > 0) {
          Player item = new Player(player);
          playerList.add(item, true);
          selection.add(player);
          // The new player is opened in the editor right away, found by its place in the
          // selection, once the selection is stored.
          setDirty(true);
          storeEditor(lastData);
          // storeEditor has just written PLAYERS from the check list, so the name's place in
          // selection matches its child index and getChildEditor opens the new player.
          getChildEditor(getPlayerIndex(player));
        }
        addPlayerTextField.setText("");
        // Refreshes the children in the topic tree so an added player appears at once.
        ApplicationFrame.getTopicTree().updateChildren(PersonnelElement.this);
      }
    });

    addPlayerTextField.addActionListener(addPlayerAction);

    // On every change, selection is rebuilt from the check list first, so later code and
    // getPlayerIndex see the new state.
    playerList.addItemListener(playerSelectionListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // keep track of what's selected
        selection.clear();
        for (Player p : playerList.getSelection())
          selection.add(p.getName());

        if (e.getItem() instanceof Player) {
          Player p = (Player) e.getItem();

          // Set visibility
          if (lastData != null && !isLoading) {
            String playerName = p.getName();
            boolean selected = selection.contains(playerName);
            DataTree playerData = checkPlayerData(playerName);
            // A newly selected player with no data is built from the defaults right away, which
            // runs the stat queries for that player.
            if (selected && playerData == null)
              playerData = initPlayerDefaults(StatProcessorFactory.createStatProcessor(getDocument()), playerName);
            if (playerData != null)
              playerData.put("visible", selected ? "yes" : "no");
          }
        } else
          assert false : "Unexpected data type in Player list: " + e.getItem().getClass().getName();
        // While loading, nothing is marked dirty or stored, so rebuilding the list does not
        // rewrite the element data.
        if (!isLoading) {
          setDirty(true);
          if (lastData != null)
            storeEditor(lastData);
        }
        ApplicationFrame.getTopicTree().updateChildren(PersonnelElement.this);
      }
    });

    refreshPlayerImagesButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (lastData != null) {
          DataTree doc = lastData.getParent();
          // Builds the cache folder "players/<league>/<team>/" from the parent document's data,
          // the same prefix that defaultPlayerPhoto uses for each player file.
          String teamPlayerDirectory = "players/" + doc.getString("league", "") + "/" + doc.getString("team", "") + "/";
          String warningPrompt = FastScoutStrings.getString("this.will.remove.all.cached.player.pictures");
          ImageManager.clearCache(teamPlayerDirectory, warningPrompt);
        }
      }
    });

    positionSelectorPanel.setBackground(Color.white);
    positionSelectors.setBackground(Color.white);
    positionSelectors.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Filter changes rebuild the list only once the editor is bound to data and not loading.
        if (lastData != null && !isLoading)
          updatePlayerList();
      }
    });

    showAllPlayers.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Showing all players disables the position choices, because getPositionsList then takes
        // every listed position, selected or not.
        boolean enabled = !showAllPlayers.isSelected();
        positionSelectors.setEnabled(enabled);
        posSelectAll.setEnabled(enabled);
        posSelectNone.setEnabled(enabled);

        if (!isLoading)
          updatePlayerList();
      }
    });

    includeInactive.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (!isLoading)
          updatePlayerList();
      }
    });

    // Shared by all section check boxes. The event item is the box itself, so initPlayer loads
    // only that section into the open player. setSelected fires this listener whenever the state
    // changes, including from initConfiguration, and the player is then marked dirty so the
    // section is written back.
    photoCheck.addItemListener(sectionListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        adjustVisibleSections();

        initPlayer(StatProcessorFactory.createStatProcessor(getDocument()), editingPlayer, (Component) e.getItem());

        setPlayerDirty(true);
      }
    });
    infoTableCheck.addItemListener(sectionListener);
    statsTableCheck.addItemListener(sectionListener);
    recentGamesCheck.addItemListener(sectionListener);
    textCheck.addItemListener(sectionListener);
    listCheck.addItemListener(sectionListener);
    list2Check.addItemListener(sectionListener);
    fdPlaysCheck.addItemListener(sectionListener);

    // One listener for all editors: any content change marks the open player dirty, which also
    // marks the element dirty.
    infoTable.addChangeListener(changeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        setPlayerDirty(true);
      }
    });
    statsTable.addChangeListener(changeListener);
    recentGames.addChangeListener(changeListener);
    text.addChangeListener(changeListener);
    list.addChangeListener(changeListener);
    listL.addChangeListener(changeListener);
    listR.addChangeListener(changeListener);

    // Leaving an editor stores the open player. storePlayer returns at once unless something
    // changed, so frequent focus changes cost little.
    infoTable.addFocusListener(focusListener = new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        storePlayer(editingPlayer);
      }
    });
    statsTable.addFocusListener(focusListener);
    recentGames.getRichTextTable().addFocusListener(focusListener);
    text.addFocusListener(focusListener);
    list.addFocusListener(focusListener);
    listL.addFocusListener(focusListener);
    listR.addFocusListener(focusListener);

    cbSplitWidths.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setPlayerDirty(true);
      }
    });

    photoCheck.setOpaque(false);
    infoTableCheck.setOpaque(false);
    statsTableCheck.setOpaque(false);
    recentGamesCheck.setOpaque(false);
    textCheck.setOpaque(false);
    listCheck.setOpaque(false);
    list2Check.setOpaque(false);
    fdPlaysCheck.setOpaque(false);
    // The check boxes and their labels stay hidden in player editors; only getDefaultsPanel shows
    // them.
    photoCheck.setVisible(false);
    infoTableCheck.setVisible(false);
    statsTableCheck.setVisible(false);
    recentGamesCheck.setVisible(false);
    textCheck.setVisible(false);
    listCheck.setVisible(false);
    list2Check.setVisible(false);
    fdPlaysCheck.setVisible(false);
    photoCheckLabel.setVisible(false);
    infoTableCheckLabel.setVisible(false);
    statsTableCheckLabel.setVisible(false);
    recentGamesCheckLabel.setVisible(false);
    textCheckLabel.setVisible(false);
    listCheckLabel.setVisible(false);
    list2CheckLabel.setVisible(false);
    fdPlaysCheckLabel.setVisible(false);


    editorScroll.getViewport().setBackground(Color.white);
    playsScroll.setPreferredSize(new Dimension(20, 150));
    photo.setPreferredSize(new Dimension(PHOTO_SIZE, PHOTO_SIZE));
    photo.setBorder(BorderFactory.createEtchedBorder());
    photo.setHorizontalAlignment(JLabel.CENTER);

    photoViewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The button's caption holds the current photo path, set by updatePlayerPhoto, and serves
        // as the image key. When no image is available the user gets a message instead of a
        // dialog.
        ImageIcon icon = ImageManager.getImageIcon(photoViewButton.getText());
        if (icon == null) {
          JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                  "Sorry. No image available.",
                  Commons.getAppName(),
                  JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        JDialog dialog = new JDialog(ApplicationFrame.getInstance(), photoViewButton.getText(), false);
        dialog.add(new JLabel(icon));
        dialog.pack();
        dialog.setVisible(true);
      }
    });

    photoViewCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hiding the photo controls follows the include choice at once, and the dirty mark lets
        // storePlayer save INCLUDEPHOTO.
        photoInfoPanel.setVisible(photoViewCheck.isSelected());
        setPlayerDirty(true);
      }
    });

    photoBrowse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The browser starts from the last path. Its result becomes the player's PHOTO and the
        // shown image.
        updatePlayerPhoto(ImageManager.browseImage("Select a player image....", lastPhotoPath));
        setPlayerDirty(true);
      }
    });

    photoDefault.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Replaces the photo with the per-player path derived from the open player's name.
        updatePlayerPhoto(defaultPlayerPhoto(editingPlayer.getName()));
        setPlayerDirty(true);
      }
    });

    addPlays.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Plays come from the last opened plays project. Without one the user is told and
          // nothing changes.
          Project project = ProjectManager.getLastFastDrawProject();
          if (project == null) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "Could not locate FastDraw data file.",
                    Commons.getAppName(),
                    JOptionPane.ERROR_MESSAGE);
            return;
          }

          PlaySelectorDialog psd = new PlaySelectorDialog(ApplicationFrame.getInstance(), project);
          if (psd.ok) {
            // Selected plays are appended after the existing rows, with no check for duplicates,
            // and the model is told the data changed.
            plays.addAll(psd.viewer.getSelectedPlays());
            playsTableModel.fireTableDataChanged();
            setPlayerDirty(true);
          }
        }
        catch (Exception x) {
          new UnhandledExceptionHandler().uncaughtException(x);
        }
      }
    });

    rmPlays.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int[] rows = playsTable.getSelectedRows();
        // getSelectedRows returns rows in ascending order, so removing from the end keeps the
        // other indexes valid. For rows [1, 3], row 3 goes first; removing row 1 first would have
        // shifted the old row 3 to 2.
        for (int i = rows.length - 1; i >= 0; i--)
          plays.remove(rows[i]);
        playsTableModel.fireTableDataChanged();
        setPlayerDirty(true);
      }
    });
  }

  @Override
  public JPanel getConfigurationPanel() {
    // There is no common configuration panel
    return null;
  }

  @Override
  public JPanel getDefaultsPanel() {
    // Need to make these visible even if not included for each individual player
    photoCheck.setVisible(true);
    infoTableCheck.setVisible(true);
    statsTableCheck.setVisible(true);
    recentGamesCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    textCheck.setVisible(true);
    listCheck.setVisible(true);
    list2Check.setVisible(true);
    fdPlaysCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    photoCheckLabel.setVisible(true);
    infoTableCheckLabel.setVisible(true);
    statsTableCheckLabel.setVisible(true);
    recentGamesCheckLabel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
    textCheckLabel.setVisible(true);
    listCheckLabel.setVisible(true);
    list2CheckLabel.setVisible(true);
    fdPlaysCheckLabel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));

    photoLabel.setVisible(false);
    infoTableLabel.setVisible(false);
    statsTableLabel.setVisible(false);
    recentGamesLabel.setVisible(false);
    textLabel.setVisible(false);
    listLabel.setVisible(false);
    list2Label.setVisible(false);
    fdPlaysLabel.setVisible(false);

    photoViewCheck.setVisible(false);
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      playerEditorPanel.add(positionSelectorPanel, 0);        // first
    return editorScrollPanel;
  }

  @Override
  public JPanel getEditorPanel() {
    // Moves the position filter back to the top of the third column of the player-selection panel.
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      playerCol3.add(positionSelectorPanel, 0);               // top of column
    return playerPanel;
  }

  @Override
  public FSRichTextTable getRichTextTable() {
    // Stats table first, then info table, then the recent-games table, or null when none is
    // enabled. So with stats and info both on, the stats table is returned.
    return
            statsTableCheck.isSelected() ? statsTable :
                    infoTableCheck.isSelected() ? infoTable :
                            recentGamesCheck.isSelected() ? recentGames.getRichTextTable() :
                                    null;
  }

  @Override
  public FSRichTextList getRichTextList() {
    // The single list wins over the two-column list. Of the two-column pair only the left list is
    // ever returned.
    return listCheck.isSelected() ? list :
            list2Check.isSelected() ? listL :
                    null;
  }

  private void adjustVisibleSections() {
    // A section shows exactly when its box is checked. Recent games and plays also need the BASIC
    // license level.
    photoPanel.setVisible(photoCheck.isSelected());
    infoTablePanel.setVisible(infoTableCheck.isSelected());
    statsTablePanel.setVisible(statsTableCheck.isSelected());
    recentGamesPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) && recentGamesCheck.isSelected());
    textPanel.setVisible(textCheck.isSelected());
    listPanel.setVisible(listCheck.isSelected());
    list2Panel.setVisible(list2Check.isSelected());
    fdPlaysPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) && fdPlaysCheck.isSelected());
  }

  // -----------------------------------------------------------------------------------
  // Section configuration

  @Override
  public void initConfiguration(DataTree config) {
    // Keys missing from config fall back to the constructor's initial states: photo, info, stats
    // and text on, the rest off.
    photoCheck.setSelected(config.getBoolean(PHOTO_ENABLED, true));
    infoTableCheck.setSelected(config.getBoolean(INFO_ENABLED, true));
    statsTableCheck.setSelected(config.getBoolean(TABLE_ENABLED, true));
    recentGamesCheck.setSelected(config.getBoolean(GAMES_ENABLED, false));
    textCheck.setSelected(config.getBoolean(TEXT_ENABLED, true));
    listCheck.setSelected(config.getBoolean(LIST_ENABLED, false));
    list2Check.setSelected(config.getBoolean(LIST2_ENABLED, false));
    fdPlaysCheck.setSelected(config.getBoolean(FDPLAYS_ENABLED, false));

    adjustVisibleSections();
  }

  @Override
  public void initConfigurationAsIs(DataTree config) {
    // Unlike initConfiguration, a missing key here turns the section off, so only sections stored
    // as enabled appear.
    photoCheck.setSelected(config.getBoolean(PHOTO_ENABLED, false));
    infoTableCheck.setSelected(config.getBoolean(INFO_ENABLED, false));
    statsTableCheck.setSelected(config.getBoolean(TABLE_ENABLED, false));
    recentGamesCheck.setSelected(config.getBoolean(GAMES_ENABLED, false));
    textCheck.setSelected(config.getBoolean(TEXT_ENABLED, false));
    listCheck.setSelected(config.getBoolean(LIST_ENABLED, false));
    list2Check.setSelected(config.getBoolean(LIST2_ENABLED, false));
    fdPlaysCheck.setSelected(config.getBoolean(FDPLAYS_ENABLED, false));

    adjustVisibleSections();
  }

  @Override
  public void initAndStoreDefaults(DataTree defaults) {
    // Uses a processor built for no document. Marking the player dirty after initDefaults is
    // needed because initPlayer clears the flag, and storePlayer would otherwise write nothing.
    initDefaults(defaults, StatProcessorFactory.createStatProcessor(null));
    setPlayerDirty(true);
    storeDefaults(defaults);
  }

  @Override
  public void storeConfiguration(DataTree config) {
    config.put(PHOTO_ENABLED, photoCheck.isSelected());
    config.put(INFO_ENABLED, infoTableCheck.isSelected());
    config.put(TABLE_ENABLED, statsTableCheck.isSelected());
    config.put(GAMES_ENABLED, recentGamesCheck.isSelected());
    config.put(TEXT_ENABLED, textCheck.isSelected());
    config.put(LIST_ENABLED, listCheck.isSelected());
    config.put(LIST2_ENABLED, list2Check.isSelected());
    config.put(FDPLAYS_ENABLED, fdPlaysCheck.isSelected());
  }

  // -----------------------------------------------------------------------------------
  // The Individual Editor Panels

  @Override
  public void initDefaults(DataTree data, StatProcessor processor) {
    // Edits the defaults tree in place: it becomes editingPlayer, so section edits are written
    // into the defaults. isDefaults stops initPlayer and initTableFromDefaults from filling it
    // with player data, and the empty photo path shows the placeholder with browse and default
    // disabled.
    isDefaults = true;
    initPositionList(data);
    editingPlayer = data;
    initPlayer(processor, editingPlayer, null);
    updatePlayerPhoto("");

    // The "Show All Players" option is not offered in the defaults editor
    showAllPlayers.setVisible(false);

    // putDataTree creates the recent-games defaults subtree when it is missing before handing it
    // to recentGames.
    recentGames.initDefaults(data.putDataTree(RECENT_GAMES), processor);
  }

  private void initPlayer(StatProcessor processor, DataTree data, Component section) {
    if (data == null)
      return;

    // With no section given, every enabled section is loaded and the player is marked clean at the
    // end. With a section, only that section loads and the dirty flag is left to the caller. The
    // photo is included by default.
    if (photoCheck.isSelected() && (section == null || section == photoCheck)) {
      photoViewCheck.setSelected(data.getBoolean(INCLUDEPHOTO, true));
      photoInfoPanel.setVisible(photoViewCheck.isSelected());
    }

    // For a player without table data, loadTable copies the table from the defaults and fills in
    // this player's stats.
    if (infoTableCheck.isSelected() && (section == null || section == infoTableCheck))
      loadTable(infoTable, "INFO", data, true, processor);

    if (statsTableCheck.isSelected() && (section == null || section == statsTableCheck))
      loadTable(statsTable, "", data, true, processor);

    if (recentGamesCheck.isSelected() && (section == null || section == recentGamesCheck)) {
      // An empty recent-games subtree is filled only for a real player when defaults exist: the
      // defaults are copied in, the data items are refreshed for this player, the post step runs
      // and the new items are stamped with the document's creation date.
      DataTree recentGamesData = data.getDataTree(PersonnelElement.RECENT_GAMES);
      DataTree defaults = getDefaults().getDataTree(PersonnelElement.RECENT_GAMES);
      if (recentGamesData == null || recentGamesData.isEmpty()) {
        recentGamesData = data.putDataTree(RECENT_GAMES);

        // Only player instances are filled with data, never the defaults themselves.
        if (defaults != null && !isDefaults) {
          recentGames.setDocument(getDocument(), recentGamesData);
          preprocessRecentGames(processor, data);
          updatePlayerDataItems(processor, recentGamesData, data.getName());
          postprocessRecentGames(processor, recentGamesData);

          // Mark all new data items with the document creation date.
          recentGamesData.markAllToTimestamp(getDocument().getCreationDate().getTime());
        }
      }

      // Runs in every case, so even an empty or defaults subtree is shown in the recent-games
      // editor.
      recentGames.initEditor(getDocument(), recentGamesData);
    }

    if (textCheck.isSelected() && (section == null || section == textCheck))
      text.setText(data.getString("text", ""));

    if (listCheck.isSelected() && (section == null || section == listCheck))
      loadList(list, "", data);

    if (list2Check.isSelected() && (section == null || section == list2Check)) {
      loadList(listL, "L", data);
      loadList(listR, "R", data);
      // Stored widths of 25 and 75 give "25/75", which selects that split; with nothing stored the
      // result is "50/50".
      int widthL = data.getInteger("widthL", DEFAULT_LIST_L_WIDTH_PERCENTAGE);
      int widthR = data.getInteger("widthR", DEFAULT_LIST_R_WIDTH_PERCENTAGE);
      String strWidth = String.format("%d/%d", widthL, widthR);
      cbSplitWidths.setSelectedItem(strWidth);
    }

    if (fdPlaysCheck.isSelected() && (section == null || section == fdPlaysCheck)) {
      // Each stored UUID is looked up in the last project. A play that is not found is kept as a
      // reference named "Could not find play", so its UUID survives the next save. Without a
      // project or stored ids the list is left empty.
      Project fdProject = ProjectManager.getLastFastDrawProject();
      plays.clear();
      String[] playids = data.getStringArray(PLAYIDS);
      if (fdProject != null && playids != null) {
        for (String uuid : playids) {
          Play p = fdProject.getPlayByUUID(uuid);
          if (p == null) {
            p = new PlayRef(fdProject, uuid);
            p.setName("Could not find play");
          }
          plays.add(p);
        }
      }
      playsTableModel.fireTableDataChanged();
    }

    if (section == null)
      setPlayerDirty(false);
  }

  /**
   * Uses the stored cells when any cell past the first two has visible text, otherwise the
   * defaults copy. Stored widths are kept only when there is one per column; otherwise every
   * column gets 75, so six columns with four stored widths give six widths of 75.
   */
  private void loadTable(FSRichTextTable table, String suffix, DataTree data, boolean colHeadersDefault, StatProcessor processor) {
    ArrayList2D<String> idatatable = null;

    // If this player has no table data and there is an appropriate default, initialize from template
    if (isTableEmpty(data, suffix)) {
      idatatable = initTableFromDefaults(processor, data, suffix, 1, true);
    }
    // Table has data in it, read from idata
    else {
      String[] idata = data.getStringArray("table" + suffix);
      idatatable = new ArrayList2D(idata);
    }

    Integer[] iwidths = data.getIntegerArray("colWidths" + suffix);
    if (iwidths == null || iwidths.length != idatatable.getColumnCount()) {
      iwidths = new Integer[idatatable.getColumnCount()];
      for (int c = 0; c < iwidths.length; c++)
        iwidths[c] = 75;
    }
    table.setTable(idatatable, iwidths);
    table.setColHeader(data.getBoolean("includeColHeader" + suffix, colHeadersDefault));
    table.setRowHeader(data.getBoolean("includeRowHeader" + suffix, false));
  }

  private void loadList(FSRichTextList list, String suffix, DataTree data) {
    // A player with no stored list gets a three-element array of null entries, and bullets are on
    // unless stored otherwise.
    list.setList(data.getStringArray("list" + suffix, new String[3]));
    list.setBulleted(data.getBoolean("bulleted" + suffix, true));
    list.setItemLevels(data.getIntegerArray("itemLevels" + suffix));
    list.setNumberFormat(data.getString("numberFormat" + suffix, ""));
  }

  // Copies the table from the defaults into the player data, filling in the player's stats.
  // Returns an empty table if there is no default table or the defaults are being edited.
  private ArrayList2D<String> initTableFromDefaults(StatProcessor processor, DataTree data, String suffix, int nRows, boolean isNew) {
    DataTree defaults = getDefaults();
    String[] tdata = defaults.getStringArray("table" + suffix);
    // In defaults mode, or with no default table, nothing is written and a blank table of nRows by
    // 6 is returned. Otherwise each cell is refreshed for this player, and the size, widths and
    // header flags are copied; note the row header falls back to true here but to false in
    // loadTable.
    if (tdata != null && !isDefaults) {
      String[] newData = new String[tdata.length];
      for (int i = 0; i < tdata.length; i++)
        newData[i] = processor.updateDataInHtml(tdata[i], data.getName());
      data.put("table" + suffix, newData);
      data.put("rowCount" + suffix, defaults.getInteger("rowCount" + suffix, nRows));
      data.put("colCount" + suffix, defaults.getInteger("colCount" + suffix, 6));
      data.put("colWidths" + suffix, defaults.getIntegerArray("colWidths" + suffix));
      data.put("includeRowHeader" + suffix, defaults.getBoolean("includeRowHeader" + suffix, true));
      data.put("includeColHeader" + suffix, defaults.getBoolean("includeColHeader" + suffix, false));

      // For a new player, stamp the copied items with the document creation date.
      if (isNew) {
        // Restoring passes isNew as false, so only new players get the document's creation date on
        // these items.
        long timestamp = getDocument().getCreationDate().getTime();
        ((Item) data.get("table" + suffix)).setTimestamp(timestamp);
        ((Item) data.get("rowCount" + suffix)).setTimestamp(timestamp);
        ((Item) data.get("colCount" + suffix)).setTimestamp(timestamp);
        ((Item) data.get("colWidths" + suffix)).setTimestamp(timestamp);
        ((Item) data.get("includeRowHeader" + suffix)).setTimestamp(timestamp);
        ((Item) data.get("includeColHeader" + suffix)).setTimestamp(timestamp);
      }
      return new ArrayList2D(newData);
    }

    return new ArrayList2D(nRows, 6, "");
  }

  // -----------------------------------------------------------------------------------

  @Override
  public void storeDefaults(DataTree data) {
    // The defaults keep the position filter as well as the section contents edited through the
    // shared player editor.
    savePositionList(data);
    storePlayer(data);
  }

  private void storePlayer(DataTree data) {
    // Writes only when something changed, and only the enabled sections; values of disabled
    // sections stay in the tree untouched. The dirty flag is cleared at the end, but the element's
    // own flag is not.
    if (data == null)
      return;                             // no data at the moment

    if (!isPlayerDirty)
      return;

    if (photoCheck.isSelected()) {
      data.put(INCLUDEPHOTO, photoViewCheck.isSelected());
    }

    if (infoTableCheck.isSelected())
      storeTable(infoTable, "INFO", data);

    if (statsTableCheck.isSelected())
      storeTable(statsTable, "", data);

    // The subtree is created when missing, so recent games always have a place to store into.
    if (recentGamesCheck.isSelected())
      recentGames.storeEditor(data.putDataTree(RECENT_GAMES));

    if (textCheck.isSelected())
      data.put("text", text.getText());

    if (listCheck.isSelected()) {
      storeList(list, "", data);
    }

    if (list2Check.isSelected()) {
      storeList(listL, "L", data);
      storeList(listR, "R", data);
      // The two percentages come from the split combo box, so "75/25" stores widthL 75 and widthR
      // 25.
      int[] widths = getList2ColumnWidths();
      data.put("widthL", widths[0]);
      data.put("widthR", widths[1]);
    }

    if (fdPlaysCheck.isSelected()) {
      String[] playids = new String[plays.size()];
      for (int i = 0; i < playids.length; i++)
        playids[i] = plays.get(i).getUUID();
      data.put(PLAYIDS, playids);
    }

    // Data is saved, it's no longer dirty
    setPlayerDirty(false);
  }

  private int[] getList2ColumnWidths() {
    // Splits the selected text on "/", so "25/75" gives [25, 75]. The three entries are all in
    // that form.
    String text = (String) cbSplitWidths.getSelectedItem();
    String[] strWidths = text.split("/");
    int[] widths = {Integer.parseInt(strWidths[0]), Integer.parseInt(strWidths[1])};
    return widths;
  }

  private void storeList(FSRichTextList list, String suffix, DataTree data) {
    data.put("list" + suffix, list.getList());
    data.put("bulleted" + suffix, list.isBulleted());
    // numbered is written as the opposite of bulleted, so the two keys always disagree in stored
    // data.
    data.put("numbered" + suffix, !list.isBulleted());
    data.put("itemLevels" + suffix, list.getItemLevels());
    data.put("numberFormat" + suffix, list.getNumberFormat());
  }

  private void storeTable(FSRichTextTable table, String suffix, DataTree data) {
    // The key suffix keeps the two tables apart, so "INFO" writes "tableINFO", "rowCountINFO" and
    // so on.
    data.put("table" + suffix, table.getTable().toStringArray());
    data.put("rowCount" + suffix, table.getRowCount());
    data.put("colCount" + suffix, table.getColumnCount());
    data.put("colWidths" + suffix, table.getWidths());
    data.put("includeColHeader" + suffix, table.isColHeader());
    data.put("includeRowHeader" + suffix, table.isRowHeader());
  }

  // -----------------------------------------------------------------------------------
  // The actual stats work
  @Override
  public void updateStats(DataTree data,
                          Document document,
                          ProgressWindow.Status progress,
                          boolean promptUser,
                          StatProcessor processor) {

    // Refreshes every player in PLAYERS; with none stored it returns at once. The open editor is
    // stored and dropped first so its content does not later overwrite the new numbers. One query
    // cache serves all players and is cleared in the finally block, even on cancel or error.
    String[] players = getPlayerList();
    if (players == null)
      return;

    UIUtils.performUITask(this::clearPlayerEditor);

    try {
      cacheDataItems(processor, data, document);
      for (String playerName : players) {
        progress.setMessage("Updating Stats for " + playerName + " in " + getTopic().getString("configuration.name"));
        // getPlayerData creates the player's data node if it does not exist yet
        DataTree playerData = getPlayerData(playerName);

        // With recent games on, the subtree is reset from the defaults before the whole player
        // tree is refreshed, so the recent games get new stats too, and the post step runs after.
        DataTree rgData = null;
        if (recentGamesCheck.isSelected())
          rgData = preprocessRecentGames(processor, playerData);
        updatePlayerDataItems(processor, playerData, playerName);
        if (rgData != null)
          postprocessRecentGames(processor, rgData);

        progress.advance();
        // Cancelling stops after the current player; players already done keep their new data.
        if (progress.isCanceled())
          break;
      }
    } finally {
      processor.clearQueryCache();
    }
  }

  @Override
  public void initializeInstance(StatProcessor processor, DataTree data, Document document, ProgressWindow.Status progress) {
    // Binds the element to the new data and copies the defaults in, then builds the check list,
    // creates every roster player from the defaults and stores the resulting selection as PLAYERS.
    setDocument(document, data);
    data.copyFrom(getDefaults());

    // lastData must be set before the player selection is stored into data
    lastData = data;
    try {
      cacheDataItems(processor, getDefaults(), document);

      // Start with an empty roster so nothing gets auto-selected.
      // The selection is stored at the end via data.put("players").
      data.remove(PLAYERS);

      // Update the UI
      UIUtils.performUITask(new Runnable() {
        public void run() {
          isLoading = true;
          initPositionList(data);
          // A null selection makes updatePlayerList select every name it lists: the filtered
          // roster plus any player marked visible in the data.
          updatePlayerList(data, null);
          isLoading = false;
        }
      });
      // All players on the roster, without position filtering
      List<String> allPlayers = document.getFullDocument().listPlayers(null, false, true);

      // Initialize each player instance, one at a time
      progress.increaseMax(allPlayers.size());
      // The cache filled above is shared: initPlayerDefaults skips its own caching when the
      // processor already reports a cache in use. Each player is created in a UI task, because the
      // check boxes it reads belong to the UI.
      for (final String player : allPlayers) {
        progress.setMessage("Initializing " + player + " in " + getLabel());

        // Create the player instance
        UIUtils.performUITask(new Runnable() {
          public void run() {
            initPlayerDefaults(processor, player);
          }
        });
        progress.advance();
        if (progress.isCanceled())
          break;
      }

      // Set the selection array
      data.put(PLAYERS, getPlayerSelectionArray());
    } finally {
      processor.clearQueryCache();
    }
  }

  // -----------------------------------------------------------------------------------
  // Data and Editors
  @Override
  public void initEditor(Document document, DataTree data) {
    // Binds the editor to data and rebuilds the filter and the check list from it. A data tree
    // without PLAYERS selects every listed player. isLoading is reset in finally, so an exception
    // cannot leave the listeners muted.
    super.initEditor(document, data);
    lastData = data;
    isDefaults = false;

    isLoading = true;
    try {
      initPositionList(data);
      showAllPlayers.setVisible(true);
      updatePlayerList(data, DataTree.getStringArray(data, PLAYERS, null));
    }
    finally {
      isLoading = false;
    }
  }

  @Override
  public void setDocument(Document doc, DataTree data) {
    // Pending edits are written into the old data before the binding is dropped; clearing lastData
    // makes the next getChildEditor rebuild the editor.
    if (lastData != null) {
      storeEditor(lastData);
      lastData = null;
    }
    super.setDocument(doc, data);

    // Registers each selected player's expected image under "players/<league>/<team>/<name>.jpg"
    // with the image manager.
    if (getPlayerList() != null)
      for (String p : getPlayerList())
        ImageManager.register("players/" + doc.getLeague() + "/" + doc.getTeam() + "/" + p + ".jpg");
  }

  private String[] getPlayerSelectionArray() {
    // Names come out in check-list order, which is the order PLAYERS and the child entries take.
    ArrayList<Player> selection = playerList.getSelection();
    String sel[] = new String[selection.size()];
    for (int i = 0; i < sel.length; i++)
      sel[i] = selection.get(i).getName();
    return sel;
  }

  private void updatePlayerList() {
    // Keeps the current selection through the rebuild, then marks the element dirty and stores it,
    // so PLAYERS follows the new list.
    String[] sel = getPlayerSelectionArray();
    updatePlayerList(lastData, sel);
    setDirty(true);
    storeEditor(lastData);
  }

  /**
   * Builds the list in three groups: the given selected names in order, then unlisted players
   * marked visible in data (also selected), then the rest of the filtered roster unselected. With
   * selection [B], A marked visible and roster [A, B, C], the list is B and A checked, then C.
   * Null data leaves the list empty.
   */
  private void updatePlayerList(DataTree data, String[] selectedPlayers) {
    this.selection.clear();
    playerList.removeAll();

    if (data == null)
      return;

    FullDocument doc = getFullDocument(data);

    // Fetch all players for the current positions list
    ArrayList<String> positions = getPositionsList();
    final List<String> roster = doc.listPlayers(positions, false, includeInactive.isSelected());
    final List<String> fullRoster = doc.listPlayers(null, false, true);

    // inFilter comes from the filtered roster and onRoster from the full roster, so a selected
    // name missing from both is shown with " *" and the merge arrow.
    if (selectedPlayers != null)
      for (String p : selectedPlayers)
        addPlayerToPlayerList(p, true, roster.contains(p), fullRoster.contains(p));

    // Add all players from element tree, regardless of position list
    new DataTreeVisitor() {
      protected boolean visitNode(DataTree node) {
        String name = node.getName();
        if ("yes".equals(node.getString("visible", "no")) && !selection.contains(name))
          addPlayerToPlayerList(name, true, roster.contains(name), fullRoster.contains(name));
        return false;
      }
    }.walk(data);

    // Roster players not already listed are added unselected; only they are assumed to match the
    // filter and the roster.
    for (String name : roster)
      if (!selection.contains(name))
        addPlayerToPlayerList(name, false, true, true);

    if (selectedPlayers == null)
      playerList.selectAll();

    playerList.invalidate();
    playerListScroll.revalidate();
    // Scrolls back to the top so the rebuilt list is seen from its first entry.
    playerList.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    playerListScroll.repaint();
  }

  private void addPlayerToPlayerList(String p, boolean selected, boolean inFilter, boolean onRoster) {
    Player player = new Player(p);
    player.setOnRoster(onRoster);
    player.setInFilter(inFilter);
    // Appending a selected name to selection here keeps the later checks in updatePlayerList from
    // adding it twice.
    playerList.add(player, selected);
    if (selected)
      selection.add(p);
  }

  // Returns the selected positions (all of them when showing all players); "(NA)" or an empty
  // selection adds null so players without a position are included.
  private ArrayList<String> getPositionsList() {
    // For example, a selection of "G" and "(NA)" gives ["G", null]; an empty selection gives
    // [null].
    ArrayList<String> positions = showAllPlayers.isSelected() ? positionSelectors.getArray() : positionSelectors.getSelection();
    if (positions.size() == 0 || positions.contains("(NA)")) {
      positions.remove("(NA)");
      positions.add(null);
    }
    return positions;
  }

  private void initPositionList(DataTree data) {
    // Available only at the BASIC license level. Stored positions are added selected; the league's
    // other positions from the stats database are added unselected, with a null position listed as
    // "(NA)". Without stored positions every entry is selected, so a league's new positions are
    // included too.
    if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      return;

    positionSelectors.removeAll();

    // Adds them all as selected
    String[] positions = DataTree.getStringArray(data, POSITIONS, null);
    if (positions != null)
      for (String pos : positions)
        positionSelectors.add(pos, true);

    MyTeamManager myTeamManager = MainApp.getInstance().getMyTeamManager();
    if (myTeamManager != null) {
      // Add the league's other positions, unselected
      String defaultLeague = myTeamManager.getLeague();
      // The league comes from the parent document data, with the default team's league used when
      // there is no data or no stored league.
      String league = data == null ?
              defaultLeague :
              data.getParent().getString("league", defaultLeague);

      List<String> available = StatsManager.queryList("SELECT distinct position FROM PLAYERSEASON " +
              "inner join season on playerseason.seasonid=season.id " +
              "inner join league on season.leagueid=league.id " +
              "where league.nick=? order by position", league);
      for (String pos : available) {
        if (pos == null)
          pos = "(NA)";
        if (!positionSelectors.contains(pos))
          positionSelectors.add(pos, false);
      }
    }

    // No stored positions: select everything
    if (positions == null)
      positionSelectors.selectAll();

    // Default the options
    showAllPlayers.setSelected(DataTree.getBoolean(data, ALL_PLAYERS, false));
    positionSelectors.setEnabled(!showAllPlayers.isSelected());


    includeInactive.setSelected(DataTree.getBoolean(data, INCLUDE_INACTIVE, false));
  }

  private void savePositionList(DataTree data) {
    if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
      return;

    ArrayList<String> positions = positionSelectors.getSelection();
    // The positions are written only when some are unselected or a list is already stored. An
    // element that has never been filtered therefore keeps no list and stays all-selected when its
    // league gains positions.
    if (positions.size() != positionSelectors.getArray().size() || data.getStringArray(POSITIONS) != null)
      data.put(POSITIONS, positions.toArray(new String[positions.size()]));
    data.put(ALL_PLAYERS, showAllPlayers.isSelected());
    data.put(INCLUDE_INACTIVE, includeInactive.isSelected());
  }

  @Override
  public void storeEditor(DataTree data) {
    // Writes nothing unless the element is dirty. Then it stores PLAYERS from the check list, the
    // filter, and the open player's sections, in that order.
    if (isDirty() && data != null) {
      data.put(PLAYERS, getPlayerSelectionArray());
      savePositionList(data);
      if (editingPlayer != null)
        storePlayer(editingPlayer);
    }
  }

  @Override
  protected void preprocessDefaults(StatProcessor processor, DataTree defaults) {
    if (defaults.isEmpty()) {
      // Brand-new defaults start with an empty player array, so a new element has no children
      // until players are chosen.
      defaults.put("players", new String[0]);
    }
  }

  @Override
  public boolean isEmpty(DataTree data, DataTree defaults) {
    // The element counts as empty when it has no players or when any single player lacks content
    // in one of the enabled sections.
    if (data == null)
      return true;

    if (getChildCount() == 0)
      return true;

    for (int i = 0; i < getChildCount(); i++)
      if (isChildEmpty(i))
        return true;

    return false;
  }

  // -----------------------------------------------------------------------------------
  // Printing
  @Override
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
    return template.getPersonnelElementById(id);
  }

  @Override
  public Class<? extends Primitive> getPrimitiveClass() {
    return Personnel.class;
  }

  @Override
  public String getPrintTopicType() {
    return "personnel";
  }

  // Methods for child elements
  @Override
  public int getChildCount() {
    String[] players = getPlayerList();
    // The child count is the length of the stored PLAYERS array, or 0 when none is stored.
    return players == null ? 0 : players.length;
  }

  @Nullable
  private String[] getPlayerList() {
    // Reads the current data each time, so the result follows the document binding and may be
    // null.
    return getCurrentData() == null ?
      null :
      getCurrentData().getStringArray(PLAYERS);
  }

  private void updatePlayerPhoto(String path) {
    // Records the path in lastPhotoPath and in the open player's PHOTO before updating the
    // display. An empty path shows the placeholder portrait; otherwise the image is prepared
    // asynchronously, and when prepImage returns false the label reads "Fetching Image..." until a
    // callback fires.
    lastPhotoPath = path;
    if (editingPlayer != null)
      editingPlayer.put(PHOTO, path);

    photo.setIcon(null);
    photoViewButton.setText(path);
    if (path.equals("")) {
      photo.setIcon(Images.getImageIcon("Portrait.png", 100));
      photoBrowse.setEnabled(!isDefaults);
      photoDefault.setEnabled(!isDefaults);
      photoBrowse.setText("Select Photo");
    }
    else if (!ImageManager.prepImage(new ImageManager.ImageTask(path) {
      public void imageReady(boolean deferred) {
        // Loads from lastPhotoPath, not the task's path, so a quicker later choice is not replaced
        // by an older image.
        ImageIcon image = ImageManager.getImageIcon(lastPhotoPath, PHOTO_SIZE);
        if (image != null) {
          photo.setText("");
          photo.setIcon(image);
          photoBrowse.setText("Change Photo");
          photoViewButton.setEnabled(true);
        }
        else
          imageUnavailable();
      }

      public void imageUnavailable() {
        // Falls back to the placeholder only when the failed task matches the latest path, so a
        // failure for an older path leaves the current photo alone.
        if (samePath(lastPhotoPath)) {
          photo.setText("");
          photo.setIcon(Images.getImageIcon("Portrait.png", 100));
          photoBrowse.setText("Select Photo");
          photoViewButton.setEnabled(false);
        }
      }
    })) {
      photo.setText("Fetching Image...");
    }

    // Player photos also serve as child icons in the topic tree, which the defaults do not have.
    if (!isDefaults) {
      // Repaint the tree so the child icon shows the new photo
      ApplicationFrame.getTopicTree().repaint();
    }
  }

  protected String defaultPlayerPhoto(String playerName) {
    // With league L, team T and player Smith this gives "players/L/T/Smith.jpg", the same layout
    // registered in setDocument.
    Document doc = getDocument();
    return "players/" + doc.getLeague() + "/" + doc.getTeam() + "/" + playerName + ".jpg";
  }

  private String getPlayerPhotoPath(int i) {
    // Returns "" when there is no PLAYERS array. A player without data, or without a stored PHOTO,
    // gets the default per-player path.
    String[] players = getPlayerList();
    if (players == null)
      return "";

    String playerName = i >= players.length ? null : players[i];
    DataTree player = playerName == null ? null : checkPlayerData(playerName);
    String defaultPath = defaultPlayerPhoto(playerName);
    return player == null ? defaultPath : player.getString(PHOTO, defaultPath);
  }


  // -----------------------------------------------------------------------------------
  // Child nodes
  @Override
  public JPanel getChildEditor(int i) {
    // Rebinds when the current data changed, stores the previously open player, then opens player
    // i, creating its data from the defaults under a wait cursor when missing. An index outside
    // PLAYERS leaves no player open but still returns the editor panel.
    isDefaults = false;
    if (lastData != getCurrentData())
      initEditor(getDocument(), getCurrentData());

    clearPlayerEditor();
    String[] players = getPlayerList();
    if (i >= 0 && players != null && i < players.length) {
      String playerName = players[i];
      editingPlayer = checkPlayerData(playerName);
      StatProcessor processor = StatProcessorFactory.createStatProcessor(getDocument());
      if (editingPlayer == null) {
        Cursor saveCursor = ApplicationFrame.getInstance().getCursor();
        ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        editingPlayer = initPlayerDefaults(processor, playerName);
        ApplicationFrame.getInstance().setCursor(saveCursor);
      }

      initPlayer(processor, editingPlayer, null);
      updatePlayerPhoto(getPlayerPhotoPath(i));
    }

    return editorScrollPanel;
  }

  // Checks if we have detail data for this player
  private DataTree checkPlayerData(String playerName) {
    // Looks the name up without creating anything; without current data it returns null.
    playerName = normalizePlayerDataName(playerName);

    return getCurrentData() != null ? (getCurrentData().getDataTree(playerName)) : null;
  }

  // Get player details, creating if necessary.
  private DataTree getPlayerData(String playerName) {
    // Creates an empty subtree on first use. The name is normalized the same way as in
    // checkPlayerData, so both methods reach the same tree.
    playerName = normalizePlayerDataName(playerName);
    return getCurrentData().putDataTree(playerName);
  }

  // Strips the jersey number and any periods from the name
  private String normalizePlayerDataName(String playerName) {
    // "12 J.R. Smith" becomes "J.R. Smith" and then "JR Smith".
    playerName = stripJerseyNumber(playerName);
    return playerName.replaceAll("\\.", "");
  }

  private void clearPlayerEditor() {
    // Stores the open player before dropping it, so edits are never lost when another player is
    // opened.
    if (editingPlayer != null)
      storePlayer(editingPlayer);
    editingPlayer = null;
  }

  public String getEditingPlayerName() {
    return editingPlayer == null ? null : editingPlayer.getName();
  }

  // -----------------------------------------------------------------------------------
  // Appearance in the Element Tree
  @Override
  public String getChildLabel(int i) {
    // Prefixes the jersey number, giving labels such as "07 Smith", or "## Smith" when no number
    // is found; stripJerseyNumber removes exactly this prefix.
    String playerName = getPlayerName(i);
    String jersey = getPlayerJersey(playerName);
    return (jersey != null ? jersey + " " : "") + playerName;
  }

  @Override
  public ImageIcon getChildIcon(int i, int size) {
    // No path means no icon. An image not loaded yet returns null and starts a load that repaints
    // the tree when it finishes later.
    String photoPath = getPlayerPhotoPath(i);
    if ("".equals(photoPath))
      return null;

    ImageIcon image = ImageManager.getImageIcon(photoPath, size);
    if (image == null)
      ImageManager.prepImage(new ImageManager.ImageTask(photoPath) {
        public void imageReady(boolean deferred) {
          if (deferred)
            ApplicationFrame.getTopicTree().repaint();
        }
      });

    return image;
  }

  public void restorePlayerTableDefaults(final ProgressWindow.Status progress, final StatProcessor processor) {
    // Restores each listed player in its own UI task, sharing one query cache for the run. Any
    // exception goes to the unhandled-exception handler, and the cache is cleared in finally.
    try {
      cacheDataItems(processor, getDefaults(), getDocument());
      for (final String p : getPlayerList()) {
        UIUtils.performUITask(new Runnable() {
          public void run() {
            restorePlayerTableDefaults(processor, p);
          }
        });
        progress.advance();
      }
    } catch (Exception ex) {
      new UnhandledExceptionHandler().uncaughtException(ex);
    } finally {
      processor.clearQueryCache();
    }
  }

  // Restores only the data portion of player tables, recent games, text and lists.
  public void restorePlayerTableDefaults(StatProcessor processor, String playerName) {
    // The open player is stored and dropped first so its editor cannot later overwrite the
    // restored data. The processor's cache is reused when one is in use, as in the batch restore
    // above.
    if (editingPlayer != null) {
      storePlayer(editingPlayer);
      editingPlayer = null;
    }
    boolean useCache = !processor.isCacheInUse();
    try {
      if (useCache)
        cacheDataItems(processor, getDefaults(), getDocument());

      DataTree player = getPlayerData(playerName);

      // Tables are copied again from the defaults, with 1 or 2 fallback rows. Text and lists keep
      // their content and only have their embedded data refreshed.
      if (infoTableCheck.isSelected())
        initTableFromDefaults(processor, player, "INFO", 1, false);

      if (statsTableCheck.isSelected())
        initTableFromDefaults(processor, player, "", 2, false);

      if (recentGamesCheck.isSelected()) {
        DataTree rgData = preprocessRecentGames(processor, player);
        updatePlayerDataItems(processor, rgData, playerName);
        postprocessRecentGames(processor, rgData);
      }

      if (textCheck.isSelected())
        updatePlayerDataItem((Item) player.get("text"), processor, playerName);

      if (listCheck.isSelected())
        updatePlayerDataItem((Item) player.get("list"), processor, playerName);

      if (list2Check.isSelected()) {
        updatePlayerDataItem((Item) player.get("listL"), processor, playerName);
        updatePlayerDataItem((Item) player.get("listR"), processor, playerName);
      }

    } finally {
      if (useCache)
        processor.clearQueryCache();
    }
  }

  private DataTree preprocessRecentGames(StatProcessor processor, DataTree player) {
    // Creates the player's recent-games subtree when missing, copies the recent-games defaults
    // into it, binds recentGames to it and runs its pre-step. Callers refresh the subtree's items
    // and then call postprocessRecentGames on it.
    DataTree rgData = player.putDataTree(RECENT_GAMES);
    DataTree rgDefaults = getDefaults().getDataTree(RECENT_GAMES);
    if (rgDefaults != null)
      rgData.copyFrom(rgDefaults);
    recentGames.setDocument(getDocument(), rgData);
    recentGames.preprocessDefaults(processor, rgData);
    return rgData;
  }

  private void  postprocessRecentGames(StatProcessor processor, DataTree rgData) {
    recentGames.postprocessDefaults(rgData, processor);
  }

  public void restorePlayerDefaults(final int childIndex, final StatProcessor processor) {
    // Rebuilds the player from the defaults, stamps every item with the current time rather than
    // the document's creation date, then reloads the editor on the UI thread.
    final DataTree editingPlayer = initPlayerDefaults(processor, getPlayerName(childIndex));
    editingPlayer.markAllToTimestamp(System.currentTimeMillis());
    UIUtils.performUITask(new Runnable() {
      public void run() {
        initPlayer(processor, editingPlayer, null);
      }
    });
  }

  private DataTree initPlayerDefaults(StatProcessor processor, String playerName) {
    // Copies the defaults into the player's tree and refreshes every data item for this player,
    // sets the default photo path, and stamps all items with the document's creation date.
    DataTree editingPlayer = getPlayerData(playerName);
    editingPlayer.copyFrom(getDefaults());

    boolean useCache = !processor.isCacheInUse();
    try {
      // Cache the queries unless a cache is already in use
      if (useCache)
        cacheDataItems(processor, editingPlayer, ApplicationFrame.getTopicTree().getDocumentNode().getDocument());

      if (recentGamesCheck.isSelected())
        preprocessRecentGames(processor, editingPlayer);

      updatePlayerDataItems(processor, editingPlayer, editingPlayer.getName());

      if (recentGamesCheck.isSelected())
        postprocessRecentGames(processor, editingPlayer.getDataTree(RECENT_GAMES));
    } finally {
      if (useCache)
        processor.clearQueryCache();
    }

    editingPlayer.put(PHOTO, defaultPlayerPhoto(playerName));

    // Stamp all items with the document creation date
    editingPlayer.markAllToTimestamp(getDocument().getCreationDate().getTime());
    return editingPlayer;
  }

  public void updatePlayerData(final StatProcessor processor, final int childIndex) {
    // Load editor for player (does not update)
    final Cursor saveCursor = ApplicationFrame.getInstance().getCursor();
    // Opens the player, stores pending edits, refreshes its stats and reloads the editor, with a
    // wait cursor throughout. The player is looked up by its place in selection, which has to
    // match the child index.
    ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    UIUtils.performUITask(new Runnable() {
      public void run() {
        getChildEditor(childIndex);
      }
    });
    final DataTree editingPlayer = getPlayerData(selection.get(childIndex));
    // Checks that the tree looked up by name is the one getChildEditor just opened.
    assert editingPlayer != null && editingPlayer == this.editingPlayer;
    UIUtils.performUITask(new Runnable() {
      public void run() {
        storePlayer(editingPlayer);
      }
    });

    // Perform update
    try {
      cacheDataItems(processor, editingPlayer, getDocument());

      DataTree rgData = null;
      if (recentGamesCheck.isSelected())
        rgData = preprocessRecentGames(processor, editingPlayer);
      updatePlayerDataItems(processor, editingPlayer, editingPlayer.getName());
      if (rgData != null)
        postprocessRecentGames(processor, rgData);
    } finally {
      processor.clearQueryCache();
    }

    // Reinitialize editor after update
    UIUtils.performUITask(new Runnable() {
      public void run() {
        initPlayer(processor, editingPlayer, null);
      }
    });

    ApplicationFrame.getInstance().setCursor(saveCursor);
  }

  // Updates the stats in every string and string array item of the tree, recursively.
  void updatePlayerDataItems(StatProcessor processor, DataTree data, String playerName) {
    // Strings and string arrays at any depth are refreshed, including those inside the
    // recent-games subtree; other entries are left untouched.
    for (Object o : data)
      if (o instanceof Item)
        updatePlayerDataItem((Item) o, processor, playerName);
      else if (o instanceof DataTree)
        updatePlayerDataItems(processor, (DataTree) o, playerName);
  }

  private void updatePlayerDataItem(Item item, StatProcessor processor, String playerName) {
    // The case 1 branch treats the data as one HTML string, and the case 13 branch as an array of
    // them. The refreshed value is put back under the same name on the parent, which replaces the
    // item.
    switch (item.getType()) {
      case 1: {
        String newHtml = processor.updateDataInHtml((String) item.getData(), playerName);
        item.getParent().put(item.getName(), newHtml);
        break;
      }

      case 13: {
        String[] old = (String[]) item.getData();
        String[] nu = new String[old.length];
        for (int i = 0; i < old.length; i++)
          nu[i] = processor.updateDataInHtml(old[i], playerName);
        item.getParent().put(item.getName(), nu);
        break;
      }
    }
  }

  private String getPlayerName(int i) {
    String[] players = getPlayerList();
    // Returns "" for an index past the end or when there is no PLAYERS array.
    return players == null || i >= players.length ? "" : players[i];
  }

  private String getPlayerJersey(String playerName) {
    Document doc = getDocument();
    // Looks up the player's number for the document's team, league and season, padded to two
    // digits so 7 becomes "07". When no row is found it returns "##".
    String jersey = StatsManager.queryString("SELECT TOP 1 LPAD( Number, 2, '0' ) " +
                    "FROM PlayerSeason  " +
                    "INNER JOIN Player on PlayerSeason.playerid=Player.id  " +
                    "INNER JOIN Team on Team.id=PlayerSeason.teamid  " +
                    "INNER JOIN League on League.id=Team.leagueid  " +
                    "INNER JOIN Season on Season.id=PlayerSeason.seasonid " +
                    "WHERE Player.Name=? AND Team.name=? AND League.nick=? AND Season.name=?",
            playerName, doc.getTeam(), doc.getLeague(), doc.getSeason());

    return jersey == null ? "##" : jersey;
  }

  @Override
  public boolean isChildEmpty(int i) {
    // A player counts as empty when it has no data, or when any enabled table, recent games, text
    // or list has no visible text after HTML is reduced to plain text. The photo and play sections
    // are not checked.
    String[] playerList = getPlayerList();
    if (playerList == null)
      return true;

    DataTree childData = checkPlayerData(playerList[i]);
    if (childData == null)
      return true;

    if (infoTableCheck.isSelected() && isTableEmpty(childData, "INFO"))
      return true;

    if (statsTableCheck.isSelected() && isTableEmpty(childData, ""))
      return true;

    if (recentGamesCheck.isSelected()
            && recentGames.isEmpty(childData.getDataTree(RECENT_GAMES), getDefaults().getDataTree(RECENT_GAMES)))
      return true;

    if (textCheck.isSelected()) {
      String text = childData.getString("text");
      if (text == null || "".equals(HtmlEditor.makePlainText(text).trim()))
        return true;
    }

    if (listCheck.isSelected()) {
      String[] list = childData.getStringArray("list");
      if (list == null)
        return true;
      boolean hasData = false;
      for (String s : list)
        if (!"".equals(HtmlEditor.makePlainText(s).trim()))
          hasData = true;
      if (!hasData)
        return true;
    }
    if (list2Check.isSelected()) {
      String[] list = childData.getStringArray("listL");
      boolean hasData = false;
      if (list != null)
        for (String s : list)
          if (!"".equals(HtmlEditor.makePlainText(s).trim()))
            hasData = true;
      list = childData.getStringArray("listR");
      if (list != null)
        for (String s : list)
          if (!"".equals(HtmlEditor.makePlainText(s).trim()))
            hasData = true;
      if (!hasData)
        return true;
    }

    return false;

  }

  private boolean isTableEmpty(DataTree childData, String suffix) {
    // Entries before index 2 are not considered. For ["a", "b", "", " "] the table counts as
    // empty.
    String[] idata = childData.getStringArray("table" + suffix);
    if (idata == null)
      return true;
    boolean anyData = false;
    for (int j = 2; j < idata.length; j++)
      if (!"".equals(HtmlEditor.makePlainText(idata[j]).trim()))
        anyData = true;
    return !anyData;
  }

  @Override
  public void notifyChildrenReordered(TopicNode node) {
    // Removed items are hidden, not deleted, from player's element
    for (int i = 0; i < getChildCount(); i++)
      if (!node.hasChild(getChildLabel(i))) {
        DataTree playerData = checkPlayerData(getPlayerName(i));
        if (playerData != null)
          playerData.put("visible", "no");
      }

    ArrayList<String> newSelection = new ArrayList<String>(node.size());
    for (Node n : node) {
      // The new order comes from the tree labels with the jersey prefix removed; duplicate names
      // are kept once, at their first place.
      String playerName = stripJerseyNumber(n.getLabel());
      if (!newSelection.contains(playerName)) {
        newSelection.add(playerName);

        // Make sure they are marked visible again
        DataTree playerData = checkPlayerData(playerName);
        if (playerData != null)
          playerData.put("visible", "yes");
      }
    }

    String[] list = newSelection.toArray(new String[newSelection.size()]);
    getCurrentData().put(PLAYERS, list);
    // Clearing lastData makes setDocument skip storing into the old binding, and initEditor
    // rebuilds the check list from the new PLAYERS array.
    lastData = null;
    initEditor(getDocument(), getCurrentData());
  }

  public static String stripJerseyNumber(String label) {
    // Two characters from '#' and digits followed by a space are dropped, so "07 Smith" and "##
    // Smith" become "Smith", while "7 Smith" is returned unchanged.
    if (label.matches("^[#0-9][#0-9] .*"))
      return label.substring(3);
    return label;
  }

  @Override
  public void importChildNode(TopicChildLeaf node, TopicNode oldParent) {
    // Stores the open player first; the moved player's subtree is then created in both elements
    // when missing and its non-table data copied across.
    clearPlayerEditor();

    String player = normalizePlayerDataName(node.getLabel());

    DataTree oldChild = ((PersonnelElement) oldParent.getElement()).getPlayerData(player);
    DataTree newChild = getPlayerData(player);

    importPlayerData(newChild, oldChild);

  }

  private void importPlayerData(DataTree newChild, DataTree oldChild) {
    // Copies only enabled sections that exist in the source. Tables, recent games, item levels and
    // number formats are not copied. The photo is copied only when the source stored INCLUDEPHOTO,
    // and a missing right list falls back to three null entries.
    if (photoCheck.isSelected() && oldChild.getBoolean(INCLUDEPHOTO) != null) {
      newChild.put(INCLUDEPHOTO, oldChild.getBoolean(INCLUDEPHOTO, true));
      newChild.put(PHOTO, oldChild.getString(PHOTO, ""));
    }

    if (textCheck.isSelected() && oldChild.getString("text") != null)
      newChild.put("text", oldChild.getString("text"));

    if (listCheck.isSelected() && oldChild.getStringArray("list") != null) {
      newChild.put("list", oldChild.getStringArray("list"));
      newChild.put("bulleted", oldChild.getBoolean("bulleted", true));
      newChild.put("numbered", oldChild.getBoolean("numbered", false));
    }

    if (list2Check.isSelected() && oldChild.getStringArray("listL") != null) {
      newChild.put("listL", oldChild.getStringArray("listL"));
      newChild.put("bulletedL", oldChild.getBoolean("bulletedL", true));
      newChild.put("numberedL", oldChild.getBoolean("numberedL", false));
      newChild.put("listR", oldChild.getStringArray("listR", new String[3]));
      newChild.put("bulletedR", oldChild.getBoolean("bulletedR", true));
      newChild.put("numberedR", oldChild.getBoolean("numberedR", false));
    }

    if (fdPlaysCheck.isSelected() && oldChild.getStringArray("playids") != null)
      newChild.put(PLAYIDS, oldChild.getStringArray("playids"));
  }

  @Override
  public boolean hasTable() {
    // True only while a player is open and a table section is enabled; hasList follows the same
    // rule for the lists, and hasText needs only an open player.
    return editingPlayer != null && (statsTableCheck.isSelected() || infoTableCheck.isSelected() || recentGamesCheck.isSelected());
  }

  @Override
  public boolean hasList() {
    return editingPlayer != null && (listCheck.isSelected() || list2Check.isSelected());
  }

  @Override
  public boolean hasText() {
    return editingPlayer != null;
  }

  /**
   * Wraps recentGames' editor panel. Its small preferred width lets the section shrink with the
   * surrounding layout instead of widening it.
   */
  public class RecentGamesPanel extends BorderPanel {
    public RecentGamesPanel() {
      super(recentGames.getEditorPanel());
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension d = recentGames.getEditorPanel().getPreferredSize();
      // Keep the preferred width tiny so the layout manager can shrink us
      d.width = 2;
      return d;
    }
  }

}
