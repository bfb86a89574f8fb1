/*
 * A modal dialog lets the user pick one statistic. League, team, season, game type, mode, stat
 * type, scope and split choices decide which stats group is built and shown in the data pane.
 * Clicking a table cell selects the value that the context's apply callback reads through
 * getSelectedResult. The constructor builds the panels, restores the choices either from the
 * stored query being edited or from Preferences, and loads the stats once; only then does it
 * attach configListener, after which every change reruns updateChoices and, outside criteria-only
 * use, loadStats. Cancel, window close and a successful apply each stop statLoader, save the
 * choices and the window bounds, and dispose the dialog.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.DefaultMultiLevelComboModel;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.LinkChoice;
import com.wellarel.commons.ui.MultiLevelComboPopup;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.stats.engine2.StatsBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * Besides being the dialog, the viewer acts as the IStatsViewer that the stats groups query: the
 * public getters read the live selections of the choice controls, so their values change as the
 * user edits the dialog.
 */
public class StatsViewer extends JDialog implements IStatsViewer {

    public static final String BOX_SCORE = "Box Score";
    public static final String COMPETITION_STATS = "Competition Stats";
    public static final String TEAM_STATS = "Team Stats";
    public static final String PLAYER_INFO = "Player Info";
    public static final String FULL_VIEW = "Full View";
    public static final String TEAM_VIEW = "Team View";
    public static final String PLAYER_VIEW = "Player View";

    /**
     * Test harness: it builds a basketball injector, restores the application frame settings,
     * installs an empty simple project and resets the stats connection list, then opens the viewer
     * over a plain frame. The context it passes names the NBA league and shows the selected result
     * in a message box on apply.
     */
    public static void main(String[] args) {
        // The splits read the sport, team and date format of the program's open project.
        com.wellarel.commons.Commons.setInjector(com.google.inject.Guice.createInjector(new com.wellarel.fastscout.FastScoutModule(Sport.BASKETBALL), new com.wellarel.fastscout.StaticInjectionsModule()));
        ApplicationFrame.getInstance().restoreSettings();
        com.wellarel.fastscout.MainApp.getInstance().setNewProject(new com.wellarel.fastscout.project.simple.SimpleProject());
        StatsManager.resetConnectionList();
        JFrame frame = new JFrame("test StatsViewer");
        JTextPane text = new JTextPane();
        frame.getContentPane().add(text);
        frame.pack();
        frame.setVisible(true);
        // The context is neither editing, defaults nor criteria-only, so the constructor takes the
        // preferences path, offers all modes, and then selects the null season and team this
        // context returns.
        new StatsViewer(frame, new IStatsViewerContext() {
            public String getLeague() {
                return "NBA";
            }

            public String getSeason() {
                return null;
            }

            public String getTeam() {
                return null;
            }

            public String getPlayer() {
                return null;
            }

            public String getCompetition() {
                return null;
            }

            public String getTitle() {
                return null;
            }

            public boolean isDefaults() {
                return false;
            }

            public boolean isEditing() {
                return false;
            }

            public boolean isCompetitionView() {
                return false;
            }

            public boolean isCriteriaOnly() {
                return false;
            }

            public QueryRef getEditingQueryRef() {
                return null;
            }

            public Sport getSport() {
                return Sport.BASKETBALL;
            }

            public boolean apply(IStatsViewer viewer) {
                JOptionPane.showMessageDialog(frame, viewer.getSelectedResult());
                return true;
            }

            public QueryManager getQueryManager() {
                return com.wellarel.fastscout.MainApp.getInstance().getQueryManager();
            }
        }).setVisible(true);
    }

    /**
     * License level needed for each stat type label; setStatChoices offers only the labels whose
     * level the current license reaches. The keys must match the labels passed to setStatChoices
     * exactly.
     */
    public static final Map<String, ProductLevel> statLevels = new HashMap<String, ProductLevel>();
    /**
     * License level per mode title, keyed by the same strings as the mode constants and read by
     * setModeChoices.
     */
    public static final Map<String, ProductLevel> modeLevels;

    static {
        statLevels.put("Total", ProductLevel.BASIC);
        statLevels.put("Average", ProductLevel.BASIC);
        statLevels.put("Normalized", ProductLevel.BASIC);
        statLevels.put("Ranking", ProductLevel.BASIC);
        statLevels.put("Differential", ProductLevel.BASIC);

        statLevels.put("% of Team Total", ProductLevel.BASIC);

        modeLevels = new HashMap<String, ProductLevel>();
        modeLevels.put("Box Score", ProductLevel.BASIC);
        modeLevels.put("Competition Stats", ProductLevel.BASIC);
        modeLevels.put("Team Stats", ProductLevel.BASIC);
        modeLevels.put("Player Info", ProductLevel.BASIC);
    }

    /**
     * ALL_MODES is declared further down, but it is static and so initialised before any instance
     * field, which makes this reference valid.
     */
    LinkChoice modeChoice = new LinkChoice("Mode:", ALL_MODES);


    LinkChoice statChoice = new LinkChoice("Stat Type:", ALL_STAT_TYPES);
    /**
     * Labels are mapped back to StatType in getStatType by comparing them with each constant's
     * toString; a label that matches no constant reads as TOTAL.
     */
    private static final String[] ALL_STAT_TYPES = {"Total", "Average", "Normalized", "Ranking", "Differential", "% of Team Total"};


    LinkChoice scopeChoice = new LinkChoice("Scope:", ALL_SCOPES);

    /**
     * Scope labels come from the enum's toString, and getScope turns a label back into a constant
     * with valueOf on the upper-cased text, so each label upper-cased must equal its constant's
     * name.
     */
    private static final String[] ALL_SCOPES = new String[]{
            StatsClient.Scope.LEAGUE.toString(),
            StatsClient.Scope.CONFERENCE.toString(),
            StatsClient.Scope.DIVISION.toString(),
            StatsClient.Scope.TEAM.toString()
    };

