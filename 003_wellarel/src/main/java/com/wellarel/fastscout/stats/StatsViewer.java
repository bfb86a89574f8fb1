/*
 * Runs a modal dialog where the user picks stats criteria (mode, stat type, scope, league, team,
 * season, game type, splits) and usually one cell of a loaded stats table, then passes the dialog
 * itself to the context's apply callback. The constructor builds the panels, narrows the mode list
 * by context flags and license, and fills the league-dependent team and season lists. It then
 * restores the selection from the edited query or from preferences and builds the table through
 * loadStats. After setup, every control change goes through configListener, which refreshes the
 * dependent lists and rebuilds the table, and statClicked tracks the selected cell that enables
 * Insert. Insert and Cancel both shut down statLoader when set, save preferences and dispose;
 * currentStats, currentStatsBlock, lastScopeChoice and forceLoad are the state these paths share.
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
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import org.jdesktop.swingx.JXBusyLabel;

public class StatsViewer extends JDialog implements IStatsViewer {
	public final static String BOX_SCORE = "Box Score";
	public final static String COMPETITION_STATS = "Competition Stats";
	public final static String TEAM_STATS = "Team Stats";
	public final static String PLAYER_INFO = "Player Info";
	public final static String FULL_VIEW = "Full View";
	public final static String TEAM_VIEW = "Team View";
	public final static String PLAYER_VIEW = "Player View";
	/**
	 * Minimum license level for each stat-type label; setStatChoices drops any label whose level
	 * the license does not reach, so keys must match the labels exactly.
	 */
	public final static Map<String, ProductLevel> statLevels = new HashMap<String, ProductLevel>();

	static {
		statLevels.put("Total",
				ProductLevel.BASIC);
		statLevels.put("Average",
				ProductLevel.BASIC);
		statLevels.put("Normalized",
				ProductLevel.BASIC);
		statLevels.put("Ranking",
				ProductLevel.BASIC);
		statLevels.put("Differential",
				ProductLevel.BASIC);
		statLevels.put("% of Team Total",
				ProductLevel.BASIC);
	}

	/**
	 * Minimum license level for each mode label, applied by setModeChoices in the same way as
	 * statLevels.
	 */
	public final static Map<String, ProductLevel> modeLevels = new HashMap<String, ProductLevel>();
	static {
		modeLevels.put(BOX_SCORE, ProductLevel.BASIC);
		modeLevels.put(COMPETITION_STATS, ProductLevel.BASIC);
		modeLevels.put(TEAM_STATS, ProductLevel.BASIC);
		modeLevels.put(PLAYER_INFO, ProductLevel.BASIC);
	}
	
	/**
	 * Stand-alone harness: shows an empty frame and opens the viewer with a stub basketball
	 * context for league NBA whose flags are all false, so the plain non-editing, non-defaults
	 * path runs.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test StatsViewer");
		JTextPane text = new JTextPane();
		frame.getContentPane().add(text);
		frame.pack();
		frame.setVisible(true);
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

			// Returning true lets the Insert handler go on to stop the loader, save state and
			// dispose; this stub shows the selected result first.
			public boolean apply(IStatsViewer viewer) {
				JOptionPane.showMessageDialog(frame, viewer
						.getSelectedResult());
				return true;
			}}).setVisible(true);
				
	}

	/**
	 * The index saved under stat.mode is a position in whatever list setModeChoices last
	 * installed, so it only maps back to the same mode when that subset is unchanged.
	 */
	private final static String[] ALL_MODES = { BOX_SCORE, COMPETITION_STATS,
			TEAM_STATS, PLAYER_INFO };
	/**
	 * Labels are matched against StatType.toString() in getStatType; a label with no matching
	 * constant falls back to TOTAL.
	 */
	private final static String[] ALL_STAT_TYPES = { "Total", "Average",
			"Normalized", "Ranking", "Differential", "% of Team Total" };
	/**
	 * Positions follow Scope ordinals: lastScopeChoice.ordinal() is saved directly as an index into
	 * this list while scope is hidden.
	 */
	private final static String[] ALL_SCOPES = {
		StatsClient.Scope.LEAGUE.toString(),
		StatsClient.Scope.CONFERENCE.toString(),
		StatsClient.Scope.DIVISION.toString(),
		StatsClient.Scope.TEAM.toString()
	};
	/**
	 * Scope list for Team Stats mode; it has no TEAM entry.
	 */
	private final static String[] TEAM_SCOPES = {
		StatsClient.Scope.LEAGUE.toString(),
		StatsClient.Scope.CONFERENCE.toString(),
		StatsClient.Scope.DIVISION.toString()
	};
	/**
	 * Scope list for basketball leagues other than NBA; it has no DIVISION entry.
	 */
	private final static String[] SCOPES_LIMITED = {
		StatsClient.Scope.LEAGUE.toString(),
		StatsClient.Scope.CONFERENCE.toString(),
		StatsClient.Scope.TEAM.toString()
	};
	/**
	 * Scope list when both the Team Stats and the non-NBA basketball restrictions apply.
	 */
	private final static String[] TEAM_SCOPES_LIMITED = {
		StatsClient.Scope.LEAGUE.toString(),
		StatsClient.Scope.CONFERENCE.toString(),
	};

	public String getPhase() {
		return phaseChoice.getSelectedItem();
	}

	public String getMode() {
		return modeChoice.getSelectedItem();
	}

	/**
	 * Scans the StatType constants for one whose text equals the selected label, so the result
	 * depends on statChoice already holding a label.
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
	 * Relies on the upper-cased label equalling a Scope constant name; Enum.valueOf throws
	 * IllegalArgumentException otherwise.
	 */
	public StatsClient.Scope getScope() {
		return StatsClient.Scope.valueOf(scopeChoice.getSelectedItem()
				.toUpperCase());
	}

	public String getView() {
		return viewChoice.getSelectedItem();
	}

	/**
	 * Sorting is not offered here, so equals and hashCode always see a null column and an
	 * ascending order.
	 */
	public String getSortColumn() {
		return null;
	}

	public boolean isSortDescending() {
		return false;
	}

	public String getLeague() {
		return leagueChoice.getSelectedItem().toString();
	}

	/**
	 * In defaults mode the "CURRENT LEAGUE" token is replaced by the context's league; any
	 * exception while reading the selection (for example no selected item) also falls back to the
	 * context's league.
	 */
	public String getLeagueResolved() {
		String league;
		try {
			league = leagueChoice.getSelectedItem().toString();
			if (context.isDefaults() && "CURRENT LEAGUE".equals(league))
				league = context.getLeague();
		}
		catch (Exception e) {
			league = context.getLeague();
		}
		return league;
	}

	/**
	 * Side effect: when nothing is selected but the list has entries, the first entry becomes
	 * selected before it is read; an empty list yields "".
	 */
	public String getTeam() {
		if (teamChoice.getSelectedIndex() == -1
				&& teamChoice.getItemCount() > 0)
			teamChoice.setSelectedIndex(0);
		TeamInfo teamInfo = (TeamInfo) teamChoice.getSelectedItem();
		return teamInfo != null ? teamInfo.getInternalName() : "";
}

	/**
	 * The player is never chosen in this dialog; it always comes from the context.
	 */
	public String getPlayer() {
		return context.getPlayer();
	}

	public List<Integer> getPlayerGroup() {
		return null;
	}

	public String getSeason() {
		return (String) seasonChoice.getSelectedItem();
	}

	public boolean isTemplate() {
		return context.isDefaults();
	}

	public boolean forcePlainHeaderText() {
		return false;
	}

	public StatsClient.Splits getSplits() {
		return viewerSplits;
	}

    /**
     * Persists selection indices and window bounds. Any exception is swallowed so closing the
     * dialog cannot fail here.
     */
    private void saveState() {
    	try {
    		Preferences.putInt("stat.mode", modeChoice.getSelectedIndex());
    		Preferences.putInt("stat.stat", statChoice.getSelectedIndex());
    		// While scope is hidden, selectStats has reset scopeChoice to index 0, so the
    		// remembered lastScopeChoice ordinal is stored instead; ALL_SCOPES order must follow
    		// the Scope ordinals for this to restore correctly.
    		Preferences.putInt("stat.scope", this.isScopeUsed() ? scopeChoice.getSelectedIndex() : lastScopeChoice.ordinal());
    		Preferences.putInt("stat.view", viewChoice.getSelectedIndex());
    		viewerSplits.saveState("stat.");
    		Preferences.putInt("stat.phase", phaseChoice.getSelectedIndex());
    		Preferences.putInt("stat.opponent", scoutChoice.getSelectedIndex());
			Rectangle bounds = getBounds();
    		// The criteria-only dialog is much shorter, so its bounds go under separate splits.win
    		// keys and do not overwrite the full viewer's size.
    		if (context.isCriteriaOnly()) {
    			Preferences.putInt("splits.win.x", bounds.x);
    			Preferences.putInt("splits.win.y", bounds.y);
    			Preferences.putInt("splits.win.width", bounds.width);
    			Preferences.putInt("splits.win.height", bounds.height);
    		}
    		else {
    			Preferences.putInt("stat.win.x", bounds.x);
    			Preferences.putInt("stat.win.y", bounds.y);
    			Preferences.putInt("stat.win.width", bounds.width);
    			Preferences.putInt("stat.win.height", bounds.height);
    		}
    	}
    	catch (Exception x) {
    		// ignored
    	}
    }

    /**
     * Indices are applied to the lists as they stand, so setModeChoices and updateChoices must
     * have run first. The stat type is restored before scope visibility is decided, because
     * isScopeUsed reads it.
     */
    private void restoreState() {
		modeChoice.setSelectedIndex(Preferences.getInt("stat.mode", 0));
		statChoice.setSelectedIndex(Preferences.getInt("stat.stat", 0));
		scopeChoice.setVisible(this.isScopeUsed());
		scopeChoice.setSelectedIndex(Preferences.getInt("stat.scope", 0));
		viewChoice.setSelectedIndex(Preferences.getInt("stat.view", 0));
		// Splits are restored from preferences only with at least a BASIC license; otherwise they
		// are reset to their default state.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
			viewerSplits.restoreState("stat.", this);
		else
			viewerSplits.resetState();
		phaseChoice.setSelectedIndex(Preferences.getInt("stat.phase", 0));
		scoutChoice.setSelectedIndex(Preferences.getInt("stat.opponent", 0));

		restoreBounds();
    }

    /**
     * Re-selects the stored parameters of the query being edited, looked up by its param id. The
     * "CURRENT SEASON" and "CURRENT TEAM" tokens become the context's season and team, except when
     * editing defaults, where the token itself stays selected.
     */
    private void loadStateFromContext() {
    	StatsBlock block = context.getEditingQueryRef().getStatsBlock();
    	StoredStatParams params = StoredStatParams.load(context.getEditingQueryRef().getParamId());

        seasonChoice.setSelectedItem(params.getSeason().equals("CURRENT SEASON") && !context.isDefaults() ? context.getSeason() : params.getSeason());
        teamChoice.setSelectedItem(new TeamInfo(params.getTeam().equals("CURRENT TEAM") && !context.isDefaults() ? context.getTeam() : params.getTeam()));
        // The mode is taken from the stats block's group title, so that title must equal one of
        // the mode labels.
        modeChoice.setSelectedItem(block.getGroup().title);
        statChoice.setSelectedItem(params.getStatType().toString());
        scopeChoice.setSelectedItem(params.getScope().toString());
        phaseChoice.setSelectedItem(params.getPhase());
        scoutChoice.setSelectedItem(params.getScout());
    	viewerSplits.restoreState(params.getSplits(), this);
    }

    /**
     * Defaults are (0, 0, 1000, 650). In criteria-only mode the splits.win keys win, falling back
     * to the stat.win x, y and width but to a height of 340; with no saved preferences that gives
     * (0, 0, 1000, 340).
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
   * Selection controls; all of them are wired to configListener at the end of the constructor,
   * after the initial selection is in place.
   */
  LinkChoice modeChoice = new LinkChoice("Mode:", ALL_MODES);
    LinkChoice statChoice = new LinkChoice("Stat Type:", ALL_STAT_TYPES);
    LinkChoice scopeChoice = new LinkChoice("Scope:", ALL_SCOPES);
    /**
     * Starts with a single empty item; updateSeasonChoices replaces the model once a league is
     * known.
     */
    JComboBox seasonChoice = new JComboBox(new String[] { "" });
    LinkChoice phaseChoice = new LinkChoice("Game Type:", new String[] { "All",
            "Pre-Season", "Regular Season", "Post Season" });
    /**
     * Filled once from StatsManager.getLeagues(); in defaults mode the constructor inserts the
     * "CURRENT LEAGUE" token at index 0.
     */
    JComboBox leagueChoice = new JComboBox(new Vector(StatsManager
            .getLeagues()));
    /**
     * Starts with a single empty item; updateTeamChoices replaces it with a multi-level model of
     * TeamInfo entries.
     */
    JComboBox teamChoice = new JComboBox(new String[] { "" });
    LinkChoice viewChoice = new LinkChoice("View:", new String[] {
            FULL_VIEW, TEAM_VIEW, PLAYER_VIEW });
    /**
     * getScout returns the selected label directly; the control is shown only in defaults or
     * criteria-only mode with view index 1.
     */
    LinkChoice scoutChoice = new LinkChoice("", new String[] {
            "Scout", "Scout Against"});
    /**
     * Its state is saved under the "stat." prefix, and its changes also reach configListener.
     */
    SplitsPanel viewerSplits = new SplitsPanel(false);
    /**
     * Remembers the scope while the scope control is hidden, so selectStats can re-select it when
     * a Ranking or Differential stat type shows the control again.
     */
    StatsClient.Scope lastScopeChoice = StatsClient.Scope.LEAGUE;

    private IStatsViewerContext context;
    /**
     * The group whose pane is currently in dataPane; selectStats replaces it on every reload.
     */
    StatsGroup currentStats;
    /**
     * Block holding the selected cell; null means nothing is selected, which keeps Insert from
     * acting outside criteria-only mode.
     */
    StatsBlock currentStatsBlock;
	/**
	 * Shut down and cleared whenever the stats are re-selected or the dialog closes.
	 */
	ExecutorService statLoader;
	/**
	 * True only while the Load Data Now task runs; canDeffer returns its negation.
	 */
	boolean forceLoad;

    JPanel dataPane = new BorderPanel();
    JButton dataButton = new JButton("Insert Stat");
    JButton cancelButton = new JButton("Cancel");
    JLabel seasonLabel = new JLabel("Season:");
    JLabel leagueLabel = new JLabel("League:");
    JLabel teamLabel = new JLabel("Team:");
	JXBusyLabel working = new JXBusyLabel();
	/**
	 * Runs loadStats inside a ProgressWindow with forceLoad set. The visibility check ignores
	 * activations while the link is hidden, and the link is hidden again only when the progress
	 * window reports no cancellation.
	 */
	LinkButton forceLoadStats = new LinkButton(new AbstractAction("Load Data Now"){
		public void actionPerformed(ActionEvent e) {
			if (!forceLoadStats.isVisible())
				return;
			ProgressWindow task = new ProgressWindow("Loading Stats, Please wait...", true, new ProgressWindow.Task(){
				public void run(ProgressWindow.Status progress) throws Exception {
					forceLoad = true;
					loadStats();
					forceLoad = false;
				}});
			if (!task.isCanceled())	{
				forceLoadStats.setVisible(false);
				forceLoadStats.revalidate();
			}
			dataPane.repaint();
		}});

    /**
     * Builds the layout, chooses the mode list, fills the league-dependent lists, restores the
     * selection, loads the stats and only then attaches listeners and, when editing, re-selects
     * the edited cell.
     */
    public StatsViewer(Frame owner, IStatsViewerContext context) throws HeadlessException {
        super(owner, context.getTitle(), true);
        this.context = context;

        // stat type/mode choices
        JTitledPanel dataChoicesPanel = createDataPanel();
        // season/league/team choices
        JTitledPanel seasonPanel = createSeasonPanel();
        JTitledPanel subjectPanel = createSubjectPanel();

        // Splits controls appear only with at least a BASIC license.
        viewerSplits.setVisible(License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC));

        // data/cancel buttons
        FlowPanel buttonPanel = new FlowPanel(1, 10, 10,
                new Object[] { dataButton, cancelButton });

        JPanel topPanel = new BottomPanel(0, 10, true,
                new Object[] { subjectPanel, dataChoicesPanel, seasonPanel });

        JPanel splitsPanel = new BottomPanel(0, 10, true,
				new Object[] { viewerSplits });

        LeftSidePanel selectorPanel = new LeftSidePanel(0, 10, true,
				new Object[] { topPanel, splitsPanel, new LeftSidePanel(new Object[]{forceLoadStats}) });
		topPanel.setBackground(Color.white);
		splitsPanel.setBackground(Color.white);
		working.setVisible(false);
		forceLoadStats.setVisible(false);

        // The Scout / Scout Against choice exists only when editing defaults or collecting
        // criteria only.
        if (context.isDefaults() || context.isCriteriaOnly()) 
        	selectorPanel.add(scoutChoice);

        // In criteria-only mode no stat cell is picked: the data choices and table are hidden and
        // the confirm button becomes Apply.
        if (context.isCriteriaOnly()) {
        	dataChoicesPanel.setVisible(false);
        	dataPane.setVisible(false);
        	dataButton.setText("Apply");
        }

        selectorPanel.setBackground(Color.white);

		JScrollPane scrollPane = new JScrollPane(selectorPanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling only, so the wide selector row can scroll while its height stays
        // fixed.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        LeftSidePanel scrollPanePanel = new LeftSidePanel(0, 10, true,
				new Object[] { scrollPane });

        scrollPanePanel.setBackground(Color.white);
		scrollPanePanel.setInsets(10);

		dataPane.setBackground(Color.white);
        setBackground(Color.white);

        // assemble the pieces
        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout(0, 0));

		getContentPane().add(scrollPanePanel, BorderLayout.NORTH);
        getContentPane().add(dataPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        validate();

        // Closing the window is routed through the Cancel button so the loader is stopped and
        // state saved on every close.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelButton.doClick();
            }
        });

        seasonLabel.setFont(getFont().deriveFont(Font.PLAIN));
        leagueLabel.setFont(getFont().deriveFont(Font.PLAIN));
        teamLabel.setFont(getFont().deriveFont(Font.PLAIN));

        // The owner shows a wait cursor through the initial list filling and stats load; it is
        // restored after loadStats returns.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// For defaults: a competition view offers Competition and Team Stats, no player gives Box
		// Score and Team Stats, and a player adds Player Info; otherwise all four modes are
		// offered, each then filtered by license.
		if (context.isDefaults()) {
			if (context.isCompetitionView()) {
				setModeChoices(new String[] { COMPETITION_STATS, TEAM_STATS });
			}
			else if (context.getPlayer() == null) {
				setModeChoices(new String[] {BOX_SCORE, TEAM_STATS});
			}
			else {
				setModeChoices(new String[] {BOX_SCORE, TEAM_STATS, PLAYER_INFO});
			}
		}
		else {
			setModeChoices(ALL_MODES);
		}

        if (context.isDefaults()) {
            leagueChoice.insertItemAt("CURRENT LEAGUE", 0);
            leagueChoice.setSelectedIndex(0);
        }
        else {
            leagueChoice.setSelectedItem(context.getLeague());
        }
        // lastLeague starts as "", so this first call normally fills the team and season lists,
        // which must exist before any saved selection is restored into them.
        updateChoices();

        // Editing restores the stored query's parameters; otherwise preferences are restored and,
        // outside defaults, the context's season and team override them.
        if (context.isEditing()) {
            loadStateFromContext();
            restoreBounds();
        }
        else {
            restoreState();
            if (!context.isDefaults()) {
                seasonChoice.setSelectedItem(context.getSeason());
                teamChoice.setSelectedItem(new TeamInfo(context.getTeam()));
            }
        }
        // View is forced on every open, overriding any restored index: a player gives Player View
        // (2), defaults or criteria-only gives Team View (1), otherwise Full View (0). The control
        // itself stays hidden.
        viewChoice.setSelectedIndex(context.getPlayer() != null ? 2
                : (context.isDefaults() || context.isCriteriaOnly()) ? 1 : 0);
        viewChoice.setVisible(false);
        scoutChoice.setVisible((context.isDefaults() || context.isCriteriaOnly()) && viewChoice.getSelectedIndex() == 1);
        loadStats();
        owner.setCursor(Cursor.getDefaultCursor());

        // Outside criteria-only mode a selected block is required. If apply returns false the
        // dialog stays open with nothing saved; the finally block resets the cursor on that early
        // return too.
        dataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!context.isCriteriaOnly() && currentStatsBlock == null)
                    return;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    if (!context.apply(StatsViewer.this))
                        return;
                	if (statLoader != null)
                		statLoader.shutdownNow();
                    saveState();
				}
                finally {
                    setCursor(Cursor.getDefaultCursor());
                }
                dispose();
            }
        });
        // Stays disabled until a non-empty cell is selected, or until the criteria-only case
        // below.
        dataButton.setEnabled(false);

		cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (statLoader != null)
            		statLoader.shutdownNow();
            	saveState();
                dispose();
            }
        });

        // configListener is attached only here, so the programmatic selections made above do not
        // reach it or trigger extra reloads.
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

        // Re-selects the cell of the edited query. The mode's first letter picks the row: C or c
        // finds a player-list row whose first cell equals the competition, P one whose first cell
        // equals the player, T the team row, O the opponent row; any other letter selects nothing.
        if (context.isEditing() && !context.isCriteriaOnly()) {
            QueryRef qref = context.getEditingQueryRef();
            currentStatsBlock = currentStats.getStatsBlock(qref.getBlock());
            StatsTable statsTable = currentStatsBlock.getTable();
            StatsTable.Row selectedRow = null;
            // The label lets a match leave both the row loop and the switch at once.
            search:
            switch (qref.getMode().charAt(0)) {
                case 'C':
                case 'c':
                    for (StatsTable.Row row : statsTable.players) {
                        if (row.get(0).getText().equals(qref.getCompetition())) {
                            selectedRow = row;
                            break search;
                        }
                    }
                    break;
                case 'P':
                    for (StatsTable.Row row : statsTable.players) {
                        if (row.get(0).getText().equals(qref.getPlayer())) {
                            selectedRow = row;
                            break search;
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
            // Within the chosen row, the cell whose column SQL label equals the stored column is
            // selected and enables Insert; if none matches, Insert stays disabled.
            if (selectedRow != null) {
                for (StatsTable.Cell cell : selectedRow) {
                    if (cell.column.getSqlLabel().equals(qref.getColumn())) {
                        statsTable.setSelectedCell(cell);
                        dataButton.setEnabled(true);
                        break;
                    }
                }
            }
        }
        else if (context.isCriteriaOnly()) {
        	// Criteria-only mode needs no cell, so Apply is usable at once.
        	dataButton.setEnabled(true);
        }
    }

    /**
     * Delegates to the block holding the selected cell; the context's apply calls this after
     * Insert.
     */
    public String getSelectedResult() {
        return currentStatsBlock.getSelectedResult();
    }

    protected JTitledPanel createSubjectPanel() {
        // The team model is multi-level, so the combo needs a popup that can show that structure;
        // a Metal UI subclass supplies it.
        teamChoice.setUI(new MetalComboBoxUI() {
            protected ComboPopup createPopup() {
                return new MultiLevelComboPopup(comboBox, true);
                }});
		 JTitledPanel subjectPanel = new JTitledPanel("Subject", new LeftSideLayout(
		                 0, 4, false), false);
		
        // Two rows of label/combo pairs: league then team.
        MatrixPanel body = new MatrixPanel(2, 2, 4, 4,
                new Object[] { leagueLabel, leagueChoice, teamLabel, teamChoice });
        body.setOpaque(false);
        
        subjectPanel.add(body);
		return subjectPanel;
	}

    protected JTitledPanel createDataPanel() {
        JTitledPanel dataChoicesPanel = new JTitledPanel("Data Choices",
        		new LeftSideLayout(0, 14, false), false);
        dataChoicesPanel.add(modeChoice);
        dataChoicesPanel.add(statChoice);
        dataChoicesPanel.add(scopeChoice);
        dataChoicesPanel.add(viewChoice);

        // Hidden at first; selectStats and restoreState show it only for Ranking or Differential.
        scopeChoice.setVisible(false);
        return dataChoicesPanel;
    }

    protected JTitledPanel createSeasonPanel() {
        JTitledPanel seasonPanel = new JTitledPanel("Season", new LeftSideLayout(
                0, 4, false), false);

        FlowPanel body = new FlowPanel(0, 4, 4, new Object[] {
                seasonLabel, seasonChoice });
        body.setOpaque(false);
        seasonPanel.add(body);
        seasonPanel.add(phaseChoice);

        return seasonPanel;
    }

    /**
     * Replaces the stat-type links with the given labels that the license permits, keeping their
     * order.
     */
    private void setStatChoices(String[] choices) {
        ArrayList<String> allowedChoices = new ArrayList<String>();
        for (String s : choices)
            if (License.getInstance().isAtLeastProductLevel(statLevels.get(s)))
                allowedChoices.add(s);
        statChoice.setLinks(allowedChoices.toArray(new String[allowedChoices
                .size()]));
    }
    /**
     * Replaces the mode links with the given labels that the license permits, keeping their order.
     */
    private void setModeChoices(String[] choices) {
        ArrayList<String> allowedChoices = new ArrayList<String>();
        for (String s : choices)
            if (License.getInstance().isAtLeastProductLevel(modeLevels.get(s)))
                allowedChoices.add(s);
        modeChoice.setLinks(allowedChoices.toArray(new String[allowedChoices
                .size()]));
    }

    /**
     * Swaps in the stats group for the current mode. The old pane is removed and any running
     * loader stopped first; the new pane is added last, with the selection cleared and Insert
     * disabled.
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
        // Player Info offers only Total, and splits and game type are reset or disabled because
        // they do not apply to it.
        if (PLAYER_INFO.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getPlayerStats();
            statTypes = new String[] { "Total" };
            viewerSplits.resetState();
            viewerSplits.setEnabled(false);
            phaseChoice.setEnabled(false);
        }
        else if (TEAM_STATS.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getTeamStats();
            statTypes = new String[] { "Total",
                    "Average",
					"Ranking",
					"Differential"
			};
        }
        else if (COMPETITION_STATS.equals(modeChoice.getSelectedItem())) {
            currentStats = StatDefinitions.getCompetitionStats();
            statTypes = new String[] { "Total",
				"Differential" };
        }
        else { // BOX_SCORE
            currentStats = StatDefinitions.getBoxScoreStats();
            statTypes = ALL_STAT_TYPES;
        }
        setStatChoices(statTypes);
        // isScopeUsed reads statChoice after setStatChoices has installed the new list, so the
        // decision follows the stat type as it now stands.
        if (this.isScopeUsed()) {
			// Basketball leagues other than NBA get the limited scope lists; Team Stats mode also
			// drops the Team scope.
			boolean limited = context.getSport() == Sport.BASKETBALL && !getLeagueResolved().equals("NBA");
			if (modeChoice.getSelectedItem().equals(TEAM_STATS))
				scopeChoice.setLinks(limited ? TEAM_SCOPES_LIMITED : TEAM_SCOPES);
			else
				scopeChoice.setLinks(limited ? SCOPES_LIMITED : ALL_SCOPES);
        	// Only on the hidden-to-shown transition is the remembered scope re-selected, so an
        	// already visible scope keeps the user's current pick.
        	if (!scopeChoice.isVisible()) {
        		scopeChoice.setVisible(true);
        		scopeChoice.setSelectedItem(lastScopeChoice.toString());
        	}
        }
        else if (scopeChoice.isVisible()) {
        	lastScopeChoice = this.getScope();
        	scopeChoice.setVisible(false);
        	scopeChoice.setSelectedIndex(0);
        }
        dataPane.add(currentStats.getPane(), BorderLayout.CENTER);
        currentStatsBlock = null;
        dataButton.setEnabled(false);
    }

    /**
     * Only the Ranking and Differential stat types use the scope control.
     */
    private boolean isScopeUsed() {
    	return (this.getStatType() == StatsClient.StatType.RANKING ||
                this.getStatType() == StatsClient.StatType.DIFFERENTIAL);
    }

    /**
     * Rebuilds the stats for the current criteria while keeping the selected cell. The cell is
     * remembered as a row key (first cell text) and column index, because selectStats clears the
     * selection. For example, row key K at column 5 in block "B" is searched for again after
     * setup; if the block, the row or the cell is gone, nothing is selected and Insert stays
     * disabled.
     */
    protected void loadStats() {
    	StatsBlock saveBlock = currentStatsBlock;
    	int saveColumn = -1;
    	String saveKey = null;
    	if (saveBlock != null) {
    		StatsTable.Cell current = saveBlock.table.getSelectedCell();
    		if (current != null) {
    			saveColumn = current.getRow().indexOf(current);
    			saveKey = current.getRow().get(0).getText();
    		}
    	}
        selectStats();
        currentStats.setup(this);
        boolean hasDeferred = false;
        // Every block's player rows, team row and opponent row are checked, so Load Data Now
        // appears when any cell anywhere still holds the deferred marker.
        for (StatsBlock block : currentStats.listStatBlocks()) {
        	for (StatsTable.Row r : block.getTable().players) {
				if (loadDeferredStats(block, r))
					hasDeferred = true;
			}
			
			if (loadDeferredStats(block, block.getTable().teamRow))
				hasDeferred = true;
			if (loadDeferredStats(block, block.getTable().opponentRow))
				hasDeferred = true;
        }
        forceLoadStats.setVisible(hasDeferred);
		forceLoadStats.invalidate();
		getContentPane().validate();
		getContentPane().repaint();
		
    	// Failures while re-selecting are reported to UnhandledExceptionHandler instead of
    	// escaping the reload.
    	try {
    		if (saveBlock != null) {
    			currentStatsBlock = currentStats.getStatsBlock(saveBlock.getTitle());
    			if (currentStatsBlock != null && saveKey != null) {
    				StatsTable.Row currentRow = currentStatsBlock.table.findRow(saveKey);
    				if (currentRow != null && saveColumn != -1) {
    					StatsTable.Cell selectedCell = currentRow.get(saveColumn);
    					if (selectedCell != null) {
    						currentStatsBlock.table.setSelectedCell(selectedCell);
    						dataButton.setEnabled(true);
    					}
    				}
    			}
    		}
    	}
    	catch (Exception ex) {
    		new UnhandledExceptionHandler().uncaughtException(ex);
    	}
    }

	// true if the row has cells whose values were deferred ("...")
	private boolean loadDeferredStats(StatsBlock block, StatsTable.Row r) {
		// Only inspects the cells and loads nothing; a null row, such as a block without a team or
		// opponent row, counts as having nothing deferred.
		boolean hasDeferred = false;
		if (r == null)
			return false;
		for (StatsTable.Cell c : r)
			if (c.text != null && c.text.equals("..."))
			{
				hasDeferred = true;
			}
		return hasDeferred;
	}

    /**
     * League label the team and season lists were last filled for; the empty start value forces
     * the first fill.
     */
    String lastLeague = "";
    /**
     * Team and season lists are refilled only when the league selection changed, while splits
     * controls are refreshed on every call. If reading the selection throws, both lastLeague and
     * the league used become the context's league.
     */
    public void updateChoices() {
        if (!lastLeague.equals(leagueChoice.getSelectedItem())) {
            String league = lastLeague;
            try {
            	league = lastLeague = leagueChoice.getSelectedItem().toString();
            	if (context.isDefaults() && "CURRENT LEAGUE".equals(lastLeague))
            		league = context.getLeague();
            }
            catch (Exception e) {
            	league = lastLeague = context.getLeague();
            }
            updateTeamChoices(league);
            updateSeasonChoices(league);
        }
		viewerSplits.updateControls(this);
    }

    /**
     * Season names come newest-first by descending name, with a " - - " placeholder and, in
     * defaults mode, a "CURRENT SEASON" token put in front. The list returned by queryList must
     * accept add. Outside defaults, seasons [S2, S1] become [" - - ", S2, S1] and index 1 selects
     * S2; an empty result leaves only the placeholder at index 0.
     */
    protected void updateSeasonChoices(String league) {
        List<String> seasons = StatsManager
                .queryList(
                        "select Name from Season where leagueid=(select id from League where nick=?) order by Name desc",
                        league);
        seasons.add(0, " - - ");
        if (context.isDefaults())
            seasons.add(0, "CURRENT SEASON"); // token
        seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));
        if (context.isDefaults())
            seasonChoice.setSelectedIndex(0);
        else
            seasonChoice.setSelectedIndex(seasons.size() > 1 ? 1 : 0);
    }

    /**
     * In defaults mode a new first row holding only the "CURRENT TEAM" token is inserted; the
     * column count is raised to one first so set(0, 0) has a slot when the league has no teams.
     */
    protected void updateTeamChoices(String league) {
        ArrayList2D<TeamInfo> teams = StatsManager.getTeams2(league, false);
        if (context.isDefaults()) {
            teams.insertRowAt(0);
			if (teams.getColumnCount() == 0)
				teams.setColumnCount(1);
            teams.set(0, 0, new TeamInfo("CURRENT TEAM")); 
		}
		teamChoice.setModel(new DefaultMultiLevelComboModel(teams));
        if (teams.getRowCount() > 0)
            teamChoice.setSelectedIndex(0);
	}

    /**
     * Reacts once per change: a selection change also fires a DESELECTED event, which is ignored.
     * Criteria-only mode refreshes the lists but skips rebuilding the hidden table. Errors go to
     * UnhandledExceptionHandler, and the cursor is reset in finally.
     */
    protected ItemListener configListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
        	if (e.getStateChange() == ItemEvent.DESELECTED)
        		return;
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                scoutChoice.setVisible((context.isDefaults() || context.isCriteriaOnly()) && viewChoice.getSelectedIndex() == 1);
                updateChoices();
                if (!context.isCriteriaOnly()) {
                    loadStats();
                    dataPane.revalidate();
                    dataPane.repaint();
                }
            }
            catch (Exception x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            }
            finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    };

    /**
     * Equal to a StatsClient whose getters all match, compared null-safely one by one; any other
     * object falls back to JDialog's equality. getTeam may select the first team as a side effect.
     */
    @Override
	public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof StatsClient)) return super.equals(obj);
        StatsClient that = (StatsClient) obj;
		if (this.getLeague() != null ? !this.getLeague().equals(that.getLeague()) : that.getLeague() != null) return false;
		if (this.getPhase() != null ? !this.getPhase().equals(that.getPhase()) : that.getPhase() != null) return false;
		if (this.getPlayer() != null ? !this.getPlayer().equals(that.getPlayer()) : that.getPlayer() != null) return false;
		if (this.getPlayerGroup() != null ? !this.getPlayerGroup().equals(that.getPlayerGroup()) : that.getPlayerGroup() != null)
			return false;
		if (this.getScope() != null ? !this.getScope().equals(that.getScope()) : that.getScope() != null) return false;
		if (this.getScout() != null ? !this.getScout().equals(that.getScout()) : that.getScout() != null) return false;
		if (this.getSeason() != null ? !this.getSeason().equals(that.getSeason()) : that.getSeason() != null)
			return false;
		if (this.getSortColumn() != null ? !this.getSortColumn().equals(that.getSortColumn()) : that.getSortColumn() != null)
			return false;
		if (this.getSplits() != null ? !this.getSplits().equals(that.getSplits()) : that.getSplits() != null) return false;
		if (this.getStatType() != null ? !this.getStatType().equals(that.getStatType()) : that.getStatType() != null)
			return false;
		if (this.getTeam() != null ? !this.getTeam().equals(that.getTeam()) : that.getTeam() != null) return false;
		if (this.isSortDescending() != that.isSortDescending()) return false;
		return true;
	}

    /**
     * Folds each non-null getter hash as hash * 31 + h, skipping nulls entirely, then applies * 11
     * plus the sort flag. With only hashes a and b non-null, the result is (a * 31 + b) * 11.
     */
    @Override
	public int hashCode() {
		int hash = 0;
		if (this.getLeague() != null) hash = hash * 31 + this.getLeague().hashCode();
		if (this.getPhase() != null) hash = hash * 31 + this.getPhase().hashCode();
		if (this.getPlayer() != null) hash = hash * 31 + this.getPlayer().hashCode();
		if (this.getPlayerGroup() != null) hash = hash * 31 + this.getPlayerGroup().hashCode();
		if (this.getScope() != null) hash = hash * 31 + this.getScope().hashCode();
		if (this.getScout() != null) hash = hash * 31 + this.getScout().hashCode();
		if (this.getSeason() != null) hash = hash * 31 + this.getSeason().hashCode();
		if (this.getSortColumn() != null) hash = hash * 31 + this.getSortColumn().hashCode();
		if (this.getSplits() != null) hash = hash * 31 + this.getSplits().hashCode();
		if (this.getStatType() != null) hash = hash * 31 + this.getStatType().hashCode();
		if (this.getTeam() != null) hash = hash * 31 + this.getTeam().hashCode();
		hash = hash * 11 + (this.isSortDescending() ? 1 : 0);
        return hash;
    }

	/**
	 * Reports whether loading may be deferred; false only while the Load Data Now task has
	 * forceLoad set.
	 */
	public boolean canDeffer() {
		return !forceLoad;
	}

	public String getScout() {
		return scoutChoice.getSelectedItem();
	}
	/**
	 * Keeps at most one selected cell across blocks by clearing the previous block's cell when
	 * another block is clicked. Insert is enabled only for a selected cell with non-empty text.
	 */
	public void statClicked(StatsBlock stats, java.awt.event.MouseEvent e) {
        if (currentStatsBlock != null && currentStatsBlock != stats)
            currentStatsBlock.getTable().clearSelectedCell();
        currentStatsBlock = stats;
        StatsTable.Cell selectedCell = currentStatsBlock.getTable().getSelectedCell();
        dataButton.setEnabled(selectedCell != null && selectedCell.getText() != null && !selectedCell.getText().equals(""));
		// A double-click on an enabled cell acts like Insert and takes precedence over the
		// Ctrl+Alt check.
		if (e.getClickCount() == 2 && dataButton.isEnabled()) dataButton.doClick();
		else if ((e.getModifiersEx() & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK))
			== (MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK)) {
			// The cell's SQL, when available, is copied to the system clipboard and shown in a 500
			// by 600 scrollable message dialog.
			String sql = currentStatsBlock.getStatSql(selectedCell);
			if (sql != null) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(new StringSelection(sql), null);
				JTextArea sqlViewer = new JTextArea(sql);
				JScrollPane sqlScroll = new JScrollPane(sqlViewer);
				BorderPanel panel = new BorderPanel(new Component[] {sqlScroll});
				panel.setPreferredSize(new Dimension(500, 600));
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), panel,
					"SQL Viewer", JOptionPane.PLAIN_MESSAGE);
			}
		}
    }
}
