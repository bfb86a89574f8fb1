/*
 * Provides the editor for a personnel topic: a checkable list of players, and one shared
 * per-player editor panel whose sections (photo, info table, stats table, recent games, text,
 * list, two-column list, FastDraw plays) are switched on or off by configuration check boxes. Each
 * player's content lives in a child DataTree of lastData, keyed by the player name with any jersey
 * prefix and all dots removed. New player trees are seeded from the element defaults, and stats
 * queries embedded in their HTML are resolved for that player through Query.updateDataInHtml.
 * editingPlayer is the tree currently bound to the editor; storePlayer writes the editor back into
 * it only while isPlayerDirty is set, so switching players stores the old tree before loading the
 * new one. The selection list mirrors the checked players in order and is the index space for
 * every child method (label, icon, editor, emptiness).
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
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.FastScoutStrings;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.PlaySelectorDialog;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Personnel;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatsClient;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;

public class PersonnelElement extends Element {

    /**
     * Gap value placed inside the LeftSidePanel and FlowPanel item arrays below, between or after
     * components, to space the sections apart.
     */
    public static final int SECTION_SPACING = 20;

    /**
     * Side in pixels of the square photo label, and the size asked from ImageManager when a loaded
     * photo is shown.
     */
    public static final int PHOTO_SIZE = 150;

    /**
     * Set while the code itself fills the position and player lists, so that the item listeners
     * skip updatePlayerList and setDirty for changes the user did not make.
     */
    boolean isLoading = false;

    /**
     * True while the editor is bound to the defaults tree (set in initDefaults, cleared in
     * getChildEditor and initEditor). While set, default tables are not query-substituted, recent
     * games are not seeded, the photo buttons are disabled for an empty path, and the topic tree
     * is not repainted.
     */
    boolean isDefaults = false;

    /**
     * Guards storePlayer: edits set it through setPlayerDirty(true); a full initPlayer load or a
     * completed storePlayer clears it, so an untouched editor never overwrites the player's stored
     * data.
     */
    boolean isPlayerDirty = false;

    /**
     * Section toggles. Their states come from the configuration and decide which sections
     * initPlayer loads, storePlayer saves, importPlayerData copies and adjustVisibleSections
     * shows. The constructor hides them and getDefaultsPanel shows them in place of the plain
     * labels below.
     */
    JCheckBox photoCheck = new JCheckBox("Player Photo", true);

    JCheckBox infoTableCheck = new JCheckBox("Player Information", true);

    JCheckBox statsTableCheck = new JCheckBox("Player Stats", true);

    JCheckBox recentGamesCheck = new JCheckBox("Recent Games", false);

    JCheckBox textCheck = new JCheckBox("Text", true);

    JCheckBox listCheck = new JCheckBox("List", false);

    JCheckBox list2Check = new JCheckBox("2 Column List", false);

    JCheckBox fdPlaysCheck = new JCheckBox("FastDraw Plays", false);

    /**
     * Plain section headings shown in the player editor; getDefaultsPanel hides them when the
     * matching check boxes are shown instead.
     */
    JLabel photoLabel = new JLabel("Player Photo");

    JLabel infoTableLabel = new JLabel("Player Information");

    JLabel statsTableLabel = new JLabel("Player Stats");

    JLabel recentGamesLabel = new JLabel("Recent Games");

    JLabel textLabel = new JLabel("Text");

    JLabel listLabel = new JLabel("List");

    JLabel list2Label = new JLabel("2 Column List");

    JLabel fdPlaysLabel = new JLabel("FastDraw Plays");

    /**
     * Path last passed to updatePlayerPhoto. It is the start location for the photo browser, and
     * the asynchronous image callbacks read it instead of the path they were created with, so a
     * callback for a superseded path shows the latest image.
     */
    String lastPhotoPath;

    // the top section

    LinkButton photoBrowse = new LinkButton("Select Photo");

    LinkButton photoViewButton = new LinkButton("View Photo");

    /**
     * The caption is chosen once, from the license level at construction; the button itself always
     * sets the default player image path.
     */
    LinkButton photoDefault = new LinkButton(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) ? "Use Default Image" : "Remove Image");

    /**
     * Per-player flag stored under INCLUDEPHOTO; it also hides or shows the photo and its buttons.
     * getDefaultsPanel hides it.
     */
    JCheckBox photoViewCheck = new JCheckBox("Include Photo", true);

    JLabel photo = new JLabel();

    /**
     * One row, two columns: the photo label on the left and the photo buttons on the right.
     */
    JPanel photoInfoPanel = new JPanel(new MatrixLayout(1, 2, 20, 0));

    JPanel photoPanel;

    // other sections

    FSRichTextTable infoTable;

    JInsetPanel infoTablePanel;

    FSRichTextTable statsTable;

    JInsetPanel statsTablePanel;

    CompetitionTableElement recentGames;

    JInsetPanel recentGamesInner;

    JInsetPanel recentGamesPanel;

    RichTextEditor text;

    JPanel textPanel;

    FSRichTextList list;

    JPanel listPanel;

    FSRichTextList listL;

    FSRichTextList listR;

    GridPanel list2Grid;

    JInsetPanel splitPanel;

    JPanel list2Panel;

    /**
     * Holds the two-column split as "left/right" percentages; getList2ColumnWidths parses the
     * selected text and initPlayer selects the text built from the stored widths.
     */
    private JComboBox cbSplitWidths;

    /**
     * Used when a player tree has no widthL or widthR; together they format to "50/50", the first
     * combo entry.
     */
    public static final int DEFAULT_LIST_L_WIDTH_PERCENTAGE = 50;

    public static final int DEFAULT_LIST_R_WIDTH_PERCENTAGE = 50;

    LinkButton addPlays;

    LinkButton rmPlays;

    /**
     * Plays for the player in the editor, in table order; the drag handler replaces this list with
     * a new one, so other code must read the field rather than keep a reference.
     */
    List<Play> plays = new ArrayList<>();

    AbstractTableModel playsTableModel;

    JTable playsTable;

    JScrollPane playsScroll;

    JPanel fdPlaysPanel;

    // left col

    JCheckBox showAllPlayers;

    JLabel positionSelectorLabel;

    private GridLayout positionSelectorsLayout;

    /**
     * Position names used to filter the roster; a null position from the database is listed as
     * "(NA)" and mapped back to null by getPositionsList.
     */
    JCheckList<String> positionSelectors;

    LinkButton posSelectAll;

    LinkButton posSelectNone;

    JCheckBox includeInactive;

    JPanel positionSelectorPanel;

    // assemble the section editor panel

    JPanel playerEditorPanel;

    JScrollPane editorScroll;

    JPanel editorScrollPanel;

    private AbstractAction syncRosterAction;

    /**
     * Keys in each player tree: INCLUDEPHOTO and PHOTO hold the photo flag and path, RECENT_GAMES
     * names the recent games subtree, and PLAYIDS holds the FastDraw play UUIDs in display order.
     */
    public static final String INCLUDEPHOTO = "includePhoto";

    public static final String PHOTO = "photo";

    public static final String RECENT_GAMES = "recentGames";

    private static final String PLAYIDS = "playids";

    // configuration and defaults only

    public static final String PHOTO_ENABLED = "photoEnabled";

    public static final String INFO_ENABLED = "infoEnabled";

    public static final String TABLE_ENABLED = "tableEnabled";

    public static final String GAMES_ENABLED = "gamesEnabled";

    public static final String TEXT_ENABLED = "textEnabled";

    public static final String LIST_ENABLED = "listEnabled";

    public static final String LIST2_ENABLED = "list2Enabled";

    public static final String FDPLAYS_ENABLED = "fdplaysEnabled";

    // editor only

    // a list of player names

    private static final String PLAYERS = "players";

    // a list of player positions

    private static final String POSITIONS = "positions";

    /**
     * Filter settings written by savePositionList and read back by initPositionList.
     */
    private static final String ALL_PLAYERS = "allPlayers";

    private static final String INCLUDE_INACTIVE = "includeInactive";

    // the "Player Selector" panel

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

    /**
     * Column holding sync and image refresh controls; getEditorPanel inserts the position selector
     * at its top.
     */
    private LeftSidePanel playerCol3;

    JInsetPanel playerPanel;

    // returns a list of the editor panes used by this element

    @Override
    public List<JEditorPane> getEditorPanes() {
        // Only sections that are switched on contribute panes; recent games also needs the BASIC
        // license level, and the two-column list adds its left panes before its right ones.
        List<JEditorPane> panes = new ArrayList<>();
        if (infoTableCheck.isSelected()) {
            infoTable.listEditorPanes(panes);
        }

        if (statsTableCheck.isSelected()) {
            statsTable.listEditorPanes(panes);
        }

        if (recentGamesCheck.isSelected() && License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            panes.addAll(recentGames.getEditorPanes());
        }

        if (textCheck.isSelected()) {
            text.listEditorPanes(panes);
        }

        if (listCheck.isSelected()) {
            list.listEditorPanes(panes);
        }

        if (list2Check.isSelected()) {
            listL.listEditorPanes(panes);
        }

        if (list2Check.isSelected()) {
            listR.listEditorPanes(panes);
        }
        return panes;
    }

    // adds the typed player name to the list and opens its editor

    ActionListener addPlayerAction;

    // item listener when the player selection changes
    private ItemListener playerSelectionListener;

    /**
     * Entry of playerList. inFilter is true when the name is in the position- and
     * activity-filtered roster, onRoster when it is anywhere in the document's full roster;
     * addPlayerToPlayerList sets both.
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

        @Override
        public JComponent getItemComponent() {
            // The merge arrow is created once per entry and only for names not on the roster;
            // roster players get a panel with a null item in place of the button.
            if (mergeWith == null && !onRoster) {
                mergeWith = new BasicArrowButton(SwingConstants.EAST);
                mergeWith.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Builds a popup listing every roster player currently in playerList as a
                        // merge target, under a disabled heading.
                        final JPopupMenu rosterPlayers = new JPopupMenu();
                        JMenuItem title = new JMenuItem("Merge Into:");
                        title.setEnabled(false);
                        rosterPlayers.add(title);
                        final ArrayList<Player> players = playerList.getArray();
                        for (final Player p : players) {
                            if (p.onRoster) {
                                rosterPlayers.add(new JMenuItem(new AbstractAction(p.getName()) {

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // When the target is already checked, the prompt warns
                                        // that its non-table data will be replaced; cancelling
                                        // leaves everything unchanged.
                                        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "<html>You have requested to merge the data for " + name + " into " + p.name
                                                + (selection.contains(p.name) ? ",<br>replacing non-table data for " + p.name : "") + ".<br><br>Proceed?",
                                                "Confirm Merge", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                                            return;
                                        }
                                        // Checking the target fires playerSelectionListener, which
                                        // adds it to selection and creates its data from defaults
                                        // if it had none; that is why the assertion after it
                                        // holds.
                                        if (!selection.contains(p.name)) {
                                            playerList.select(players.indexOf(p));
                                        }
                                        assert selection.contains(p.name);
                                        // Stores and detaches the player in the editor first, so
                                        // pending edits are saved and a later store cannot
                                        // overwrite the merged data.
                                        clearPlayerEditor();
                                        DataTree intoPlayer = getPlayerData(p.name);
                                        // Copies the source's photo, text, list, two-column list
                                        // and play ids into the target, as importPlayerData allows
                                        // for the enabled sections; tables and recent games stay
                                        // as the target had them.
                                        importPlayerData(intoPlayer, getPlayerData(name));
                                        // Unchecking the source fires the selection listener,
                                        // which removes it from selection and marks its data
                                        // invisible.
                                        playerList.deselect(players.indexOf(Player.this));
                                        updatePlayerList();
                                        setDirty(true);
                                    }
                                }));
                            }
                        }
                        // Opens the popup at the arrow's right edge, level with its top.
                        rosterPlayers.show(mergeWith, mergeWith.getWidth(), 0);
                    }
                });
                mergeWith.setToolTipText("Copy all non-Table data from this player to the selected player");
            }
            return new LeftSidePanel(1, new Object[]{mergeWith});
        }

        JButton mergeWith = null;

        @Override
        public String toString() {
            // A name outside the current filter is shown with a trailing marker, for example
            // "Smith *".
            return name + (inFilter ? "" : " *");
        }
    }

    /**
     * Wraps the recent games editor; reporting a preferred width of 2 stops the table's natural
     * width from widening the scrolled editor, while the height still follows its content.
     */
    public class RecentGamesPanel extends BorderPanel {

        public RecentGamesPanel() {
            super(new Component[]{recentGames.getEditorPanel()});
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension d = recentGames.getEditorPanel().getPreferredSize();
            d.width = 2;
            return d;
        }
    }

    /**
     * Child index of a player name, or -1 if it is not checked; child indexes and selection
     * positions are the same.
     */
    private int getPlayerIndex(String player) {
        return selection.indexOf(player);
    }

    // selection indicates which player names are checked
    private ArrayList<String> selection;

    // item listener for the configuration dialog
    private ItemListener sectionListener;

    private ChangeListener changeListener;

    private FocusListener focusListener;

    /**
     * Only a true value reaches the element's dirty flag; clearing the player flag leaves the
     * element dirty until it is saved.
     */
    protected void setPlayerDirty(boolean dirty) {
        isPlayerDirty = dirty;
        if (dirty) {
            setDirty(true);
        }
    }

    /**
     * Element data tree: player trees are its children, and its parent supplies the league and
     * team used for photo paths.
     */
    protected DataTree lastData;

    /**
     * The player tree, or in defaults mode the defaults tree, that the editor reads from and
     * stores into; null when nothing is bound.
     */
    DataTree editingPlayer;

    public PersonnelElement(DataTree topic) {
        super(topic);
        // Must run first: it creates every component and every listener field that the wiring
        // below registers.
        initComponents();
        // FastDraw plays and the position filter are shown only at the BASIC license level or
        // above.
        fdPlaysCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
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

        addPlayerButton.addActionListener(addPlayerAction);
        addPlayerTextField.addActionListener(addPlayerAction);

        playerList.addItemListener(playerSelectionListener);
        // Clears cached images under "players/<league>/<team>/", with a warning prompt; it does
        // nothing until lastData is set.
        refreshPlayerImagesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (lastData != null) {
                    DataTree doc = lastData.getParent();
                    String teamPlayerDirectory = "players/" + doc.getString("league", "") + "/" + doc.getString("team", "") + "/";
                    String warningPrompt = FastScoutStrings.getString("this.will.remove.all.cached.player.pictures");

                    ImageManager.clearCache(teamPlayerDirectory, warningPrompt);

                }
            }
        });

        positionSelectorPanel.setBackground(Color.white);
        positionSelectors.setBackground(Color.white);
        // A position change rebuilds the player list with the new filter, keeping current checks;
        // skipped before data exists or while loading.
        positionSelectors.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (lastData != null && !isLoading) {
                    updatePlayerList();
                    setDirty(true);
                }
            }
        });
        // With all players shown, the individual position boxes and their select buttons are
        // disabled, and getPositionsList then uses every listed position.
        showAllPlayers.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = !showAllPlayers.isSelected();
                positionSelectors.setEnabled(enabled);
                posSelectAll.setEnabled(enabled);
                posSelectNone.setEnabled(enabled);
                if (!isLoading) {
                    updatePlayerList();
                    setDirty(true);
                }
            }
        });
        includeInactive.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!isLoading) {
                    updatePlayerList();
                    setDirty(true);
                }
            }
        });
        // set up configuration dialog
        photoCheck.addItemListener(sectionListener);
        infoTableCheck.addItemListener(sectionListener);
        statsTableCheck.addItemListener(sectionListener);
        recentGamesCheck.addItemListener(sectionListener);
        textCheck.addItemListener(sectionListener);
        listCheck.addItemListener(sectionListener);
        list2Check.addItemListener(sectionListener);
        fdPlaysCheck.addItemListener(sectionListener);

        // Any edit in a section marks the player dirty, and losing focus stores the editor into
        // editingPlayer straight away; storePlayer does nothing if no edit happened.
        infoTable.addChangeListener(changeListener);
        statsTable.addChangeListener(changeListener);
        recentGames.addChangeListener(changeListener);
        text.addChangeListener(changeListener);
        list.addChangeListener(changeListener);
        listL.addChangeListener(changeListener);
        listR.addChangeListener(changeListener);
        infoTable.addFocusListener(focusListener);
        statsTable.addFocusListener(focusListener);
        recentGames.getRichTextTable().addFocusListener(focusListener);
        text.addFocusListener(focusListener);
        list.addFocusListener(focusListener);
        listL.addFocusListener(focusListener);
        listR.addFocusListener(focusListener);
        // Changing the split only marks the player dirty; the widths are written by storePlayer.
        cbSplitWidths.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setPlayerDirty(true);
            }
        });

        // Transparent so the check boxes match the white editor background when getDefaultsPanel
        // shows them.
        photoCheck.setOpaque(false);
        infoTableCheck.setOpaque(false);
        statsTableCheck.setOpaque(false);
        recentGamesCheck.setOpaque(false);
        textCheck.setOpaque(false);
        listCheck.setOpaque(false);
        list2Check.setOpaque(false);
        fdPlaysCheck.setOpaque(false);

        // Player-editor mode: check boxes hidden, headings shown; getDefaultsPanel applies the
        // reverse.
        photoCheck.setVisible(false);
        infoTableCheck.setVisible(false);
        statsTableCheck.setVisible(false);
        recentGamesCheck.setVisible(false);
        textCheck.setVisible(false);
        listCheck.setVisible(false);
        list2Check.setVisible(false);
        fdPlaysCheck.setVisible(false);

        photoLabel.setVisible(true);
        infoTableLabel.setVisible(true);
        statsTableLabel.setVisible(true);
        recentGamesLabel.setVisible(true);
        textLabel.setVisible(true);
        listLabel.setVisible(true);
        list2Label.setVisible(true);
        fdPlaysLabel.setVisible(true);
        // set up individual player editors
        editorScroll.getViewport().setBackground(Color.white);
        playsScroll.setPreferredSize(new Dimension(20, 150));
        photo.setPreferredSize(new Dimension(PHOTO_SIZE, PHOTO_SIZE));
        photo.setBorder(BorderFactory.createEtchedBorder());
        photo.setHorizontalAlignment(SwingConstants.CENTER);
        // The button text holds the current photo path, which is also the key for the full-size
        // image.
        photoViewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ImageIcon icon = ImageManager.getImageIcon(photoViewButton.getText());
                if (icon == null) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Sorry. No image available.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JDialog dialog = new JDialog(ApplicationFrame.getInstance(), photoViewButton.getText(), false);
                    dialog.add(new JLabel(icon));
                    dialog.pack();
                    dialog.setVisible(true);
                }
            }
        });
        // Hides the photo row without clearing the path; the flag is saved with the player.
        photoViewCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                photoInfoPanel.setVisible(photoViewCheck.isSelected());
                setPlayerDirty(true);
            }
        });
        // Starts the browser at the last path; updatePlayerPhoto also writes the chosen path into
        // editingPlayer.
        photoBrowse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updatePlayerPhoto(ImageManager.browseImage("Select a player image....", lastPhotoPath));
                setPlayerDirty(true);
            }
        });
        // Uses the bound tree's name, which is the normalized player key, to build the league and
        // team image path.
        photoDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updatePlayerPhoto(defaultPlayerPhoto(editingPlayer.getName()));
                setPlayerDirty(true);
            }
        });

        // Chosen plays are appended after the existing ones without a duplicate check; any
        // failure, including a failure in the dialog, goes to the unhandled exception handler.
        addPlays.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // get the fastdraw data
                    Project project = ProjectManager.getLastFastDrawProject();
                    // Without a FastDraw project there is nothing to choose from, so an error is
                    // shown and the list is left as it is.
                    if (project == null) {
                        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Could not locate FastDraw data file.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // pop the play selector dialog
                    PlaySelectorDialog psd = new PlaySelectorDialog(ApplicationFrame.getInstance(), project);
                    if (psd.ok) {
                        plays.addAll(psd.viewer.getSelectedPlays());
                        playsTableModel.fireTableDataChanged();
                        setPlayerDirty(true);
                    }
                } catch (Exception x) {
                    new UnhandledExceptionHandler().uncaughtException(x);
                }
            }
        });
        rmPlays.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Removes from the highest selected row down so earlier removals do not shift
                // later indexes; rows [1, 3] remove index 3 then index 1.
                int[] rows = playsTable.getSelectedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    plays.remove(rows[i]);
                }
                playsTableModel.fireTableDataChanged();
                setPlayerDirty(true);
            }
        });
    }

    private void initComponents() {

        // player editor
        photoPanel = new LeftSidePanel(0, 0, false, new Object[]{photoLabel, photoViewCheck, photoInfoPanel, SECTION_SPACING});
        // These texts must match the "%d/%d" format built in initPlayer; a stored pair not among
        // them leaves the current choice selected, as a non-editable JComboBox ignores items not
        // in its model.
        cbSplitWidths = new JComboBox(new Object[]{"50/50", "25/75", "75/25"});

        // Reports width 2 for the same reason as RecentGamesPanel: the table never forces
        // horizontal scrolling and takes the width the layout gives it.
        infoTable = new FSRichTextTable() {

            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = 2;
                return d;
            }
        };

        infoTablePanel = new LeftSidePanel(0, 0, true, new Object[]{infoTableLabel, infoTable, SECTION_SPACING});
        statsTable = new FSRichTextTable() {

            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = 2;
                return d;
            }
        };

        statsTablePanel = new LeftSidePanel(0, 0, true, new Object[]{statsTableLabel, statsTable, SECTION_SPACING});
        // Edits the topic's RECENT_GAMES subtree; its defaults are this element's defaults subtree
        // of the same name, created if missing.
        recentGames = new CompetitionTableElement(getTopic().getDataTree(RECENT_GAMES), this) {

            @Override
            public DataTree getDefaults() {
                return PersonnelElement.this.getDefaults().putDataTree(RECENT_GAMES);
            }
        };

        recentGamesInner = new RecentGamesPanel();

        recentGamesPanel = new LeftSidePanel(0, 0, true, new Object[]{recentGamesLabel, recentGamesInner, SECTION_SPACING});
        // A fixed preferred size lets the layout decide the width and gives each text or list
        // editor 200 pixels of height.
        text = new FSRichTextEditor() {

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(20, 200);
            }
        };

        textPanel = new LeftSidePanel(0, 0, true, new Object[]{textLabel, text, SECTION_SPACING});

        list = new FSRichTextList() {

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(20, 200);
            }
        };

        listPanel = new LeftSidePanel(0, 0, true, new Object[]{listLabel, list, SECTION_SPACING});

        listL = new FSRichTextList() {

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(20, 200);
            }
        };

        listR = new FSRichTextList() {

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(20, 200);
            }
        };

        // One row, two columns, 5 pixels apart: left list and right list.
        list2Grid = new GridPanel(1, 2, 5, 0, new Object[]{listL, listR});

        splitPanel = new FlowPanel(0, 5, 0, new Object[]{"Split:", cbSplitWidths});
        list2Panel = new LeftSidePanel(0, 5, true, new Object[]{list2Label, splitPanel, list2Grid, SECTION_SPACING});

        addPlays = new LinkButton("Add Plays...");
        rmPlays = new LinkButton("Remove Selected Plays");

        // Four columns: name, team, series and season label. Any exception while reading a cell
        // shows an empty string, and an unknown column falls through to the name.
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
                        default:
                        case 0:
                            return plays.get(row).getName();
                        case 1:
                            return plays.get(row).getTeam().getText();
                        case 2:
                            return plays.get(row).getSeries().getText();
                        case 3:
                            return SeasonComboBox.getLabel(plays.get(row).getSeason());
                    }
                } catch (Exception e) {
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

        // reorderedIndexes lists the old row indexes in their new order; plays [A, B, C] with [2,
        // 0, 1] becomes [C, A, B]. The moved rows are then reselected and the player marked dirty.
        playsTable = new RowDraggableJTable(playsTableModel) {

            @Override
            public void notifyRowsReordered(int[] selectedRows, int dropLocation, int[] reorderedIndexes, int sel1, int sel2) {
                List<Play> reorderedPlays = new ArrayList<>();
                for (int i : reorderedIndexes) {
                    reorderedPlays.add(plays.get(i));
                }
                plays = reorderedPlays;

                playsTableModel.fireTableDataChanged();
                super.getSelectionModel().setSelectionInterval(sel1, sel2);
                setPlayerDirty(true);
            }

            @Override
            public String toString(int row) {
                return plays.get(row).getName();
            }

        };
        playsScroll = new JScrollPane(playsTable);
        fdPlaysPanel = new BorderPanel(new Component[]{playsScroll, new FlowPanel(0, 10, 0, new Object[]{fdPlaysLabel, addPlays, rmPlays}), null, new JSpacer(20, 20), null});
        photoInfoPanel.setBackground(Color.white);
        photoInfoPanel.add(photo);
        photoInfoPanel.add(new LeftSidePanel(0, new Object[]{photoBrowse, photoDefault, SECTION_SPACING, "Current Image:", photoViewButton}));

        // player positions selector
        showAllPlayers = new JCheckBox("Show All Players");
        positionSelectorLabel = new JLabel("Include Positions:");

        // Five columns with as many rows as the positions need.
        positionSelectorsLayout = new GridLayout(0, 5);
        positionSelectors = new JCheckList<>(positionSelectorsLayout);
        posSelectAll = new LinkButton(new AbstractAction("Select All") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                positionSelectors.selectAll();

            }
        });
        posSelectNone = new LinkButton(new AbstractAction("Select None") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                positionSelectors.clearSelection();

            }
        });
        includeInactive = new JCheckBox("Include Inactive Players");
        positionSelectorPanel = new LeftSidePanel(0, 0, true, new Object[]{showAllPlayers, positionSelectorLabel, positionSelectors, new FlowPanel(new Object[]{posSelectAll, 20, posSelectNone}),
            includeInactive, 20});

        // individual player editor section
        playerEditorPanel = new LeftSidePanel(0, 0, true, new Object[]{
            // configuration checkboxes
            photoCheck, photoPanel, infoTableCheck, infoTablePanel, statsTableCheck, statsTablePanel, recentGamesCheck, recentGamesPanel, textCheck, textPanel, listCheck, listPanel, list2Check, list2Panel,
            fdPlaysCheck, fdPlaysPanel});
        editorScroll = new JScrollPane(playerEditorPanel);
        // Each instance keeps one random string as its text form for as long as it lives.
        editorScrollPanel = new BorderPanel(new Component[]{editorScroll}) {

            String uuid = UUID.randomUUID().toString();

            @Override
            public String toString() {
                return uuid;
            }
        };

        // set up the "player selector" panel
        syncRosterAction = new AbstractAction("Sync Roster") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                Document doc = getDocument(lastData);
                List<String> allPlayers = doc.listPlayers(null, true, true);
                List<String> currentPlayers = doc.listPlayers(getPositionsList(), false, PersonnelElement.this.includeInactive.isSelected());
                // What remains is the set of rostered players the filter leaves out, for example
                // roster [A, B, C] with filtered [A] gives [B, C].
                allPlayers.removeAll(currentPlayers);
                List<Player> current = playerList.getArray();
                List<String> currentNames = new ArrayList<>();
                for (Player p : current) {
                    currentNames.add(p.getName());
                }
                for (String player : allPlayers) {
                    if (selection.contains(player)) {
                        // Positions come from the list's full array, which holds checked and
                        // unchecked entries; each uncheck fires the selection listener.
                        playerList.deselect(currentNames.indexOf(player));
                    }
                }
                updatePlayerList();
                setDirty(true);
            }
        };

        playerList = new JCheckList<>(new MatrixLayout(0, 2, 5, 0, false), true);
        playersSelectAll = new LinkButton(new AbstractAction("Select All") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                playerList.selectAll();
            }
        });
        playersSelectNone = new LinkButton(new AbstractAction("Select None") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                playerList.clearSelection();
            }
        });

        playerListPanel = new LeftSidePanel(0, 5, new Object[]{playerList, new FlowPanel(new Object[]{playersSelectAll, 15, playersSelectNone})});
        playerListScroll = new JScrollPane(playerListPanel);
        addPlayerTextField = new JTextField(15);
        addPlayerButton = new JButton("Add Player");
        syncRoster = new LinkButton(syncRosterAction);
        refreshPlayerImagesButton = new JButton("Refresh Player Images");
        addPlayerPanel = new LeftSidePanel(0, 5, new Object[]{"Add Player", addPlayerTextField, addPlayerButton});
        playerCol3 = new LeftSidePanel(new Object[]{positionSelectorPanel, syncRoster, 10, refreshPlayerImagesButton});
        playerPanel = new TopPanel(true, new Object[]{playerListScroll, 10, addPlayerPanel, 30, playerCol3});

        // A trimmed, non-blank name is added checked, appended to selection and opened with
        // getChildEditor, which creates its data from defaults if needed. The field is cleared and
        // the topic tree refreshed even for blank input.
        addPlayerAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // add player to list
                String player = addPlayerTextField.getText().trim();
                if (player.length() > 0) {
                    Player item = new Player(player);
                    playerList.add(item, true);
                    selection.add(player);
                    getChildEditor(getPlayerIndex(player));
                    setDirty(true);
                }
                addPlayerTextField.setText("");
                ApplicationFrame.getTopicTree().updateChildren(PersonnelElement.this);
            }
        };

        // Rebuilds selection from the checked entries on every change, keeping list order. For the
        // entry that changed, it sets "visible" to "yes" or "no" in its data, first creating the
        // data from defaults when a player without data is checked.
        playerSelectionListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                selection.clear();
                for (Player p : playerList.getSelection()) {
                    selection.add(p.getName());
                }
                if (e.getItem() instanceof Player) {
                    Player p = (Player) e.getItem();
                    if (lastData != null && !isLoading) {
                        String playerName = p.getName();
                        boolean selected = selection.contains(playerName);
                        DataTree playerData = checkPlayerData(playerName);
                        if (selected && playerData == null) {
                            playerData = initPlayerDefaults(playerName);
                        }
                        if (playerData != null) {
                            playerData.put("visible", selected ? "yes" : "no");
                        }
                    }
                } else {
                    assert false : "Unexpected data type in Player list: " + e.getItem().getClass().getName();
                }
                ApplicationFrame.getTopicTree().updateChildren(PersonnelElement.this);
                if (!isLoading) {
                    setDirty(true);
                }
            }
        };
        selection = new ArrayList<>();
        // Reshows the section panels and loads only the toggled section from the bound tree;
        // marking the player dirty makes the next store write that section.
        sectionListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                adjustVisibleSections();
                initPlayer(editingPlayer, (Component) ie.getItem());
                setPlayerDirty(true);
            }
        };

        changeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent ce) {
                setPlayerDirty(true);
            }
        };

        // Stores the editor when any section editor loses focus, so no edit is left only in the
        // widgets.
        focusListener = new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent fe) {
                storePlayer(editingPlayer);
            }
        };
        editingPlayer = null;
    }

    @Override
    public JPanel getConfigurationPanel() {
        // No configuration panel: the section toggles appear in the defaults panel instead.
        return null;
    }

    @Override
    public JPanel getDefaultsPanel() {
        // Defaults mode: check boxes replace the headings and the per-player photo flag is hidden.
        // Recent games and plays toggles need the BASIC license level.
        photoCheck.setVisible(true);
        infoTableCheck.setVisible(true);
        statsTableCheck.setVisible(true);
        recentGamesCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
        textCheck.setVisible(true);
        listCheck.setVisible(true);
        list2Check.setVisible(true);
        fdPlaysCheck.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));

        photoLabel.setVisible(false);
        infoTableLabel.setVisible(false);
        statsTableLabel.setVisible(false);
        recentGamesLabel.setVisible(false);
        textLabel.setVisible(false);
        listLabel.setVisible(false);
        list2Label.setVisible(false);
        fdPlaysLabel.setVisible(false);
        photoViewCheck.setVisible(false);
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            // A Swing component has a single parent, so this moves the position selector out of
            // playerCol3 to the top of the defaults editor; getEditorPanel moves it back.
            playerEditorPanel.add(positionSelectorPanel, 0);
        }
        return editorScrollPanel;
    }

    @Override
    public JPanel getEditorPanel() {
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            playerCol3.add(positionSelectorPanel, 0);
        }
        return playerPanel;
    }

    @Override
    public FSRichTextTable getRichTextTable() {
        // Priority when several tables are enabled: stats table, then info table, then recent
        // games; null when none is enabled.
        if (statsTableCheck.isSelected()) {
            return statsTable;
        }
        if (infoTableCheck.isSelected()) {
            return infoTable;
        }
        if (recentGamesCheck.isSelected()) {
            return recentGames.getRichTextTable();
        }
        return null;
    }

    @Override
    public FSRichTextList getRichTextList() {
        // The single list wins over the two-column list, whose left half is returned; null when
        // neither is enabled.
        if (listCheck.isSelected()) {
            return list;
        }
        if (list2Check.isSelected()) {
            return listL;
        }
        return null;
    }

    private void adjustVisibleSections() {
        photoPanel.setVisible(photoCheck.isSelected());
        infoTablePanel.setVisible(infoTableCheck.isSelected());
        statsTablePanel.setVisible(statsTableCheck.isSelected());
        // Recent games and plays panels need both their toggle and the BASIC license level.
        recentGamesPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) && recentGamesCheck.isSelected());
        textPanel.setVisible(textCheck.isSelected());
        listPanel.setVisible(listCheck.isSelected());
        list2Panel.setVisible(list2Check.isSelected());
        fdPlaysPanel.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC) && fdPlaysCheck.isSelected());
    }

    @Override
    public void initConfiguration(DataTree config) {
        // Missing keys fall back to the standard layout: photo, info, stats and text on; recent
        // games, lists and plays off.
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
        // Unlike initConfiguration, a missing key here means the section is off.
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
        initDefaults(defaults);
        // Forces the dirty flag so storePlayer, called by storeDefaults, writes every enabled
        // section back even without an edit.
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

    @Override
    public void initDefaults(DataTree data) {
        // Binds the editor to the defaults tree itself; an empty photo path shows the placeholder
        // with the photo buttons disabled, and the all-players option is hidden.
        isDefaults = true;
        initPositionList(data);
        editingPlayer = data;
        initPlayer(editingPlayer, null);
        updatePlayerPhoto("");
        showAllPlayers.setVisible(false);
        recentGames.initDefaults(data.putDataTree(RECENT_GAMES));
    }

    /**
     * With section null, every enabled section is loaded and the player marked clean; with a
     * toggle box, only that section is loaded and the dirty flag is left alone. Sections that are
     * switched off keep whatever their editors last showed.
     */
    private void initPlayer(DataTree data, Component section) {
        if (data == null) {
            return;
        }
        if (photoCheck.isSelected() && (section == null || section == photoCheck)) {
            // The photo row follows the stored flag, which defaults to shown.
            photoViewCheck.setSelected(data.getBoolean(INCLUDEPHOTO, Boolean.valueOf(true)));
            photoInfoPanel.setVisible(photoViewCheck.isSelected());
        }
        if (infoTableCheck.isSelected() && (section == null || section == infoTableCheck)) {
            loadTable(infoTable, "INFO", data, true);
        }
        if (statsTableCheck.isSelected() && (section == null || section == statsTableCheck)) {
            // The stats table uses the empty suffix, so its keys are "table", "colWidths" and so
            // on, while the info table's keys end in "INFO".
            loadTable(statsTable, "", data, true);
        }
        if (recentGamesCheck.isSelected() && (section == null || section == recentGamesCheck)) {
            DataTree recentGamesData = data.getDataTree(RECENT_GAMES);
            DataTree defaults = getDefaults().getDataTree(RECENT_GAMES);
            // A player with no recent games gets a new subtree. Outside defaults mode, and when
            // defaults have recent games, it is filled from defaults, its stats resolved for this
            // player, and it is stamped with the document's creation time.
            if (recentGamesData == null || recentGamesData.isEmpty()) {
                recentGamesData = data.putDataTree(RECENT_GAMES);
                if (defaults != null && !isDefaults) {
                    preprocessRecentGames(data);
                    updatePlayerDataItems(recentGamesData, data.getName());
                    postprocessRecentGames(recentGamesData);
                    recentGamesData.markAllToTimestamp(getDocument().getCreationDate().getTime());
                }
            }
            recentGames.initEditor(getDocument(), recentGamesData);
        }
        if (textCheck.isSelected() && (section == null || section == textCheck)) {
            text.setText(data.getString("text", ""));
        }
        if (listCheck.isSelected() && (section == null || section == listCheck)) {
            loadList(list, "", data);
        }
        if (list2Check.isSelected() && (section == null || section == list2Check)) {
            loadList(listL, "L", data);
            loadList(listR, "R", data);

            // Builds the combo text from stored percentages, for example widthL 25 and widthR 75
            // select "25/75".
            int widthL = data.getInteger("widthL", DEFAULT_LIST_L_WIDTH_PERCENTAGE);
            int widthR = data.getInteger("widthR", DEFAULT_LIST_R_WIDTH_PERCENTAGE);
            String strWidth = String.format("%d/%d", widthL, widthR);
            cbSplitWidths.setSelectedItem(strWidth);
        }
        if (fdPlaysCheck.isSelected() && (section == null || section == fdPlaysCheck)) {
            // Plays are relinked by UUID in the last FastDraw project. A missing play becomes a
            // PlayRef built with the same id and named "Could not find play"; without a project or
            // stored ids the list stays empty.
            Project fdProject = ProjectManager.getLastFastDrawProject();
            plays.clear();
            String[] playids = data.getStringArray(PLAYIDS);
            if (fdProject != null && playids != null) {
                // relink the plays based on the play id's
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
        if (section == null) {
            setPlayerDirty(false);
        }
    }

    private void loadTable(FSRichTextTable table, String suffix, DataTree data, boolean colHeadersDefault) {
        ArrayList2D<String> idatatable = null;
        // A table with no text beyond its first two entries is rebuilt from defaults, which also
        // writes the rebuilt table and its layout keys into the player tree.
        if (isTableEmpty(data, suffix)) {
            idatatable = initTableFromDefaults(data, suffix, 1, true);
        } else {
            String[] idata = data.getStringArray("table" + suffix);
            idatatable = new ArrayList2D<>(idata);
        }
        Integer[] iwidths = data.getIntegerArray("colWidths" + suffix);
        // Stored widths are dropped when absent or when their count differs from the column count;
        // 6 columns then get six widths of 75.
        if (iwidths == null || iwidths.length != idatatable.getColumnCount()) {
            iwidths = new Integer[idatatable.getColumnCount()];
            for (int c = 0; c < iwidths.length; c++) {
                iwidths[c] = 75;
            }
        }
        table.setTable(idatatable, iwidths);
        table.setColHeader(data.getBoolean("includeColHeader" + suffix, Boolean.valueOf(colHeadersDefault)));
        table.setRowHeader(data.getBoolean("includeRowHeader" + suffix, Boolean.valueOf(false)));
    }

    private void loadList(FSRichTextList list, String suffix, DataTree data) {
        // With no stored list, the editor gets a three-entry array of nulls; bullets are on by
        // default and the number format is empty.
        list.setList(data.getStringArray("list" + suffix, new String[3]));
        list.setBulleted(data.getBoolean("bulleted" + suffix, Boolean.valueOf(true)));
        list.setItemLevels(data.getIntegerArray("itemLevels" + suffix));
        list.setNumberFormat(data.getString("numberFormat" + suffix, ""));
    }

    /**
     * Copies the default table for suffix into the player tree with each cell's stats resolved for
     * this player, together with row and column counts, widths and header flags. In defaults mode,
     * or when defaults have no table, it writes nothing and returns a blank table of nRows rows by
     * 6 columns.
     */
    private ArrayList2D<String> initTableFromDefaults(DataTree data, String suffix, int nRows, boolean isNew) {
        DataTree defaults = getDefaults();
        String[] tdata = defaults.getStringArray("table" + suffix);
        if (tdata != null && !isDefaults) {
            String[] newData = new String[tdata.length];
            for (int i = 0; i < tdata.length; i++) {
                // Resolves against the stats client of the document that holds lastData, using the
                // player tree's name.
                newData[i] = Query.updateDataInHtml(tdata[i], data.getName(), getDocument(lastData).getStatsClient());
            }
            data.put("table" + suffix, newData);
            data.put("rowCount" + suffix, defaults.getInteger("rowCount" + suffix, Integer.valueOf(nRows)));
            data.put("colCount" + suffix, defaults.getInteger("colCount" + suffix, Integer.valueOf(6)));
            data.put("colWidths" + suffix, defaults.getIntegerArray("colWidths" + suffix));
            data.put("includeRowHeader" + suffix, defaults.getBoolean("includeRowHeader" + suffix, true));
            data.put("includeColHeader" + suffix, defaults.getBoolean("includeColHeader" + suffix, false));
            // New tables are stamped with the document's creation time, so seeded content is dated
            // to the document and not to this call.
            if (isNew) {
                long timestamp = getDocument().getCreationDate().getTime();
                ((Item) data.get("table" + suffix)).setTimestamp(timestamp);
                ((Item) data.get("rowCount" + suffix)).setTimestamp(timestamp);
                ((Item) data.get("colCount" + suffix)).setTimestamp(timestamp);
                ((Item) data.get("colWidths" + suffix)).setTimestamp(timestamp);
                ((Item) data.get("includeRowHeader" + suffix)).setTimestamp(timestamp);
                ((Item) data.get("includeColHeader" + suffix)).setTimestamp(timestamp);
            }
            return new ArrayList2D<String>(newData);
        } else {
            return new ArrayList2D<String>(nRows, 6, "");
        }
    }

    @Override
    public void storeDefaults(DataTree data) {
        // Saves the position filter, then the editor contents, into the same defaults tree.
        savePositionList(data);
        storePlayer(data);
    }

    /**
     * Writes only the enabled sections; values of disabled sections stay in the tree untouched.
     * Does nothing for a null tree or a clean editor, and marks the editor clean afterwards.
     */
    private void storePlayer(DataTree data) {
        if (data == null) {
            return;
        }
        if (!isPlayerDirty) {
            return;
        }
        if (photoCheck.isSelected()) {
            data.put(INCLUDEPHOTO, photoViewCheck.isSelected());
        }
        if (infoTableCheck.isSelected()) {
            storeTable(infoTable, "INFO", data);
        }
        if (statsTableCheck.isSelected()) {
            storeTable(statsTable, "", data);
        }
        if (recentGamesCheck.isSelected()) {
            recentGames.storeEditor(data.putDataTree(RECENT_GAMES));
        }
        if (textCheck.isSelected()) {
            data.put("text", text.getText());
        }
        if (listCheck.isSelected()) {
            storeList(list, "", data);
        }
        if (list2Check.isSelected()) {
            storeList(listL, "L", data);
            storeList(listR, "R", data);

            int[] widths = getList2ColumnWidths();
            data.put("widthL", widths[0]);
            data.put("widthR", widths[1]);
        }
        if (fdPlaysCheck.isSelected()) {
            String[] playids = new String[plays.size()];
            for (int i = 0; i < playids.length; i++) {
                playids[i] = plays.get(i).getUUID();
            }
            data.put(PLAYIDS, playids);
        }
        setPlayerDirty(false);
    }

    /**
     * Parses the selected split, for example "25/75" gives {25, 75}.
     */
    private int[] getList2ColumnWidths() {
        String text = (String) cbSplitWidths.getSelectedItem();
        String[] strWidths = text.split("/");

        int[] widths = {Integer.parseInt(strWidths[0]), Integer.parseInt(strWidths[1])};
        return widths;
    }

    private void storeList(FSRichTextList list, String suffix, DataTree data) {
        data.put("list" + suffix, list.getList());
        data.put("bulleted" + suffix, list.isBulleted());
        // "numbered" is always written as the opposite of "bulleted".
        data.put("numbered" + suffix, !list.isBulleted());
        data.put("itemLevels" + suffix, list.getItemLevels());
        data.put("numberFormat" + suffix, list.getNumberFormat());
    }

    private void storeTable(FSRichTextTable table, String suffix, DataTree data) {
        data.put("table" + suffix, table.getTable().toStringArray());
        data.put("rowCount" + suffix, Integer.valueOf(table.getRowCount()));
        data.put("colCount" + suffix, Integer.valueOf(table.getColumnCount()));
        data.put("colWidths" + suffix, table.getWidths());
        data.put("includeColHeader" + suffix, Boolean.valueOf(table.isColHeader()));
        data.put("includeRowHeader" + suffix, Boolean.valueOf(table.isRowHeader()));
    }

    /**
     * For each checked player, recent games are first reset from defaults when enabled, then every
     * string in the player tree is re-resolved, then recent games are post-processed. Cancelling
     * stops after the current player, and the query cache filled by cacheDataItems is cleared at
     * the end.
     */
    @Override
    public void updateStats(DataTree data, Document document, ProgressWindow.Status progress) {
        cacheDataItems(data, document);
        for (Player player : playerList.getSelection()) {
            String playerName = player.getName();
            progress.setMessage("Updating Stats for " + playerName + " in " + getTopic().getString("configuration.name"));
            DataTree playerData = getPlayerData(playerName);
            DataTree rgData = null;
            if (recentGamesCheck.isSelected()) {
                rgData = preprocessRecentGames(playerData);
            }
            updatePlayerDataItems(playerData, playerName);
            if (rgData != null) {
                postprocessRecentGames(rgData);
            }
            progress.advance();
            if (progress.isCanceled()) {
                break;
            }
        }
        Query.clearQueryCache();
    }

    @Override
    public void initializeInstance(DataTree data, Document document, ProgressWindow.Status progress) {
        // Starts a new instance from a full copy of the defaults; lastData must be set before the
        // player helpers, which look players up under it, are called.
        setDocument(document, data);
        data.copyFrom(getDefaults());
        lastData = data;

        try {
            cacheDataItems(getDefaults(), document);

            // Removing the saved selection makes updatePlayerList receive null, which checks every
            // listed player.
            data.remove(PLAYERS);
            UIUtils.performUITask(new Runnable() {

                @Override
                public void run() {
                    isLoading = true;
                    initPositionList(data);
                    updatePlayerList(data, null);
                    isLoading = false;
                }
            });

            // Every player listPlayers returns with no position filter and inactive players
            // included gets data seeded from defaults, one UI task per player, with progress and
            // cancel checked between players.
            List<String> allPlayers = document.listPlayers(null, false, true);
            progress.increaseMax(allPlayers.size());
            for (final String player : allPlayers) {
                progress.setMessage("Initializing " + player + " in " + getLabel());
                UIUtils.performUITask(new Runnable() {

                    @Override
                    public void run() {
                        initPlayerDefaults(player);
                    }
                });
                progress.advance();
                if (progress.isCanceled()) {
                    break;
                }
            }
            // Saves the checked names only after the players are seeded; the finally clears the
            // cache even on failure.
            data.put(PLAYERS, getPlayerSelectionArray());
        } finally {
            Query.clearQueryCache();
        }
    }

    @Override
    public void initEditor(Document document, DataTree data) {
        // lastData is set before the lists are rebuilt, and position loading runs with isLoading
        // set so its events do not rebuild the list or dirty the element.
        super.initEditor(document, data);
        lastData = data;
        isDefaults = false;
        isLoading = true;
        initPositionList(data);
        showAllPlayers.setVisible(true);
        isLoading = false;
        updatePlayerList(data, data.getStringArray(PLAYERS));
        try {
            // Registers each listed player's default image path; a missing parent tree makes this
            // throw NullPointerException, which skips registration.
            DataTree doc = lastData.getParent();
            for (Player p : playerList.getArray()) {
                ImageManager.register("players/" + doc.getString("league", "") + "/" + doc.getString("team", "") + "/" + p.getName() + ".jpg");
            }
        } catch (NullPointerException e) {
        }
        if (ApplicationFrame.getTopicTree().getSelectedNode() instanceof TopicChildLeaf && ((TopicChildLeaf) (ApplicationFrame.getTopicTree().getSelectedNode())).getElement() == this) {
            // we are editing a player editor that is about to get clobbered by this initEditor() call
            ApplicationFrame.getTopicTree().setSelectedNode(((TopicChildLeaf) (ApplicationFrame.getTopicTree().getSelectedNode())).getParent());
        }
        // Rebuilds this element's child nodes from the new selection.
        ApplicationFrame.getTopicTree().updateChildren(this);
    }

    private String[] getPlayerSelectionArray() {
        ArrayList<Player> selection = playerList.getSelection();
        String[] sel = new String[selection.size()];
        for (int i = 0; i < sel.length; i++) {
            sel[i] = selection.get(i).getName();
        }
        return sel;
    }

    /**
     * Rebuilds the list with the current filter while keeping the currently checked names checked.
     */
    private void updatePlayerList() {
        String[] sel = getPlayerSelectionArray();
        updatePlayerList(lastData, sel);
    }

    /**
     * Fills the list in three passes: the saved names in their order, checked; then any player
     * tree marked "visible" as "yes" and not yet listed, checked; then the rest of the filtered
     * roster, unchecked. For saved [B], a visible tree C and roster [A, B], the list is B and C
     * checked and A unchecked.
     */
    private void updatePlayerList(DataTree data, String[] selectedPlayers) {
        selection.clear();
        playerList.removeAll();
        if (data == null) {
            return;
        }

        final Document doc = getDocument(data);
        final ArrayList<String> positions = getPositionsList();
        final List<String> roster = doc.listPlayers(positions, false, includeInactive.isSelected());
        final List<String> fullRoster = doc.listPlayers(null, false, true);
        if (selectedPlayers != null) {
            for (String p : selectedPlayers) {
                addPlayerToPlayerList(p, true, roster.contains(p), fullRoster.contains(p));
            }
        }

        new DataTreeVisitor() {

            @Override
            protected boolean visitNode(DataTree node) {
                String name = node.getName();
                if ("yes".equals(node.getString("visible", "no")) && !selection.contains(name)) {
                    addPlayerToPlayerList(name, true, roster.contains(name), fullRoster.contains(name));
                }
                return false;
            }
        }.walk(data);

        for (String name : roster) {
            if (!selection.contains(name)) {
                addPlayerToPlayerList(name, false, true, true);
            }
        }
        // Null means no saved selection, as for a new instance, so everything listed is checked.
        if (selectedPlayers == null) {
            playerList.selectAll();
        }
        playerList.invalidate();
        playerListScroll.revalidate();
        // Returns the scroll view to the top after the rebuild.
        playerList.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        playerListScroll.repaint();
    }

    private void addPlayerToPlayerList(String p, boolean selected, boolean inFilter, boolean onRoster) {
        Player player = new Player(p);
        player.setOnRoster(onRoster);
        player.setInFilter(inFilter);
        playerList.add(player, selected);
        // Keeps selection in step with the checks as entries are added.
        if (selected) {
            selection.add(p);
        }
    }

    /**
     * All positions when all players are shown, else the checked ones. An empty list, or one with
     * "(NA)", gets null in its place: with nothing checked the result is [null].
     */
    private ArrayList<String> getPositionsList() {
        ArrayList<String> positions = showAllPlayers.isSelected() ? positionSelectors.getArray() : positionSelectors.getSelection();
        if (positions.size() == 0 || positions.contains("(NA)")) {
            positions.remove("(NA)");
            positions.add(null);
        }
        return positions;
    }

    /**
     * Stored positions are listed first and checked, then every distinct position the stats
     * database has for the league is added unchecked if new, with null shown as "(NA)". With
     * nothing stored, everything is checked; below the BASIC license level nothing is done.
     */
    private void initPositionList(DataTree data) {
        if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            return;
        }
        positionSelectors.removeAll();
        String[] positions = data.getStringArray(POSITIONS);
        if (positions != null) {
            for (String pos : positions) {
                positionSelectors.add(pos, true);
            }
        }
        // League from the parent tree, or the application's current league when the parent has
        // none.
        String league = data.getParent().getString("league", Data.getLeague());
        for (String pos : StatsManager.queryList("SELECT distinct position" + " FROM PLAYERSEASON" + " inner join season on playerseason.seasonid=season.id" + " inner join league on season.leagueid=league.id"
                + " where league.nick=?" + " order by position", league)) {
            if (pos == null) {
                pos = "(NA)";
            }
            if (!positionSelectors.contains(pos)) {
                positionSelectors.add(pos, false);
            }
        }
        if (positions == null) {
            positionSelectors.selectAll();
        }
        showAllPlayers.setSelected(data.getBoolean(ALL_PLAYERS, false));
        positionSelectors.setEnabled(!showAllPlayers.isSelected());

        includeInactive.setSelected(data.getBoolean(INCLUDE_INACTIVE, false));
    }

    private void savePositionList(DataTree data) {
        if (!License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            return;
        }
        ArrayList<String> positions = positionSelectors.getSelection();
        // Positions are written only when some are unchecked or a list was stored before; a fresh
        // all-checked filter stays absent, so initPositionList keeps checking positions the
        // database adds later.
        if (positions.size() != positionSelectors.getArray().size() || data.getStringArray(POSITIONS) != null) {
            data.put(POSITIONS, (String[]) positions.toArray(new String[positions.size()]));
        }
        data.put(ALL_PLAYERS, showAllPlayers.isSelected());
        data.put(INCLUDE_INACTIVE, includeInactive.isSelected());
    }

    @Override
    public void storeEditor(DataTree data) {
        // Nothing is written unless the element is dirty; the player in the editor is stored as
        // part of the same save.
        if (isDirty()) {
            data.put(PLAYERS, getPlayerSelectionArray());
            savePositionList(data);
            if (editingPlayer != null) {
                storePlayer(editingPlayer);
            }
        }
    }

    @Override
    protected void preprocessDefaults(DataTree defaults) {
        if (defaults.isEmpty()) {
            // Empty defaults get an empty player list, so a new element starts with no saved
            // selection names.
            defaults.put(PLAYERS, new String[0]);
        }
    }

    @Override
    public boolean isEmpty(DataTree data, DataTree defaults) {
        // Empty when there is no data, no checked player, or any single checked player is empty by
        // isChildEmpty.
        if (data == null) {
            return true;
        }
        if (selection.size() == 0) {
            return true;
        }
        for (int i = 0; i < selection.size(); i++) {
            if (isChildEmpty(i)) {
                return true;
            }
        }
        return false;
    }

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

    @Override
    public int getChildCount() {
        // One child per checked player.
        return selection.size();
    }

    /**
     * Records the path in editingPlayer and on the view button. An empty path shows the
     * placeholder portrait; otherwise the image is loaded through ImageManager, and "Fetching
     * Image..." is shown when prepImage returns false, until a callback replaces it.
     */
    private void updatePlayerPhoto(String path) {
        lastPhotoPath = path;
        if (editingPlayer != null) {
            editingPlayer.put(PHOTO, path);
        }
        photo.setIcon(null);
        photoViewButton.setText(path);
        if (path.equals("")) {
            photo.setIcon(Images.getImageIcon("Portrait.png", 100));
            // An empty path leaves the photo buttons disabled in defaults mode.
            photoBrowse.setEnabled(!isDefaults);
            photoDefault.setEnabled(!isDefaults);
            photoBrowse.setText("Select Photo");
        } else if (!ImageManager.prepImage(new ImageManager.ImageTask(path) {

            @Override
            public void imageReady(boolean deferred) {
                // The icon is looked up by the latest path, so only the most recent request is
                // displayed.
                ImageIcon image = ImageManager.getImageIcon(lastPhotoPath, PHOTO_SIZE);
                if (image != null) {
                    photo.setText("");
                    photo.setIcon(image);
                    photoBrowse.setText("Change Photo");
                    photoViewButton.setEnabled(true);
                } else {
                    imageUnavailable();
                }
            }

            @Override
            public void imageUnavailable() {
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
        if (!isDefaults) {
            ApplicationFrame.getTopicTree().repaint();
        }
    }

    /**
     * Builds "players/<league>/<team>/<name>.jpg" from lastData's parent; a league "L", team "T"
     * and player "Jo Doe" give "players/L/T/Jo Doe.jpg". lastData must be set.
     */
    protected String defaultPlayerPhoto(String playerName) {
        DataTree doc = lastData.getParent();
        return "players/" + doc.getString("league", "") + "/" + doc.getString("team", "") + "/" + playerName + ".jpg";
    }

    /**
     * The player's stored photo path, or the default path when the player has no data or no stored
     * path.
     */
    private String getPlayerPhotoPath(int i) {
        DataTree player = checkPlayerData(selection.get(i));
        String defaultPath = defaultPlayerPhoto(selection.get(i));
        return player == null ? defaultPath : player.getString(PHOTO, defaultPath);
    }

    /**
     * Stores the current player, binds the i-th checked player (creating its data from defaults
     * under a wait cursor if absent), loads all enabled sections and the photo. Every child shares
     * the one returned panel.
     */
    @Override
    public JPanel getChildEditor(int i) {
        isDefaults = false;
        clearPlayerEditor();
        editingPlayer = checkPlayerData(selection.get(i));

        if (editingPlayer == null) {
            Cursor saveCursor = ApplicationFrame.getInstance().getCursor();
            ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            editingPlayer = initPlayerDefaults(selection.get(i));
            ApplicationFrame.getInstance().setCursor(saveCursor);
        }
        initPlayer(editingPlayer, null);
        updatePlayerPhoto(getPlayerPhotoPath(i));
        return editorScrollPanel;
    }

    /**
     * Looks a player up without creating it, returning null when absent; getPlayerData below
     * creates an empty tree instead.
     */
    private DataTree checkPlayerData(String playerName) {
        playerName = normalizePlayerDataName(playerName);
        return lastData.getDataTree(playerName);
    }

    private DataTree getPlayerData(String playerName) {
        playerName = normalizePlayerDataName(playerName);
        return lastData.putDataTree(playerName);
    }

    /**
     * Removes a two-character jersey prefix and all dots: "07 J.R. Smith" becomes "JR Smith".
     */
    private String normalizePlayerDataName(String playerName) {
        playerName = stripJerseyNumber(playerName);
        return playerName.replaceAll("\\.", "");
    }

    /**
     * Saves pending edits before unbinding, so the next bind cannot lose them.
     */
    private void clearPlayerEditor() {
        if (editingPlayer != null) {
            storePlayer(editingPlayer);
        }
        editingPlayer = null;
    }

    /**
     * Returns null for an empty path. When the image is not ready yet, it starts a load, returns
     * null, and repaints the topic tree once a deferred load completes.
     */
    @Override
    public ImageIcon getChildIcon(int i, int size) {
        String photoPath = getPlayerPhotoPath(i);
        if ("".equals(photoPath)) {
            return null;
        }
        ImageIcon image = ImageManager.getImageIcon(photoPath, size);
        if (image == null) {
            ImageManager.prepImage(new ImageManager.ImageTask(photoPath) {

                @Override
                public void imageReady(boolean deferred) {
                    if (deferred) {
                        ApplicationFrame.getTopicTree().repaint();
                    }
                }
            });
        }
        return image;
    }

    /**
     * Fills the query cache once for all checked players; each per-player call then sees the cache
     * in use and neither refills nor clears it. The finally clears it even on failure.
     */
    public void restorePlayerTableDefaults(ProgressWindow.Status progress) {
        try {
            cacheDataItems(getDefaults(), getDocument(lastData));
            for (final String p : selection) {
                UIUtils.performUITask(new Runnable() {

                    @Override
                    public void run() {
                        restorePlayerTableDefaults(p);
                    }
                });
                progress.advance();
            }
        } finally {
            Query.clearQueryCache();
        }
    }

    /**
     * Rebuilds the info table (1 row when defaults have none), the stats table (2 rows) and recent
     * games from defaults, without new timestamps; text and lists are kept. The editor is stored
     * and unbound first so a stale editor cannot overwrite the result.
     */
    public void restorePlayerTableDefaults(String playerName) {
        if (editingPlayer != null) {
            storePlayer(editingPlayer);
            editingPlayer = null;
        }
        // Caches only when no caller already holds the cache, and only then clears it.
        boolean useCache = !Query.isCacheInUse();
        try {
            if (useCache) {
                cacheDataItems(getDefaults(), getDocument());
            }

            DataTree player = getPlayerData(playerName);
            if (infoTableCheck.isSelected()) {
                initTableFromDefaults(player, "INFO", 1, false);
            }
            if (statsTableCheck.isSelected()) {
                initTableFromDefaults(player, "", 2, false);
            }
            if (recentGamesCheck.isSelected()) {
                DataTree rgData = preprocessRecentGames(player);
                updatePlayerDataItems(rgData, playerName);
                postprocessRecentGames(rgData);
            }
        } finally {
            if (useCache) {
                Query.clearQueryCache();
            }
        }
    }

    /**
     * Puts a copy of the defaults' recent games into the player's subtree and lets the recent
     * games element pre-process it; the caller resolves stats, then calls postprocessRecentGames.
     */
    private DataTree preprocessRecentGames(DataTree player) {
        DataTree rgData = player.putDataTree(RECENT_GAMES);
        rgData.copyFrom(getDefaults().getDataTree(RECENT_GAMES));
        recentGames.preprocessDefaults(rgData);
        return rgData;
    }

    private void postprocessRecentGames(DataTree rgData) {
        recentGames.postprocessDefaults(rgData);
    }

    /**
     * Reseeds the player from defaults and stamps it with the current time, unlike
     * initPlayerDefaults which uses the document's creation time. The reload runs as a UI task,
     * and the local tree shadows the field, which is left as it was.
     */
    public void restorePlayerDefaults(final int childIndex) {
        final DataTree editingPlayer = initPlayerDefaults(selection.get(childIndex));
        editingPlayer.markAllToTimestamp(System.currentTimeMillis());
        UIUtils.performUITask(new Runnable() {

            @Override
            public void run() {
                initPlayer(editingPlayer, null);
            }
        });
    }

    /**
     * Copies the full defaults into the player's tree, resolves every stats string for the player,
     * sets the default photo path and stamps all items with the document's creation time. The
     * recent games steps run only when that section is enabled.
     */
    private DataTree initPlayerDefaults(String playerName) {
        DataTree editingPlayer = getPlayerData(playerName);
        editingPlayer.copyFrom(getDefaults());
        boolean useCache = !Query.isCacheInUse();
        try {
            if (useCache) {
                cacheDataItems(editingPlayer, ApplicationFrame.getTopicTree().getDocumentNode().getDocument());
            }

            if (recentGamesCheck.isSelected()) {
                preprocessRecentGames(editingPlayer);
            }
            updatePlayerDataItems(editingPlayer, editingPlayer.getName());
            if (recentGamesCheck.isSelected()) {
                postprocessRecentGames(editingPlayer.getDataTree(RECENT_GAMES));
            }
        } finally {
            if (useCache) {
                Query.clearQueryCache();
            }
        }
        editingPlayer.put(PHOTO, defaultPlayerPhoto(playerName));
        editingPlayer.markAllToTimestamp(getDocument().getCreationDate().getTime());
        return editingPlayer;
    }

    /**
     * Opens the player in the editor, stores its edits, re-resolves all stats in the stored tree
     * and reloads the editor, under a wait cursor. The assertion checks that getChildEditor bound
     * the same tree that getPlayerData returns.
     */
    public void updatePlayerData(final int childIndex) {
        Cursor saveCursor = ApplicationFrame.getInstance().getCursor();
        ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        UIUtils.performUITask(new Runnable() {

            @Override
            public void run() {
                getChildEditor(childIndex);
            }
        });
        final DataTree editingPlayer = getPlayerData(selection.get(childIndex));
        assert editingPlayer != null && editingPlayer == this.editingPlayer;
        UIUtils.performUITask(new Runnable() {

            @Override
            public void run() {
                storePlayer(editingPlayer);
            }
        });
        cacheDataItems(editingPlayer, getDocument());
        DataTree rgData = null;
        if (recentGamesCheck.isSelected()) {
            rgData = preprocessRecentGames(editingPlayer);
        }
        updatePlayerDataItems(editingPlayer, editingPlayer.getName());
        if (rgData != null) {
            postprocessRecentGames(rgData);
        }
        Query.clearQueryCache();
        UIUtils.performUITask(new Runnable() {

            @Override
            public void run() {
                initPlayer(editingPlayer, null);
            }
        });
        ApplicationFrame.getInstance().setCursor(saveCursor);
    }

    /**
     * Walks the tree recursively, rewriting each string or string array item through
     * Query.updateDataInHtml for playerName; other item types are left as they are.
     */
    void updatePlayerDataItems(DataTree data, String playerName) {
        StatsClient client = getDocument().getStatsClient();
        for (Object o : data) {
            if (o instanceof Item) {
                Item item = (Item) o;
                switch (item.getType()) {
                    // single string item
                    case 1:
                        String newHtml = Query.updateDataInHtml((String) item.getData(), playerName, client);
                        data.put(item.getName(), newHtml);
                        break;
                    // string array item
                    case 13:
                        // Each array element is resolved on its own into a new array of the same
                        // length, which then replaces the stored one.
                        String[] old = (String[]) item.getData();
                        String[] nu = new String[old.length];
                        for (int i = 0; i < old.length; i++) {
                            nu[i] = Query.updateDataInHtml(old[i], playerName, client);
                        }
                        data.put(item.getName(), nu);
                        break;
                }
            } else if (o instanceof DataTree) {
                updatePlayerDataItems((DataTree) o, playerName);
            }
        }
    }

    @Override
    public String getChildLabel(int i) {
        // The label adds a two-digit jersey prefix, for example number 7 gives "07 Name", or "##
        // Name" when none is found; stripJerseyNumber removes either form.
        String playerName = selection.get(i);
        // children correspond 1:1 with selection of players
        String jersey = getPlayerJersey(playerName);
        return (jersey != null ? jersey + " " : "") + playerName;
    }

    private String getPlayerJersey(String playerName) {
        // Looks the number up for the selected document's team, league and season.
        Document doc = ApplicationFrame.getDocumentLibrary().getSelectedDocument();
        String jersey = StatsManager.queryString("SELECT TOP 1 LPAD( Number, 2, '0' ) " + "FROM PlayerSeason "
                + " INNER JOIN Player on PlayerSeason.playerid=Player.id "
                + " INNER JOIN Team on Team.id=PlayerSeason.teamid "
                + " INNER JOIN League on League.id=Team.leagueid "
                + " INNER JOIN Season on Season.id=PlayerSeason.seasonid "
                + "WHERE Player.Name=? AND Team.name=? AND League.nick=? AND Season.name=?",
                playerName, doc.getTeam(), doc.getLeague(), doc.getSeason());
        return jersey == null ? "##" : jersey;
    }

    @Override
    public boolean isChildEmpty(int i) {
        // if no data, report empty
        DataTree childData = checkPlayerData(selection.get(i));
        if (childData == null) {
            return true;
        }

        // else, check each active section
        if (infoTableCheck.isSelected() && isTableEmpty(childData, "INFO")) {
            return true;
        }
        if (statsTableCheck.isSelected() && isTableEmpty(childData, "")) {
            return true;
        }
        if (recentGamesCheck.isSelected()) {
            recentGames.isEmpty(childData.getDataTree(RECENT_GAMES), getDefaults().getDataTree(RECENT_GAMES));
        }
        if (textCheck.isSelected()) {
            String text = childData.getString("text");
            // Text is reduced to plain text and trimmed, so markup or whitespace alone counts as
            // empty.
            if (text == null || "".equals(HtmlEditor.makePlainText(text).trim())) {
                return true;
            }
        }
        if (listCheck.isSelected()) {
            String[] list = childData.getStringArray("list");
            if (list == null) {
                return true;
            }
            boolean hasData = false;
            for (String s : list) {
                if (!"".equals(HtmlEditor.makePlainText(s).trim())) {
                    hasData = true;
                }
            }
            if (!hasData) {
                return true;
            }
        }
        // The two-column section has content when either side has a non-blank entry.
        if (list2Check.isSelected()) {
            String[] list = childData.getStringArray("listL");
            boolean hasData = false;
            if (list != null) {
                for (String s : list) {
                    if (!"".equals(HtmlEditor.makePlainText(s).trim())) {
                        hasData = true;
                    }
                }
            }
            list = childData.getStringArray("listR");
            if (list != null) {
                for (String s : list) {
                    if (!"".equals(HtmlEditor.makePlainText(s).trim())) {
                        hasData = true;
                    }
                }
            }
            if (!hasData) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty when there is no stored table or every entry from index 2 on is blank as plain text;
     * the first two entries are not examined.
     */
    private boolean isTableEmpty(DataTree childData, String suffix) {
        String[] idata = childData.getStringArray("table" + suffix);
        if (idata == null) {
            return true;
        }
        boolean anyData = false;
        for (int j = 2; j < idata.length; j++) {
            if (!"".equals(HtmlEditor.makePlainText(idata[j]).trim())) {
                anyData = true;
            }
        }
        if (!anyData) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyChildrenReordered(TopicNode node) {
        // first, we need to hide any unlisted children
        for (String player : selection) {
            if (!node.hasChild(player)) {
                DataTree playerData = checkPlayerData(player);
                if (playerData != null) {
                    playerData.put("visible", "no");
                }
            }
        }
        // next, rebuild the selection list
        selection.clear();
        // Labels carry the jersey prefix, which is stripped; a repeated name is added once, and
        // each listed player with data is marked visible.
        for (Node n : node) {
            String playerName = stripJerseyNumber(n.getLabel());
            if (!selection.contains(playerName)) {
                selection.add(playerName);
                // last, make sure the visible items are marked as such
                DataTree playerData = checkPlayerData(playerName);
                if (playerData != null) {
                    playerData.put("visible", "yes");
                }
            }
        }
        // reinitialize
        String[] list = selection.toArray(new String[selection.size()]);
        // The new order becomes the saved selection; initEditor then rebuilds the list and the
        // child nodes from it.
        lastData.put(PLAYERS, list);
        DataTree data = lastData;
        lastData = null;
        initEditor(getDocument(), data);

    }

    public static String stripJerseyNumber(String label) {
        // Strips exactly three characters when the label starts with two digits or '#' marks and a
        // space: "## Lee" becomes "Lee", while "7 Lee" stays unchanged.
        if (label.matches("^[#0-9][#0-9] .*")) {
            return label.substring(3);
        } else {
            return label;
        }
    }

    @Override
    public void importChildNode(TopicChildLeaf node, TopicNode oldParent) {
        if (editingPlayer != null) {
            storePlayer(editingPlayer);
            editingPlayer = null;
        }
        String player = normalizePlayerDataName(node.getLabel());
        DataTree oldChild = ((PersonnelElement) oldParent.getElement()).lastData.getDataTree(player);
        DataTree newChild = getPlayerData(player);
        importPlayerData(newChild, oldChild);
    }

    private void importPlayerData(DataTree newChild, DataTree oldChild) {
        // Copies only sections enabled here and present in the source, overwriting the target's
        // values; tables and recent games are never copied.
        if (photoCheck.isSelected() && oldChild.getBoolean(INCLUDEPHOTO) != null) {
            newChild.put(INCLUDEPHOTO, oldChild.getBoolean(INCLUDEPHOTO, Boolean.valueOf(true)));
            newChild.put(PHOTO, oldChild.getString(PHOTO, ""));
        }
        if (textCheck.isSelected() && oldChild.getString("text") != null) {
            newChild.put("text", oldChild.getString("text"));
        }
        if (listCheck.isSelected() && oldChild.getStringArray("list") != null) {
            newChild.put("list", oldChild.getStringArray("list"));
            newChild.put("bulleted", oldChild.getBoolean("bulleted", true));
            newChild.put("numbered", oldChild.getBoolean("numbered", false));
        }
        if (list2Check.isSelected() && oldChild.getStringArray("listL") != null) {
            newChild.put("listL", oldChild.getStringArray("listL"));
            newChild.put("bulletedL", oldChild.getBoolean("bulletedL", true));
            newChild.put("numberedL", oldChild.getBoolean("numberedL", false));
            // A missing right-hand list is copied as a three-entry array of nulls.
            newChild.put("listR", oldChild.getStringArray("listR", new String[3]));
            newChild.put("bulletedR", oldChild.getBoolean("bulletedR", true));
            newChild.put("numberedR", oldChild.getBoolean("numberedR", false));
        }
        if (fdPlaysCheck.isSelected() && oldChild.getStringArray(PLAYIDS) != null) {
            newChild.put(PLAYIDS, oldChild.getStringArray(PLAYIDS));
        }
    }

    @Override
    public boolean hasTable() {
        // True when any table-bearing section is enabled.
        return statsTableCheck.isSelected() || infoTableCheck.isSelected() || recentGamesCheck.isSelected();
    }

    @Override
    public boolean hasList() {
        return listCheck.isSelected() || list2Check.isSelected();
    }

    @Override
    public boolean hasText() {
        // Text support is reported for every configuration.
        return true;
    }
}