    /**
     * Scope list used for Team Stats mode; it has no TEAM entry.
     */
    private static final String[] TEAM_SCOPES = new String[]{
            StatsClient.Scope.LEAGUE.toString(),
            StatsClient.Scope.CONFERENCE.toString(),
            StatsClient.Scope.DIVISION.toString()
    };

    /**
     * Scope list used when the sport is basketball and the resolved league is not NBA; it has no
     * DIVISION entry.
     */
    private static final String[] SCOPES_LIMITED = new String[]{
            StatsClient.Scope.LEAGUE.toString(),
            StatsClient.Scope.CONFERENCE.toString(),
            StatsClient.Scope.TEAM.toString()
    };

    /**
     * Team Stats scopes under the same basketball, non-NBA limit: neither DIVISION nor TEAM is
     * offered.
     */
    private static final String[] TEAM_SCOPES_LIMITED = new String[]{
            StatsClient.Scope.LEAGUE.toString(),
            StatsClient.Scope.CONFERENCE.toString(),
    };


    /**
     * Starts with a single empty entry; updateSeasonChoices replaces the whole model whenever the
     * league changes.
     */
    JComboBox seasonChoice = new JComboBox(new String[]{""});
    LinkChoice phaseChoice = new LinkChoice("Game Type:", new String[]{"All", "Pre-Season", "Regular Season", "Post Season"});

    /**
     * Filled once from StatsManager.getLeagues(); in defaults mode the constructor adds a "CURRENT
     * LEAGUE" placeholder at index 0.
     */
    JComboBox leagueChoice = new JComboBox(new Vector<String>(StatsManager.getLeagues()));

    /**
     * Its model is replaced by a DefaultMultiLevelComboModel of TeamInfo in updateTeamChoices, and
     * createSubjectPanel gives it a multi-level popup to match.
     */
    JComboBox teamChoice = new JComboBox(new String[]{""});

    private static final String[] ALL_MODES = new String[]{
            BOX_SCORE,
            COMPETITION_STATS,
            TEAM_STATS,
            PLAYER_INFO
    };
    /**
     * Callers use the indexes directly: 0 is Full View, 1 Team View, 2 Player View. Index 1 also
     * decides whether scoutChoice is shown.
     */
    LinkChoice viewChoice = new LinkChoice("View:", new String[]{
            FULL_VIEW,
            TEAM_VIEW,
            PLAYER_VIEW
    });
    /**
     * Added to the selector panel only in defaults or criteria-only use, and shown only while Team
     * View is selected.
     */
    LinkChoice scoutChoice = new LinkChoice("", new String[]{
            "Scout",
            "Scout Against",
    });

    /**
     * Its state is saved and restored under the "stat." preference prefix, or taken from the
     * stored query when editing.
     */
    SplitsPanel viewerSplits = new SplitsPanel(false);

    /**
     * Holds the scope while the scope choice is hidden: selectStats stores it when hiding the
     * choice and reselects it when showing it again, and saveState writes it when no scope is in
     * use.
     */
    StatsClient.Scope lastScopeChoice = StatsClient.Scope.LEAGUE;


    /**
     * Saves selection indexes, not labels, so a restored index picks whatever entry sits at that
     * position in the list shown at the time. For example, a saved stat index of 2 becomes
     * "Normalized" in Box Score mode but "Ranking" in Team Stats mode.
     */
    private void saveState() {
        try {
            Preferences.putInt("stat.mode", modeChoice.getSelectedIndex());
            Preferences.putInt("stat.stat", statChoice.getSelectedIndex());
            // While the scope choice is hidden its index has been reset to 0, so the remembered
            // scope's ordinal is stored instead; restoreState later applies that number as an
            // index.
            Preferences.putInt("stat.scope", isScopeUsed() ? scopeChoice.getSelectedIndex() : lastScopeChoice.ordinal());
            Preferences.putInt("stat.view", viewChoice.getSelectedIndex());

            viewerSplits.saveState("stat.");

            Preferences.putInt("stat.phase", phaseChoice.getSelectedIndex());
            Preferences.putInt("stat.opponent", scoutChoice.getSelectedIndex());

            Rectangle bounds = getBounds();
            // Criteria-only dialogs keep their bounds under separate keys, so the short splits
            // window and the full stats window each reopen at their own size.
            if (context.isCriteriaOnly()) {
                Preferences.putInt("splits.win.x", bounds.x);
                Preferences.putInt("splits.win.y", bounds.y);
                Preferences.putInt("splits.win.width", bounds.width);
                Preferences.putInt("splits.win.height", bounds.height);

            } else {
                Preferences.putInt("stat.win.x", bounds.x);
                Preferences.putInt("stat.win.y", bounds.y);
                Preferences.putInt("stat.win.width", bounds.width);
                Preferences.putInt("stat.win.height", bounds.height);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the keys written by saveState, each defaulting to 0. The stat type is restored before
     * the scope's visibility is set, because isScopeUsed reads the stat choice. Saved splits are
     * restored only when the license is at least BASIC; otherwise they are reset.
     */
    private void restoreState() {
        modeChoice.setSelectedIndex(Preferences.getInt("stat.mode", 0));
        statChoice.setSelectedIndex(Preferences.getInt("stat.stat", 0));
        scopeChoice.setVisible(isScopeUsed());
        scopeChoice.setSelectedIndex(Preferences.getInt("stat.scope", 0));
        viewChoice.setSelectedIndex(Preferences.getInt("stat.view", 0));
        if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC)) {
            viewerSplits.restoreState("stat.", this);
        } else {
            viewerSplits.resetState();
        }
        phaseChoice.setSelectedIndex(Preferences.getInt("stat.phase", 0));
        scoutChoice.setSelectedIndex(Preferences.getInt("stat.opponent", 0));
        restoreBounds();
    }

    /**
     * Used when editing a stored query: the parameters are looked up by the query's parameter id.
     * The "CURRENT ..." placeholders are replaced by the context's values unless the dialog edits
     * defaults, where the placeholders stay selectable. Example: a stored league "CURRENT LEAGUE"
     * outside defaults with context league "NBA" selects "NBA".
     */
    private void loadStateFromContext() {
        QueryRef queryRef = context.getEditingQueryRef();
        IStatsBlock thisBlock = queryRef.getStatsBlock();
        StoredStatParams parameters = context.getQueryManager().getParameters(context.getEditingQueryRef().getParamId());

        leagueChoice.setSelectedItem(parameters.getLeague().equals("CURRENT LEAGUE") && !context.isDefaults() ? context.getLeague() : parameters.getLeague());
        // Recording the league here lets the next updateChoices see it as unchanged, so it does
        // not rebuild the team and season lists and lose the selections made below.
        lastLeague = leagueChoice.getSelectedItem().toString();
        // The placeholder is not a real league, so there are no teams or seasons to look up for it.
        if (!lastLeague.equals("CURRENT LEAGUE")) {
            updateTeamChoices(leagueChoice.getSelectedItem().toString());
            updateSeasonChoices(leagueChoice.getSelectedItem().toString());
        }
        // Must follow updateSeasonChoices, which replaces the model and selects a default entry
        // that this line then overrides.
        seasonChoice.setSelectedItem(parameters.getSeason().equals("CURRENT SEASON") && !context.isDefaults() ? context.getSeason() : parameters.getSeason());
        // The team model holds TeamInfo objects, so the stored name is wrapped before it is
        // selected.
        teamChoice.setSelectedItem(new TeamInfo(parameters.getTeam().equals("CURRENT TEAM") && !context.isDefaults() ? context.getTeam() : parameters.getTeam()));
        // The mode is taken from the title of the stored block's group, which is expected to be
        // one of the mode labels.
        modeChoice.setSelectedItem(thisBlock.getGroup().title);
        statChoice.setSelectedItem(parameters.getStatType().toString());
        scopeChoice.setSelectedItem(parameters.getScope().toString());
        phaseChoice.setSelectedItem(parameters.getPhase());
        scoutChoice.setSelectedItem(parameters.getScout());

        // Splits come from the stored parameters rather than from Preferences.
        viewerSplits.restoreState(parameters.getSplits(), this);
    }

    /**
     * Defaults to 1000 by 650 at the screen origin. Criteria-only dialogs read the splits keys,
     * falling back to the stats window's position and width but to a height of 340. Example: with
     * nothing saved under the splits keys and a stats width of 1200 saved, the criteria dialog
     * opens 1200 wide and 340 high.
     */
    private void restoreBounds() {
        Rectangle bounds = new Rectangle(
                Preferences.getInt("stat.win.x", 0),
                Preferences.getInt("stat.win.y", 0),
                Preferences.getInt("stat.win.width", 1000),
                Preferences.getInt("stat.win.height", 650));
        if (context.isCriteriaOnly()) {
            bounds = new Rectangle(
                    Preferences.getInt("splits.win.x", bounds.x),
                    Preferences.getInt("splits.win.y", bounds.y),
                    Preferences.getInt("splits.win.width", bounds.width),
                    Preferences.getInt("splits.win.height", 340));
        }

        setBounds(bounds);
    }

    /**
     * Holds the current stats group's pane in its centre; selectStats removes the old pane and
     * adds the new one on every reload.
     */
    JPanel dataPane = new BorderPanel(new Component[0]);
    JButton dataButton = new JButton("Insert Stat");
    JButton cancelButton = new JButton("Cancel");
    private IStatsViewerContext context;
    /**
     * Group built for the selected mode by selectStats.
     */
    StatsGroup currentStats;
    /**
     * Block whose cell is selected. Null means nothing is chosen, and outside criteria-only use
     * the data button then does nothing.
     */
    IStatsBlock currentStatsBlock;
    /**
     * When set, it is shut down on cancel, after a successful apply, and whenever selectStats
     * replaces the stats.
     */
    ExecutorService statLoader;
    /**
     * True only while the "Load Data Now" reload runs; canDeffer returns its inverse.
     */
    boolean forceLoad;

    /**
     * The dialog is modal. The listeners are attached after all initial selections are made, so
     * those selections trigger no reloads.
     */
    public StatsViewer(java.awt.Frame owner, final IStatsViewerContext context) throws HeadlessException {
        super(owner, context.getTitle(), true);
        this.context = context;


        final JTitledPanel dataChoicesPanel = createDataPanel();
        final JTitledPanel seasonPanel = createSeasonPanel();

        final JTitledPanel subjectPanel = createSubjectPanel();
        // Splits are shown only when the license is at least BASIC.
        viewerSplits.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));
        final FlowPanel buttonPanel = new FlowPanel(new Object[]{
                1, 10, 10,
                dataButton, cancelButton
        });
        LeftSidePanel selectorPanel;
        JPanel selectorBottomPanel, splitsBottomPanel;
        selectorBottomPanel = new BottomPanel(new Object[]{0, 10, true,
                subjectPanel,
                dataChoicesPanel, seasonPanel
        });

        splitsBottomPanel = new BottomPanel(new Object[]{0, 10, true, viewerSplits});

        // Three stacked rows: the subject, data and season panels; the splits; then the "Load Data
        // Now" link.
        selectorPanel = new LeftSidePanel(new Object[]{
                0, 10, true,
                selectorBottomPanel,
                splitsBottomPanel,
                new LeftSidePanel(new Object[]{
                        forceLoadStats
                })
        });

        selectorBottomPanel.setBackground(Color.white);
        splitsBottomPanel.setBackground(Color.white);
        // The busy label and the load link stay hidden until loadStats finds deferred cells.
        working.setVisible(false);
        forceLoadStats.setVisible(false);

        // The scout choice joins the selector only for defaults or criteria-only dialogs.
        if (context.isDefaults() || context.isCriteriaOnly()) {
            selectorPanel.add(scoutChoice);
        }
        // In criteria-only use no stat is picked: the data choices and the stats table are hidden,
        // and the button applies the criteria as they stand.
        if (context.isCriteriaOnly()) {
            dataChoicesPanel.setVisible(false);
            dataPane.setVisible(false);
            dataButton.setText("Apply");
        }
        selectorPanel.setBackground(Color.white);
        JScrollPane scrollPane = new JScrollPane(selectorPanel);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The selector scrolls sideways only; the vertical bar is never shown.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(Color.white);

        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        final LeftSidePanel scrollPanePanel = new LeftSidePanel(new Object[]{0, 10, true, scrollPane});

        scrollPanePanel.setBackground(Color.white);
        scrollPanePanel.setInsets(10);

        dataPane.setBackground(Color.white);
        setBackground(Color.white);
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(scrollPanePanel, BorderLayout.NORTH);
        getContentPane().add(dataPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        validate();
        // Closing the window goes through the cancel button, so it stops the loader, saves the
        // state and disposes the dialog in the same way.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButton.doClick();
            }
        });


        seasonLabel.setFont(getFont().deriveFont(Font.PLAIN));
        leagueLabel.setFont(getFont().deriveFont(Font.PLAIN));
        teamLabel.setFont(getFont().deriveFont(Font.PLAIN));

        // Wait cursor on the owner while the first load runs; it is reset once loadStats returns.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Mode sets: defaults in competition view give Competition and Team Stats; defaults
        // without a player give Box Score and Team Stats; defaults with a player add Player Info.
        // Every other dialog gets all four. setModeChoices then drops any mode the license does
        // not cover.
        if (context.isDefaults()) {
            if (context.isCompetitionView()) {
                setModeChoices(new String[]{
                        COMPETITION_STATS,
                        TEAM_STATS,
                });
            } else {
                if (context.getPlayer() == null) {
                    setModeChoices(new String[]{
                            BOX_SCORE,
                            TEAM_STATS,
                    });
                } else {
                    setModeChoices(new String[]{
                            BOX_SCORE,
                            TEAM_STATS,
                            PLAYER_INFO
                    });
                }
            }
        } else {
            setModeChoices(ALL_MODES);
        }

        // In defaults mode the placeholder league is inserted at the top and selected, so that
        // updateChoices resolves it to the context's league.
        if (context.isDefaults()) {
            leagueChoice.insertItemAt("CURRENT LEAGUE", 0);
            leagueChoice.setSelectedIndex(0);
        } else {
            leagueChoice.setSelectedItem(context.getLeague());
        }
        // Builds the team and season lists before the restore steps below, so that those steps
        // have entries to select.
        updateChoices();

        // When editing, the bounds are restored separately, because loadStateFromContext does not
        // set them. Otherwise the preferences are restored and, outside defaults, the context's
        // season and team override the saved ones.
        if (context.isEditing()) {
            loadStateFromContext();
            restoreBounds();
        } else {
            restoreState();
            if (!context.isDefaults()) {
                seasonChoice.setSelectedItem(context.getSeason());
                teamChoice.setSelectedItem(new TeamInfo(context.getTeam()));
            }
        }
        // Player View if the context has a player, else Team View for defaults or criteria-only,
        // else Full View. Example: a criteria-only context with no player gets index 1, so the
        // scout choice is shown on the next line.
        viewChoice.setSelectedIndex(context.getPlayer() != null ? 2 : (context.isDefaults() || context.isCriteriaOnly()) ? 1 : 0);

        viewChoice.setVisible(false);
        scoutChoice.setVisible((context.isDefaults() || context.isCriteriaOnly()) && viewChoice.getSelectedIndex() == 1);
        loadStats();
        owner.setCursor(Cursor.getDefaultCursor());
        // Outside criteria-only, a click with no selected block is ignored. If apply returns false
        // the dialog stays open; on success the loader is stopped, the state saved and the dialog
        // disposed. The cursor is reset in finally, even when apply throws.
        dataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!context.isCriteriaOnly()) {
                    if (currentStatsBlock == null){
                        return;
                    }
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    if (context.apply(StatsViewer.this)) {
                    } else {
                        return;
                    }
                    if (statLoader != null) {
                        statLoader.shutdownNow();
                    }
                    saveState();
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
                dispose();
            }
        });
        // Stays disabled until a cell is selected, a stored cell is found again, or the dialog is
        // criteria-only.
        dataButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (statLoader != null) {
                    statLoader.shutdownNow();
                }
                saveState();
                dispose();
            }
        });
        modeChoice.addItemListener(configListener);
        statChoice.addItemListener(configListener);
        scopeChoice.addItemListener(configListener);
        seasonChoice.addItemListener(configListener);
        phaseChoice.addItemListener(configListener);
        leagueChoice.addItemListener(configListener);
        teamChoice.addItemListener(configListener);
        viewChoice.addItemListener(configListener);
        scoutChoice.addItemListener(configListener);
        viewerSplits.addItemListener(configListener);
        // Re-selects the cell the edited query points to. The first character of the stored mode
        // picks the row: 'P' matches the player name and 'C' or 'c' the competition name against
        // the first cell of the player rows, 'T' takes the team row and 'O' the opponent row. The
        // cell whose column SQL label equals the stored column is then selected.
        if (context.isEditing() && !context.isCriteriaOnly()) {
            QueryRef qref = context.getEditingQueryRef();
            // currentStats was set by the loadStats call above.
            currentStatsBlock = currentStats.getStatsBlock(qref.getBlock());
            StatsTable statsTable = currentStatsBlock.getTable();
            StatsTable.Row selectedRow = null;
            switch (qref.getMode().charAt(0)) {
                case 'P':
                    find:
                    for (StatsTable.Row row : statsTable.players) {
                        if (row.get(0).getText().equals(qref.getPlayer())) {
                            selectedRow = row;
                            break find;
                        }
                    }
                    break;
                case 'C':
                case 'c':
                    find:
                    for (StatsTable.Row row : statsTable.players) {
                        if (row.get(0).getText().equals(qref.getCompetition())) {
                            selectedRow = row;
                            break find;
                        }
                    }
                    break;
                case 'T':
                    selectedRow = statsTable.teamRow;
                    break;
                case 'O':
                    selectedRow = statsTable.opponentRow;
                    break;
            }
            if (selectedRow != null) {
                find:
                for (StatsTable.Cell cell : selectedRow) {
                    if (cell.column.getSqlLabel().equals(qref.getColumn())) {
                        statsTable.setSelectedCell(cell);
                        dataButton.setEnabled(true);
                        break find;
                    }
                }
            }

        } else if (context.isCriteriaOnly()) {
            // No cell is needed for criteria only, so Apply is available at once.
            dataButton.setEnabled(true);
        }

    }

    /**
     * Delegates to the block last clicked or re-selected; the context's apply reads it through
     * this method.
     */
    public String getSelectedResult() {
        return currentStatsBlock.getSelectedResult();
    }

    /**
     * The team model is multi-level, so the combo needs the multi-level popup instead of the
     * default Metal one.
     */
    protected JTitledPanel createSubjectPanel() {
        teamChoice.setUI(new MetalComboBoxUI() {
            protected ComboPopup createPopup() {
                return new MultiLevelComboPopup(comboBox, true);
            }
        });
        final JTitledPanel subjectPanel = new JTitledPanel("Subject", new LeftSideLayout(0, 4, false), false);
        final MatrixPanel body = new MatrixPanel(new Object[]{
                2, 2, 4, 4,
                leagueLabel, leagueChoice,
                teamLabel, teamChoice
        });
        body.setOpaque(false);
        subjectPanel.add(body);
        return subjectPanel;
    }

    JLabel seasonLabel = new JLabel("Season:");
    JLabel leagueLabel = new JLabel("League:");
    JLabel teamLabel = new JLabel("Team:");

    protected JTitledPanel createDataPanel() {
        final JTitledPanel dataChoicesPanel = new JTitledPanel("Data Choices", new LeftSideLayout(0, 14, false), false);
        dataChoicesPanel.add(modeChoice);
        dataChoicesPanel.add(statChoice);
        dataChoicesPanel.add(scopeChoice);
        dataChoicesPanel.add(viewChoice);
        // The scope choice starts hidden; selectStats shows it only for stat types that use a
        // scope.
        scopeChoice.setVisible(false);
        return dataChoicesPanel;
    }

    protected JTitledPanel createSeasonPanel() {
        final JTitledPanel seasonPanel = new JTitledPanel("Season", new LeftSideLayout(0, 4, false), false);
        final FlowPanel body = new FlowPanel(new Object[]{
                0, 4, 4,
                seasonLabel, seasonChoice
        });
        body.setOpaque(false);
        seasonPanel.add(body);
        seasonPanel.add(phaseChoice);
        return seasonPanel;
    }


    /**
     * Keeps the given order and drops each type the license does not reach.
     */
    private void setStatChoices(String[] choices) {
        ArrayList<String> allowedChoices = new ArrayList<String>();
        for (String s : choices) {
            if (License.getInstance().isAtLeastProductLevel(statLevels.get(s))) {
                allowedChoices.add(s);
            }
        }
        statChoice.setLinks(allowedChoices.toArray(new String[allowedChoices.size()]));
    }

    /**
     * Same license filter as setStatChoices, applied to the mode titles.
     */
    private void setModeChoices(String[] choices) {
        ArrayList<String> allowedChoices = new ArrayList<String>();
        for (String s : choices) {
            if (License.getInstance().isAtLeastProductLevel(modeLevels.get(s))) {
                allowedChoices.add(s);
            }
        }
        modeChoice.setLinks(allowedChoices.toArray(new String[allowedChoices.size()]));
    }

    /**
     * Replaces the stats for the selected mode. It removes the old pane, stops any loader and
     * hides the busy label, then picks the group and its allowed stat types. Player Info offers
     * only Total, resets and disables the splits and disables the game type. Unknown modes fall
     * back to Box Score. It ends by clearing the selected block and disabling the data button.
     */
    private void selectStats() {
        if (currentStats != null) {
            dataPane.remove(currentStats.getPane());
            if (statLoader != null) {
                statLoader.shutdownNow();
                working.setVisible(false);
                working.setBusy(false);
                statLoader = null;
            }
        }
        viewerSplits.setEnabled(true);
        phaseChoice.setEnabled(true);
        String[] statTypes;
        if (PLAYER_INFO.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getPlayerStats();
            statTypes = new String[]{"Total"};
            viewerSplits.resetState();
            viewerSplits.setEnabled(false);
            phaseChoice.setEnabled(false);
        } else if (TEAM_STATS.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getTeamStats();
            statTypes = new String[]{"Total", "Average", "Ranking", "Differential"};
        } else if (COMPETITION_STATS.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getCompetitionStats();
            statTypes = new String[]{"Total", "Differential"};
        } else {
            currentStats = StatDefinitions.getBoxScoreStats();
            statTypes = ALL_STAT_TYPES;
        }
        setStatChoices(statTypes);
        if (isScopeUsed()) {
            // The shorter scope lists apply to basketball leagues other than NBA; the resolved
            // league is used, so a "CURRENT LEAGUE" placeholder counts as the context's league.
            boolean limited = ((context.getSport() == Sport.BASKETBALL) && !getLeagueResolved().equals("NBA"));
            if (modeChoice.getSelectedItem().equals(TEAM_STATS)) {
                scopeChoice.setLinks(limited ? TEAM_SCOPES_LIMITED : TEAM_SCOPES);
            } else {
                scopeChoice.setLinks(limited ? SCOPES_LIMITED : ALL_SCOPES);
            }
            // The scope choice is only being shown now, so it reselects the scope remembered when
            // it was last hidden.
            if (!scopeChoice.isVisible()) {
                scopeChoice.setVisible(true);
                scopeChoice.setSelectedItem(lastScopeChoice.toString());
            }
        } else if (scopeChoice.isVisible()) {
            // The current scope is remembered before the index is reset to 0.
            lastScopeChoice = getScope();
            scopeChoice.setVisible(false);
            scopeChoice.setSelectedIndex(0);
        }
        dataPane.add(currentStats.getPane(), BorderLayout.CENTER);
        currentStatsBlock = null;
        dataButton.setEnabled(false);
    }

    /**
     * Only Ranking and Differential need a scope.
     */
    private boolean isScopeUsed() {
        return getStatType() == StatsClient.StatType.RANKING || getStatType() == StatsClient.StatType.DIFFERENTIAL;
    }

    /**
     * Rebuilds the stats and then tries to keep the selection. Before the rebuild it notes the
     * selected cell's column within its row and the row's key, the first cell's text. Afterwards
     * it looks up the block by the old title, the row by that key and the cell by the same column.
     * Example: a cell in column 5 of the row keyed "Team A" is selected again at column 5 of the
     * new "Team A" row, if that row exists.
     */
    protected void loadStats() {
        IStatsBlock aSaveBlock = currentStatsBlock;
        int aSaveColumn = -1;
        String aSaveKey = null;
        if (aSaveBlock != null) {
            StatsTable.Cell curr = aSaveBlock.getTable().getSelectedCell();
            if (curr != null) {
                aSaveColumn = curr.getRow().indexOf(curr);
                aSaveKey = curr.getRow().get(0).getText();
            }
        }
        final IStatsBlock saveBlock = aSaveBlock;
        final int saveColumn = aSaveColumn;
        final String saveKey = aSaveKey;
        selectStats();
        // setup receives this viewer, whose getters supply the league, team, season and other
        // choices.
        currentStats.setup(this);

        // check whether any stats were deferred
        final IStatsBlock[] blocks = currentStats.listStatBlocks().toArray(new IStatsBlock[0]);
        boolean hasDeferred = false;
        for (IStatsBlock block : blocks) {
            for (StatsTable.Row r : block.getTable().players) {
                if (loadDeferredStats(block, r)) {
                    hasDeferred = true;
                }
            }
            if (loadDeferredStats(block, block.getTable().teamRow)) {
                hasDeferred = true;
            }
            if (loadDeferredStats(block, block.getTable().opponentRow)) {
                hasDeferred = true;
            }
        }
        // The link is shown only if some player, team or opponent row of some block still holds a
        // deferred cell.
        forceLoadStats.setVisible(hasDeferred);
        forceLoadStats.invalidate();
        getContentPane().validate();
        getContentPane().repaint();
        try {
            if (saveBlock != null) {
                currentStatsBlock = currentStats.getStatsBlock(saveBlock.getTitle());
                if (currentStatsBlock != null) {
                    if (saveKey != null) {
                        StatsTable.Row currentRow = currentStatsBlock.getTable().findRow(saveKey);
                        if (currentRow != null) {
                            if (saveColumn != -1) {
                                StatsTable.Cell selectedCell = currentRow.get(saveColumn);
                                if (selectedCell != null) {
                                    currentStatsBlock.getTable().setSelectedCell(selectedCell);
                                    dataButton.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure while restoring the selection is reported to the unhandled exception
            // handler rather than thrown to the listener or the constructor.
            new UnhandledExceptionHandler().uncaughtException(ex);
        }

    }

    /**
     * Loads nothing; it returns true when any cell of the row has the text "...", and false for a
     * null row or a row with no such cell.
     */
    private boolean loadDeferredStats(IStatsBlock block, StatsTable.Row r) {
        boolean hasDeferred = false;
        if (r == null) {
            return false;
        }
        for (StatsTable.Cell c : r) {
            if (c.text != null) {
                if (c.text.equals("...")) {
                    hasDeferred = true;
                }
            }
        }
        return hasDeferred;
    }

    /**
     * Busy indicator; it is hidden at construction and whenever selectStats stops the loader.
     */
    JXBusyLabel working = new JXBusyLabel();
    /**
     * Ignored while hidden. It reloads the stats inside a progress window with forceLoad set, so
     * canDeffer returns false during the reload. The link is hidden afterwards only if the task
     * was not canceled.
     */
    LinkButton forceLoadStats = new LinkButton(new AbstractAction("Load Data Now") {
        public void actionPerformed(ActionEvent e) {
            if (!forceLoadStats.isVisible()) {
                return;
            }
            ProgressWindow task = new ProgressWindow("Loading Stats, Please wait...", true, new ProgressWindow.Task() {
                public void run(ProgressWindow.Status progress) throws Exception {
                    forceLoad = true;
                    loadStats();
                    forceLoad = false;
                }
            });
            if (!task.isCanceled()) {
                forceLoadStats.setVisible(false);
                forceLoadStats.revalidate();
            }
            dataPane.repaint();
        }
    });


    /**
     * League whose team and season lists were last loaded; the empty start value makes the first
     * updateChoices load them.
     */
    String lastLeague = "";

    /**
     * The team and season lists are rebuilt only when the selected league differs from the last
     * one. In defaults mode the placeholder is resolved to the context's league, and if reading
     * the selection throws, the context's league is used. The split controls are updated on every
     * call.
     */
    public void updateChoices() {
        if (!lastLeague.equals(leagueChoice.getSelectedItem())) {
            String league = lastLeague;
            try {
                league = lastLeague = leagueChoice.getSelectedItem().toString();
                if (context.isDefaults() && "CURRENT LEAGUE".equals(lastLeague)) {
                    league = context.getLeague();
                }
            } catch (Exception e) {
                league = lastLeague = context.getLeague();
            }
            updateTeamChoices(league);
            updateSeasonChoices(league);
        }
        viewerSplits.updateControls(this);
    }

    /**
     * Seasons come newest first by name. A " - - " entry goes on top, with "CURRENT SEASON" above
     * it in defaults mode. Defaults select the placeholder; otherwise index 1 is chosen when it
     * exists. Example: seasons [S2, S1] become [" - - ", S2, S1], and S2 is selected.
     */
    protected void updateSeasonChoices(String league) {
        final List<String> seasons = StatsManager.queryList("select Name from Season where leagueid=(select id from League where nick=?) order by Name desc", league);
        seasons.add(0," - - ");
        if (context.isDefaults()) {
            seasons.add(0, "CURRENT SEASON");
        }
        seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));
        if (context.isDefaults()) {
            seasonChoice.setSelectedIndex(0);
        }else{
            seasonChoice.setSelectedIndex((seasons.size() > 1) ? 1 : 0);
        }
    }

    /**
     * In defaults mode a "CURRENT TEAM" row is inserted first; if the league has no teams, a
     * column is added so that the row has a cell to hold it. The first entry is selected both in
     * the model and, when rows exist, in the combo.
     */
    protected void updateTeamChoices(String league) {
        final ArrayList2D<TeamInfo> teams = StatsManager.getTeams2(league, false);
        if (context.isDefaults()) {
            teams.insertRowAt(0);
            if (teams.getColumnCount() == 0) {
                teams.setColumnCount(1);
            }
            teams.set(0, 0, new TeamInfo("CURRENT TEAM"));
        }
        final DefaultMultiLevelComboModel<TeamInfo> model = new DefaultMultiLevelComboModel<TeamInfo>(teams);
        model.setSelectedItem(model.getElementAt(0));
        teamChoice.setModel(model);
        if (teams.getRowCount() > 0) {
            teamChoice.setSelectedIndex(0);
        }
    }

    /**
     * A selection change fires a DESELECTED event before the SELECTED one, so returning on
     * DESELECTED makes each change run this work once. Criteria-only dialogs refresh the choices
     * but never load stats.
     */
    protected ItemListener configListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                scoutChoice.setVisible((context.isDefaults() || context.isCriteriaOnly()) && viewChoice.getSelectedIndex() == 1);
                updateChoices();
                if (!context.isCriteriaOnly()) {
                    loadStats();
                    dataPane.revalidate();
                    dataPane.repaint();
                }
            } catch (Exception x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    };


    public String getPhase() {
        return phaseChoice.getSelectedItem();
    }

    public String getMode() {
        return modeChoice.getSelectedItem();
    }

    /**
     * Maps the label back through each constant's toString; an unmatched label gives TOTAL.
     */
    public StatsClient.StatType getStatType() {
        for (StatsClient.StatType t : StatsClient.StatType.values()) {
            if (statChoice.getSelectedItem().equals(t.toString())) {
                return t;
            }
        }
        return StatsClient.StatType.TOTAL;
    }

    /**
     * valueOf throws IllegalArgumentException if the upper-cased label names no constant.
     */
    public StatsClient.Scope getScope() {
        return StatsClient.Scope.valueOf(scopeChoice.getSelectedItem().toUpperCase());
    }

    public String getView() {
        return viewChoice.getSelectedItem();
    }

    public String getSortColumn() {
        return null;
    }

    public boolean isSortDescending() {
        return false;
    }

    /**
     * Returns the raw selection, which may be the "CURRENT LEAGUE" placeholder; getLeagueResolved
     * replaces it.
     */
    public String getLeague() {
        return leagueChoice.getSelectedItem().toString();
    }

    /**
     * In defaults mode the placeholder is replaced by the context's league, which is also used if
     * reading the selection throws.
     */
    public String getLeagueResolved() {
        String league;
        try {
            league = leagueChoice.getSelectedItem().toString();
            if (context.isDefaults() && "CURRENT LEAGUE".equals(league)) {
                league = context.getLeague();
            }
        } catch (Exception e) {
            league = context.getLeague();
        }
        return league;
    }

    /**
     * Selects the first team when none is selected, so calling this getter can change the combo.
     * It returns an empty string when the list holds no team.
     */
    public String getTeam() {
        if (teamChoice.getSelectedIndex() == -1 && teamChoice.getItemCount() > 0) {
            teamChoice.setSelectedIndex(0);
        }
        final TeamInfo teamInfo = (TeamInfo) teamChoice.getSelectedItem();
        return teamInfo != null ? teamInfo.getInternalName() : "";
    }

    public String getPlayer() {
        return context.getPlayer();
    }

    public List<Integer> getPlayerGroup() {
        return null;
    }

    public String getSeason() {
        return (String) seasonChoice.getSelectedItem();
    }

    public String getPlayerSeason() {
        return getSeason();
    }

    /**
     * In defaults mode the viewer reports its query as a template.
     */
    public boolean isTemplate() {
        return context.isDefaults();
    }

    public boolean forcePlainHeaderText() {
        return false;
    }

    /**
     * The splits panel itself serves as the Splits parameter.
     */
    public StatsClient.Splits getSplits() {
        return viewerSplits;
    }


    /**
     * Clears any selection in another block, so at most one block holds a selected cell. A cell
     * with non-empty text enables the data button, and a double click on it applies at once.
     * Ctrl+Alt+click copies the cell's SQL to the system clipboard and shows it in a 500 by 600
     * viewer.
     */
    public void statClicked(IStatsBlock stats, MouseEvent e) {
        if (currentStatsBlock != null) {
            if (currentStatsBlock != stats) {
                currentStatsBlock.getTable().clearSelectedCell();
            }
        }
        currentStatsBlock = (StatsBlock) stats;

        StatsTable.Cell selectedCell = currentStatsBlock.getTable().getSelectedCell();
        dataButton.setEnabled(
                selectedCell != null && (
                        selectedCell.getText() != null && !selectedCell.getText().equals(""))
        );
        if (e.getClickCount() == 2 && dataButton.isEnabled()) {
            dataButton.doClick();
        } else if ((e.getModifiersEx() & (InputEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) == (InputEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) {
            final String sql = currentStatsBlock.getStatSql(selectedCell);
            if (sql != null) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                StringSelection strSel = new StringSelection(sql);
                clipboard.setContents(strSel, null);
                final JTextArea sqlViewer = new JTextArea(sql);
                JScrollPane sqlScroll = new JScrollPane(sqlViewer);
                BorderPanel panel = new BorderPanel(new Component[]{sqlScroll});
                panel.setPreferredSize(new Dimension(500, 600));

                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), panel, "SQL Viewer", JOptionPane.PLAIN_MESSAGE);
            }

        }
    }

    public String getScout() {
        return scoutChoice.getSelectedItem();
    }

    /**
     * Reports false only while forceLoad is set by the "Load Data Now" reload.
     */
    public boolean canDeffer() {
        return !forceLoad;
    }

    public QueryManager getQueryManager() {
        return context.getQueryManager();
    }

    /**
     * Compares field by field through the getters against any StatsClient, treating two nulls as
     * equal; other types fall back to JDialog's equals. Calling getTeam here can select the first
     * team as a side effect.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StatsClient)) {
            return super.equals(obj);
        }
        StatsClient that = (StatsClient) obj;
        if (this.getLeague() != null ? !this.getLeague().equals(that.getLeague()) : that.getLeague() != null) {
            return false;
        }
        if (this.getPhase() != null ? !this.getPhase().equals(that.getPhase()) : that.getPhase() != null) {
            return false;
        }
        if (this.getPlayer() != null ? !this.getPlayer().equals(that.getPlayer()) : that.getPlayer() != null) {
            return false;
        }
        if (this.getPlayerGroup() != null ? !this.getPlayerGroup().equals(that.getPlayerGroup()) : that.getPlayerGroup() != null) {
            return false;
        }
        if (this.getScope() != null ? !this.getScope().equals(that.getScope()) : that.getScope() != null) {
            return false;
        }
        if (this.getScout() != null ? !this.getScout().equals(that.getScout()) : that.getScout() != null) {
            return false;
        }
        if (this.getSeason() != null ? !this.getSeason().equals(that.getSeason()) : that.getSeason() != null) {
            return false;
        }
        if (this.getSortColumn() != null ? !this.getSortColumn().equals(that.getSortColumn()) : that.getSortColumn() != null) {
            return false;
        }
        if (this.getSplits() != null ? !this.getSplits().equals(that.getSplits()) : that.getSplits() != null) {
            return false;
        }
        if (this.getStatType() != null ? !this.getStatType().equals(that.getStatType()) : that.getStatType() != null) {
            return false;
        }
        if (this.getTeam() != null ? !this.getTeam().equals(that.getTeam()) : that.getTeam() != null) {
            return false;
        }
        if (this.isSortDescending() != that.isSortDescending()) {
            return false;
        }

        return true;
    }

    /**
     * Starts at 0, then for each non-null getter value multiplies by 31 and adds its hash; null
     * values are skipped, not counted as 0. The sort flag is folded in last with a factor of 11.
     * Example: with all values null and no descending sort, the hash is 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if (getLeague() != null) {
            hash = (hash * 31) + getLeague().hashCode();
        }
        if (getPhase() != null) {
            hash = (hash * 31) + getPhase().hashCode();
        }
        if (getPlayer() != null) {
            hash = (hash * 31) + getPlayer().hashCode();
        }
        if (getPlayerGroup() != null) {
            hash = (hash * 31) + getPlayerGroup().hashCode();
        }
        if (getScope() != null) {
            hash = (hash * 31) + getScope().hashCode();
        }
        if (getScout() != null) {
            hash = (hash * 31) + getScout().hashCode();
        }
        if (getSeason() != null) {
            hash = (hash * 31) + getSeason().hashCode();
        }
        if (getSortColumn() != null) {
            hash = (hash * 31) + getSortColumn().hashCode();
        }
        if (getSplits() != null) {
            hash = (hash * 31) + getSplits().hashCode();
        }
        if (getStatType() != null) {
            hash = (hash * 31) + getStatType().hashCode();
        }
        if (getTeam() != null) {
            hash = (hash * 31) + getTeam().hashCode();
        }
        hash = (hash * 11) + (isSortDescending() ? 1 : 0);
        return hash;
    }

}
