/*
 * Builds the "Splits" filter panel of the stats view from combo boxes, integer fields, date
 * pickers and two checklist dialogs, and the StatsClient.Splits getters read their current values
 * back. A user change ends in fireItemListener, which notifies registered ItemListeners with the
 * panel itself as source. updateControls(parent) then enables, disables and resets controls
 * according to which filters override others. The parent StatsClient supplies league, team,
 * season, phase, player and mode, so it must be set through updateControls or a restoreState call
 * before the opponent and game dialogs or Competition descriptions are used. State can be saved to
 * and restored from Preferences keys or a DataTree node, or copied from another Splits object.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.LinkChoice;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Implements StatsClient.Splits, so callers read filter values straight from the widgets, and
 * ItemSelectable, so they can subscribe to changes. equals and hashCode follow the current widget
 * values, so their results change whenever the user edits a filter.
 */
@SuppressWarnings("all")
public class SplitsPanel extends JTitledPanel implements StatsClient.Splits, ItemSelectable {
  /**
   * Index 0, " - - ", is the no-filter placeholder used by every combo box here, and the getters
   * return it as text rather than null.
   */
  private static final String[] SIMPLE_CONFERENCE_CHOICES = new String[]{" - - ", "Conference", "Non-Conference",};
  /**
   * Button captions shown while no opponent or no game is chosen.
   */
  private static final String ALL_OPPONENTS = "All Opponents";
  private static final String ALL_GAMES = "All Games";

  final static int LINE_SPACING = 3;
  /**
   * Horizontal gap of the vertical layout and the inset of its two matrix panels.
   */
  final static int INSET_SPACING = 5;

  /**
   * Calendar months in order, so ordinal() + 1 gives the usual 1-based month number.
   */
  public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    @Override
    public String toString() {
      // Capitalizes only the first letter: OCTOBER becomes "O" + "ctober" = "October".
      String id = name();
      return id.substring(0, 1) + id.substring(1).toLowerCase();
    }

    public int toNumber() {
      // JANUARY has ordinal 0 and maps to 1; DECEMBER maps to 12.
      return ordinal() + 1;
    }

    public static Month getMonth(int m) {
      // Inverse of toNumber: getMonth(12) reads values()[11], which is DECEMBER; numbers outside
      // 1..12 throw ArrayIndexOutOfBoundsException.
      return Month.values()[m - 1];
    }
  }

  /**
   * Entry of the games checklist, identified only by its competition id. equals and hashCode use
   * the id alone, so a fresh Competition built from the same id matches one already in the list.
   */
  class Competition {
    private String id;
    private String description;

    Competition(String compId) {
      id = compId;
    }

    String getDescription() {
      // The text is queried on first use and cached. The query filters on the parent's team and
      // league, so parent must already be set.
      if (description == null) {
        // Builds an HTML row from the start date in the team manager's date format, with single
        // quotes doubled so the pattern fits inside an SQL string literal. Then come " @ " when
        // the team was away, the opponent name and nick, a green W or red L, and the score. A home
        // win of 100 to 95 reads date, opponent, W, 100-95; a tie gets a blank instead of W or L.
        description = StatsManager.queryString("select CONCAT('<html>', FORMATDATETIME(Competition.start, '" + MainApp.getInstance().getMyTeamManager().getDateFormat().replace("'", "''") + "'), "
            + "CASEWHEN(Competition.hometeamid=Team.id, ' ', ' @ '), "
            + "Opponent.Name, ' ', Opponent.Nick, "
            + "CASEWHEN(TS.points > OTS.points, ' <font color=\"green\">W</font> ', "
            + "CASEWHEN(TS.points < OTS.points, ' <font color=\"red\">L</font> ', ' ')), "
            + "TS.points, '-', OTS.points )\n"
            + "from Competition inner join Team on Competition.hometeamid=Team.id or Competition.awayteamid=Team.id\n"
            + "inner join CompetitionTeamStats as TS on Competition.id=TS.competitionid and TS.teamid=Team.id\n"
            + "inner join Team as Opponent on Opponent.id = CASEWHEN(Competition.hometeamid=Team.id, Competition.awayteamid, Competition.hometeamid)\n"
            + "inner join CompetitionTeamStats as OTS on Competition.id=OTS.competitionid and OTS.teamid=Opponent.id\n"
            + "inner join League on League.id=Team.leagueid\n"
            + "WHERE Competition.id=? and Team.Name=? and League.Nick=?", id, parent.getTeam(), parent.getLeague());
      }
      return description;
    }

    public String getId() {
      return id;
    }

    @Override
    public String toString() {
      // The checklist shows entries through toString, so each row displays the queried description
      // rather than the id.
      return getDescription();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Competition that = (Competition) o;

      // Two entries with null ids are equal; otherwise the ids must match.
      if (id != null ? !id.equals(that.id) : that.id != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return id != null ? id.hashCode() : 0;
    }
  }

  /**
   * resetState and updateControls return these boxes to no filter by selecting index 0.
   */
  JComboBox resultChoice = new JComboBox(new String[]{" - - ", "Win", "Loss"});
  JComboBox siteChoice = new JComboBox(new String[]{" - - ", "Home", "Away", "Neutral"});
  /**
   * Built in the constructor with 501 entries, where the index equals the number of games.
   */
  JComboBox lastChoice = null;
  JComboBox includeChoice = new JComboBox(StatsClient.PlayerInclude.values());
  /**
   * Starts with only the placeholder; updateControls refills it from the database for the NCAAF
   * league.
   */
  JComboBox confSizeChoice = new JComboBox(new String[]{" - - "});
  /**
   * Basketball starts with the fixed Conference / Non-Conference choices. Other sports start with
   * the placeholder, and the list is filled when the popup opens.
   */
  JComboBox conferenceChoice = new JComboBox(MainApp.getInstance().getMyTeamManager().getSport() == Sport.BASKETBALL ? SIMPLE_CONFERENCE_CHOICES : new String[]{" - - "});
  /**
   * Refilled from the database when its popup opens and the league, size or conference has
   * changed.
   */
  JComboBox divisionChoice = new JComboBox(new String[]{" - - "});
  /**
   * IntegerDocument limits the text to integers; an empty field reads as null through
   * getPointSpreadMin and getPointSpreadMax.
   */
  JTextField decidedByMin = new JTextField(new IntegerDocument(), "", 4);
  JTextField decidedByMax = new JTextField(new IntegerDocument(), "", 4);
  JXDatePicker dateMin = new JXDatePicker();
  JXDatePicker dateMax = new JXDatePicker();
  /**
   * Holds the available opponent names with a checked state; getSelection returns the chosen
   * names.
   */
  JCheckList<String> opponentList = new JCheckList<String>();
  JScrollPane opponentScroll = new JScrollPane(opponentList);
  /**
   * Index 0 is Disabled, 1 Include and 2 Exclude; isOpponentsInclude is true for 0 and 1.
   */
  LinkChoice opponentListChoice = new LinkChoice("", "Disabled", "Include", "Exclude");
  LinkButton opponentEdit = new LinkButton("All Opponents");
  LinkButton opponentAll = new LinkButton("Select All");
  LinkButton opponentNone = new LinkButton("Select None");
  /**
   * Dialog body for the opponent editor, combining the scroll list, the mode choice and the two
   * select links.
   */
  JInsetPanel opponentPanel = new BorderPanel(5, opponentScroll, opponentListChoice, null, new MatrixPanel(1, 2, new FlowPanel(opponentAll), new FlowPanel(2, opponentNone)))
       .setInsets(10);

  /**
   * Games checklist: an empty selection means all games, and updateCompetitionList repopulates it.
   */
  JCheckList<Competition> competitionList = new JCheckList<Competition>();
  JScrollPane competitionScroll = new JScrollPane(competitionList);
  LinkButton competitionEdit = new LinkButton("All Games");
  LinkButton competitionAll = new LinkButton("Select All");
  LinkButton competitionNone = new LinkButton("Select None");
  JInsetPanel competitionPanel = new BorderPanel(5, competitionScroll, null, null, new MatrixPanel(1, 2, new FlowPanel(competitionAll), new FlowPanel(2, competitionNone))).setInsets(10);
  /**
   * Order matters: values are reset first, then updateControls reapplies the enable rules to the
   * defaults, then listeners are told.
   */
  LinkButton clearSplits = new LinkButton(new AbstractAction("Clear") {
    public void actionPerformed(ActionEvent e) {
      resetState();
      updateControls(parent);
      fireItemListener();
    }
  });
  JLabel resultLabel = new JLabel("Result:");
  JLabel siteLabel = new JLabel("Site:");
  JLabel lastLabel = new JLabel("Last:");
  JLabel includeLabel = new JLabel("Include:");
  JLabel confSizeLabel = new JLabel("Size:");
  JLabel conferenceLabel = new JLabel("Conference:");
  JLabel divisionLabel = new JLabel("Division:");
  JLabel decisionLabel = new JLabel("Decided by:");
  JLabel decisionMinLabel = new JLabel("At Least:");
  JLabel decisionMaxLabel = new JLabel("At Most:");
  JLabel dateLabel = new JLabel("Dates:");
  JLabel dateMinLabel = new JLabel("After:");
  JLabel dateMaxLabel = new JLabel("Before:");
  JLabel opponentLabel = new JLabel("Opponent:");
  JLabel competitionLabel = new JLabel("Games:");

  /**
   * The stats view this panel filters. It is null until updateControls or a restoreState call sets
   * it, and every query and dialog reads it.
   */
  StatsClient parent = null;
  /**
   * League and team seen at the last update; updateControls compares them with the parent's to
   * clear filters that belong to another league or team.
   */
  String lastLeague = null;
  String lastTeam = null;

  /**
   * Opens the opponent dialog. It rebuilds the list from the database with earlier picks still
   * checked, then applies the result or rolls it back depending on the button pressed.
   */
  private final ActionListener opponentEditHandler = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      List<String> selectedOpponents = null;
      // Earlier picks carry over only in Include or Exclude mode; in Disabled mode the dialog
      // starts with nothing checked.
      if (opponentListChoice.getSelectedIndex() > 0) {
        selectedOpponents = opponentList.getSelection();
      }
      int opponentChoice = opponentListChoice.getSelectedIndex();
      List<String> availableOpponents;
      // A template offers only the "MY TEAM" entry instead of real opponent names.
      if (parent.isTemplate()) {
        availableOpponents = new ArrayList<String>();
        availableOpponents.add("MY TEAM");
      } else {
        // Without a chosen season the query lists opponents from every season; with one it joins
        // Season and binds a third parameter.
        boolean hasSeason = !parent.getSeason().equals(" - - ");
        String sql = "SELECT Opponent.Name from Team\n"
            + "inner join League on Team.leagueid=League.id\n"
            + "inner join Competition on Competition.hometeamid=Team.id or Competition.awayteamid=Team.id\n"
            + "inner join Team as Opponent on Opponent.id=CASEWHEN(Competition.hometeamid=Team.id, Competition.awayteamid, Competition.hometeamid)\n"
            + (hasSeason ? "inner join Season on Competition.seasonid=Season.id\n" : "")
            + "WHERE Team.Name=? and League.Nick=?" + (hasSeason ? " and Season.Name=?" : "")
            + "\nGROUP BY Opponent.Name ORDER BY Opponent.Name";
        if (hasSeason) {
          availableOpponents = StatsManager.queryList(sql, parent.getTeam(), parent.getLeagueResolved(), parent.getSeason());
        } else {
          availableOpponents = StatsManager.queryList(sql, parent.getTeam(), parent.getLeagueResolved());
        }
      }
      // Checked picks go in first, in their saved order, and then the remaining opponents
      // unchecked. A pick no longer among the available opponents is dropped, and "MY TEAM" is
      // mapped to the user's team name outside template mode.
      opponentList.removeAll();
      if (selectedOpponents != null) {
        for (String s : selectedOpponents) {
          if (s.equals("MY TEAM") && !parent.isTemplate()) {
            s = MainApp.getInstance().getMyTeamManager().getTeamName();
          }
          if (availableOpponents.contains(s)) {
            opponentList.add(s, true);
          }
        }
      }
      for (String s : availableOpponents) {
        if (!opponentList.contains(s)) {
          opponentList.add(s, false);
        }
      }

      // Modal dialog; the code below runs after the user closes it.
      int response = JOptionPane.showConfirmDialog(SplitsPanel.this, opponentPanel, "Opponents",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

      if (response == JOptionPane.OK_OPTION) {
        // Choosing Disabled, or confirming with nothing checked, both turn the opponent filter
        // off, so an empty Include or Exclude never reaches the filter.
        if (opponentListChoice.getSelectedIndex() == 0 || opponentList.getSelection().size() == 0) {
          opponentList.clearSelection();
          opponentListChoice.setSelectedIndex(0);
        }
        fireItemListener();
        updateControls();
      } else {
        // Cancel rebuilds the list from the earlier picks and restores the earlier mode index.
        opponentList.removeAll();
        if (selectedOpponents != null) {
          opponentList.add(new Vector(selectedOpponents));
        }
        opponentListChoice.setSelectedIndex(opponentChoice);
      }
    }
  };

  /**
   * Opens the games dialog. updateCompetitionList reloads the list and returns the selection held
   * before the reload, which is kept for cancel.
   */
  private final ActionListener competitionEditHandler = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      List<Competition> oldSelection = updateCompetitionList(parent);

      int response = JOptionPane.showConfirmDialog(SplitsPanel.this, competitionPanel, "Opponents",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

      if (response == JOptionPane.OK_OPTION) {
        // Checking every game is the same as no game filter, so a full selection is cleared and
        // the caption returns to All Games.
        if (competitionList.getSelection().size() == competitionList.getArray().size()) {
          competitionList.clearSelection();
        }
        fireItemListener();
        updateControls();
      } else {
        // Cancel rebuilds the list from the earlier selection only.
        competitionList.removeAll();
        competitionList.add(new Vector(oldSelection));
      }
    }
  };


  /**
   * The Clear link is hidden while the superclass lays out the children. It is then shown and
   * placed by hand at (50, 2) at its preferred size, so its position never comes from the layout
   * manager.
   */
  public void doLayout() {
    clearSplits.setVisible(false);
    super.doLayout();
    clearSplits.setVisible(true);
    Dimension clearSize = clearSplits.getPreferredSize();
    clearSplits.setBounds(50, 2, clearSize.width, clearSize.height);
  }

  /**
   * Preferred size is measured with the Clear link hidden, so the hand-placed link adds nothing to
   * it.
   */
  public Dimension getPreferredSize() {
    clearSplits.setVisible(false);
    Dimension size = super.getPreferredSize();
    clearSplits.setVisible(true);
    return size;
  }

  /**
   * vertical selects a left-aligned FlowLayout with INSET_SPACING gaps and two stacked matrix
   * panels; otherwise a LeftSideLayout holds two wide flow rows.
   */
  public SplitsPanel(boolean vertical) {
    super("Splits", vertical ? new FlowLayout(FlowLayout.LEFT, INSET_SPACING, 0) : new LeftSideLayout(SwingConstants.CENTER, 4, false));

    setBackground(Color.white);


    // Index i holds "i games", so the selected index is the number of recent games: index 10 reads
    // "10 games" and getLast returns 10. Index 0 is the placeholder and means no limit.
    String[] lastGames = new String[501];
    lastGames[0] = " - - ";
    for (int i = 1; i < lastGames.length; i++) {
      lastGames[i] = i + " games";
    }

    lastChoice = new JComboBox(lastGames);

    // Labels use the panel's font in plain style.
    resultLabel.setFont(getFont().deriveFont(Font.PLAIN));
    siteLabel.setFont(getFont().deriveFont(Font.PLAIN));
    lastLabel.setFont(getFont().deriveFont(Font.PLAIN));
    includeLabel.setFont(getFont().deriveFont(Font.PLAIN));
    confSizeLabel.setFont(getFont().deriveFont(Font.PLAIN));
    conferenceLabel.setFont(getFont().deriveFont(Font.PLAIN));
    divisionLabel.setFont(getFont().deriveFont(Font.PLAIN));
    decisionMinLabel.setFont(getFont().deriveFont(Font.PLAIN));
    decisionMaxLabel.setFont(getFont().deriveFont(Font.PLAIN));
    dateMinLabel.setFont(getFont().deriveFont(Font.PLAIN));
    dateMaxLabel.setFont(getFont().deriveFont(Font.PLAIN));
    opponentLabel.setFont(getFont().deriveFont(Font.PLAIN));
    competitionLabel.setFont(getFont().deriveFont(Font.PLAIN));
    // The opponent and games links are added only when the license is at least at the BASIC
    // product level.
    boolean elite = License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC);

    if (vertical) {
      // Seven label/choice rows for the team and game filters.
      JInsetPanel p = new MatrixPanel(7, 2, 3, 3,
          divisionLabel, divisionChoice,
          conferenceLabel, conferenceChoice,
          confSizeLabel, confSizeChoice,
          resultLabel, resultChoice,
          siteLabel, siteChoice,
          lastLabel, lastChoice,
          includeLabel, includeChoice
      );
      p.setInsets(INSET_SPACING);
      add(p);

      // Declared with six rows of two cells: the range fields fill four rows, and the licensed
      // opponent and games links fill the last two.
      p = new MatrixPanel(6, 2, 3, 3,
          new FlowPanel(2, decisionLabel, 10, decisionMinLabel),
          decidedByMin,
          new FlowPanel(2, decisionMaxLabel),
          decidedByMax,
          new FlowPanel(2, dateLabel, 10, dateMinLabel),
          dateMin,
          new FlowPanel(2, dateMaxLabel),
          dateMax
      );
      if (elite) {
        p.add(new FlowPanel(2, opponentLabel),
            new FlowPanel(opponentEdit),
            new FlowPanel(2, competitionLabel),
            new FlowPanel(competitionEdit)
        );
      }
      p.setInsets(INSET_SPACING);
      add(p);
    } else {

      // Horizontal mode puts each label beside its control, with gaps of 15 between groups.
      add(new FlowPanel(0, 0, 4, true,
          new MatrixPanel(1, 2, 4, 0, divisionLabel, divisionChoice), 15,
          new MatrixPanel(1, 2, 4, 0, conferenceLabel, conferenceChoice), 15,
          new MatrixPanel(1, 2, 4, 0, confSizeLabel, confSizeChoice), 15,
          new MatrixPanel(1, 2, 4, 0, resultLabel, resultChoice), 15,
          new MatrixPanel(1, 2, 4, 0, siteLabel, siteChoice), 15,
          new MatrixPanel(1, 2, 4, 0, lastLabel, lastChoice), 15,
          new MatrixPanel(1, 2, 4, 0, includeLabel, includeChoice)
      ));
      FlowPanel p = new FlowPanel(0, 0, 4, true,
          new MatrixPanel(1, 5, 4, 4, decisionLabel, decisionMinLabel, decidedByMin, decisionMaxLabel, decidedByMax), 15,
          new MatrixPanel(1, 5, 4, 4, dateLabel, dateMinLabel, dateMin, dateMaxLabel, dateMax), 15
      );
      if (elite) {
        p.add(new MatrixPanel(1, 2, 4, 4, opponentLabel, opponentEdit), 15,
            new MatrixPanel(1, 2, 4, 4, competitionLabel, competitionEdit));
      }
      add(p);
    }

    // Added last; doLayout positions it by hand.
    add(clearSplits);

    // Basketball has no conference size filter, so both the label and the box are hidden.
    if (MainApp.getInstance().getMyTeamManager().getSport() == Sport.BASKETBALL) {
      confSizeLabel.setVisible(false);
      confSizeChoice.setVisible(false);
    }
    // Refills the conference list just before its popup opens. The listener's own lastLeague and
    // lastConfSize record what the list was built for; they shadow the panel's fields, so the
    // panel's league is read through SplitsPanel.this.
    conferenceChoice.addPopupMenuListener(new PopupMenuListener() {
      String lastLeague = null;
      String lastConfSize = null;

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Returns early when league and size match the last build. In NCAAF with no size chosen,
        // the cache holds the default team's size instead, so this test fails and the check below
        // compares that default size.
        if (SplitsPanel.this.lastLeague != null && SplitsPanel.this.lastLeague.equals(lastLeague) && getConfSize().equals(lastConfSize)) return;
        // Kept so the same entry is selected again in the new model.
        String current = conferenceChoice.getSelectedItem().toString();
        lastLeague = SplitsPanel.this.lastLeague;
        // Basketball leagues other than the NBA only get the plain Conference / Non-Conference
        // choice. The outer lastLeague may still be unset here.
        if (MainApp.getInstance().getMyTeamManager().getSport() == Sport.BASKETBALL && !"NBA".equals(lastLeague)) {
          conferenceChoice.setModel(new DefaultComboBoxModel(SIMPLE_CONFERENCE_CHOICES));
        } else {
          // NCAAF with no size chosen narrows conferences to the default team's conference size.
          if ("NCAAF".equals(lastLeague) && " - - ".equals(getConfSize())) {
            String confSize = getDefaultConfSize();
            if (confSize.equals(lastConfSize)) return;
            lastConfSize = confSize;
          } else lastConfSize = getConfSize();
          StringBuilder qry = new StringBuilder("select distinct Conference from Team inner join League on Team.leagueid=League.id where League.Nick=? and not Conference is null");
          if (!" - - ".equals(lastConfSize)) {
            // The size is escaped and inlined, while the league is passed as a query parameter.
            qry.append(" and Team.confSize='").append(DefaultStatProcessor.escape(lastConfSize)).append("' ");
          }
          List<String> conferences = StatsManager.queryList(qry.toString(), lastLeague);
          // The placeholder goes back at index 0 so no filter stays selectable.
          conferences.add(0, " - - ");
          conferenceChoice.setModel(new DefaultComboBoxModel(conferences.toArray()));
        }
        // On a non-editable combo box, an entry missing from the new model is not selected, which
        // leaves the model's first entry, the placeholder.
        conferenceChoice.setSelectedItem(current);
        conferenceChoice.revalidate();
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });

    // Refills the division list just before its popup opens, filtered by league, conference and
    // conference size.
    divisionChoice.addPopupMenuListener(new PopupMenuListener() {
      boolean doingPopup = false;
      String lastLeague = null;
      String lastConfSize = null;
      String lastConference = null;

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // doingPopup makes the nested call caused by the reopen below return at once. Otherwise
        // the list is rebuilt only when league, size or conference changed.
        if (doingPopup || (SplitsPanel.this.lastLeague != null && SplitsPanel.this.lastLeague.equals(lastLeague) && getConfSize().equals(lastConfSize) && getConference().equals(lastConference)))
          return;
        String current = divisionChoice.getSelectedItem().toString();
        lastLeague = SplitsPanel.this.lastLeague;
        // As with conferences, NCAAF with no size chosen uses the default team's size.
        if ("NCAAF".equals(lastLeague) && " - - ".equals(getConfSize())) {
          lastConfSize = getDefaultConfSize();
        } else {
          lastConfSize = getConfSize();
        }
        lastConference = getConference();
        StringBuilder qry = new StringBuilder("select distinct Division from Team inner join League on Team.leagueid=League.id where not Division is NULL and League.Nick=?");
        if (!" - - ".equals(lastConference)) {
          qry.append(" and Team.Conference='").append(DefaultStatProcessor.escape(lastConference)).append("' ");
        }
        if (!" - - ".equals(lastConfSize)) {
          qry.append(" and Team.confSize='").append(DefaultStatProcessor.escape(lastConfSize)).append("' ");
        }
        List<String> divisions = StatsManager.queryList(qry.toString(), lastLeague);
        divisions.add(0, " - - ");
        divisionChoice.setModel(new DefaultComboBoxModel(divisions.toArray()));
        divisionChoice.setSelectedItem(current);
        // The popup is closed and reopened on a later event so it is shown from the new model.
        // doingPopup is set around the reopen so it does not trigger another rebuild.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            doingPopup = true;
            divisionChoice.hidePopup();
            divisionChoice.showPopup();
            doingPopup = false;
          }
        });
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });

    // Fixed dialog list sizes: 200 by 200 for opponents and 400 by 400 for games.
    opponentScroll.setPreferredSize(new Dimension(200, 200));
    opponentEdit.addActionListener(opponentEditHandler);
    opponentAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        opponentList.selectAll();
      }
    });
    opponentNone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        opponentList.clearSelection();
      }
    });
    // The list and its select links work only in Include or Exclude mode.
    opponentListChoice.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = opponentListChoice.getSelectedIndex() > 0;
        opponentList.setEnabled(enabled);
        opponentAll.setEnabled(enabled);
        opponentNone.setEnabled(enabled);
      }
    });


    competitionScroll.setPreferredSize(new Dimension(400, 400));
    competitionEdit.addActionListener(competitionEditHandler);
    competitionAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        competitionList.selectAll();
      }
    });
    competitionNone.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        competitionList.clearSelection();
      }
    });
    // A combo box reports a change as DESELECTED for the old item and SELECTED for the new one.
    // Ignoring DESELECTED notifies listeners once per change.
    ItemListener listener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.DESELECTED)
          fireItemListener();
      }
    };
    resultChoice.addItemListener(listener);
    siteChoice.addItemListener(listener);
    lastChoice.addItemListener(listener);
    includeChoice.addItemListener(listener);
    confSizeChoice.addItemListener(listener);
    conferenceChoice.addItemListener(listener);
    divisionChoice.addItemListener(listener);

    // Shared by both decided-by fields: the text at focus gain is kept, and listeners fire on
    // focus loss only when it differs. Only one component holds focus at a time, so one stored
    // value suffices.
    FocusListener textChangeMonitor = new FocusListener() {
      String value;

      public void focusGained(FocusEvent e) {
        value = ((JTextComponent) e.getComponent()).getText();
      }

      public void focusLost(FocusEvent e) {
        if (!((JTextComponent) e.getComponent()).getText().equals(value)) {
          fireItemListener();
        }
      }
    };


    // Attached to the text editors inside the pickers, so it looks up the owning JXDatePicker from
    // the focused component.
    FocusListener dateChangeMonitor = new FocusListener() {
      java.util.Date value;

      public void focusGained(FocusEvent e) {
        JXDatePicker picker = GraphicsUtil.getComponentAncestor(JXDatePicker.class, e.getComponent());
        if (picker != null) {
          value = picker.getDate();
        }
      }

      public void focusLost(FocusEvent e) {
        JXDatePicker picker = GraphicsUtil.getComponentAncestor(JXDatePicker.class, e.getComponent());
        if (picker == null) return;
        try {
          // Typed text is committed to the picker's date. Unparseable text sends focus back to the
          // editor and sends no event.
          picker.commitEdit();
        } catch (ParseException ex) {
          e.getComponent().requestFocusInWindow();
          return;
        }

        java.util.Date date = picker.getDate();

        // Fires when the date changes, including a switch between a date and empty in either
        // direction.
        if (date == null) {
          if (value != null) {
            fireItemListener();
          }
        } else if (!date.equals(value)) {
          fireItemListener();
        }
      }
    };

    // Enter in a decided-by field, and any picker action, notifies listeners at once without
    // waiting for focus loss.
    ActionListener actionMonitor = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireItemListener();
      }
    };
    decidedByMin.addActionListener(actionMonitor);
    decidedByMax.addActionListener(actionMonitor);
    dateMin.addActionListener(actionMonitor);
    dateMax.addActionListener(actionMonitor);
    decidedByMin.addFocusListener(textChangeMonitor);
    decidedByMax.addFocusListener(textChangeMonitor);
    // The picker's editor is one of its child text components, so the focus listener goes on those
    // children rather than on the picker itself.
    for (Component c : dateMin.getComponents()) {
      if (c instanceof JTextComponent) {
        c.addFocusListener(dateChangeMonitor);
      }
    }
    for (Component c : dateMax.getComponents()) {
      if (c instanceof JTextComponent) {
        c.addFocusListener(dateChangeMonitor);
      }
    }
  }

  /**
   * Enables or disables every nested child. On enabling, updateControls runs again so that
   * controls overridden by other filters go back to disabled.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    for (Component c : getComponents()) {
      setEnabled(c, enabled);
    }
    if (isEnabled()) {
      updateControls();
    }
  }

  /**
   * Depth first over the whole component tree.
   */
  private static void setEnabled(Component c, boolean enabled) {
    c.setEnabled(enabled);
    if (c instanceof Container) {
      for (Component c2 : ((Container) c).getComponents()) {
        setEnabled(c2, enabled);
      }
    }
  }

  /**
   * Reloads the games checklist for the parent's team and league, narrowed by season, player and
   * phase. It returns the selection held before the reload so a cancel can restore it.
   */
  private List<Competition> updateCompetitionList(StatsClient parent) {
    List<Competition> oldSelection = competitionList.getSelection();
    boolean hasSeason = !parent.getSeason().equals(" - - ");
    // A non-null player joins PlayerSeason and Player, which keeps only games from seasons where
    // that player was on the team.
    String player = parent.getPlayer();
    StringBuilder sql = new StringBuilder("select ");
    sql.append(" Competition.id from Competition\n")
        .append(" inner join Season on Competition.seasonid = Season.id\n")
        .append(" inner join Team on (Competition.hometeamid = Team.id OR Competition.awayteamid = Team.id)\n")
        .append(" inner join League on Team.leagueid = League.id\n");
    if (player != null) {
      sql.append(" inner join PlayerSeason on PlayerSeason.teamid=Team.id and PlayerSeason.seasonid=Season.id \n")
          .append(" inner join Player on Player.id = PlayerSeason.playerid\n");
    }
    // League and team are bound as parameters; season and player are escaped and inlined.
    sql.append("WHERE League.nick=? and Team.Name=?");
    if (hasSeason) {
      sql.append(" and Season.Name='").append(DefaultStatProcessor.escape(parent.getSeason())).append("'\n");
    }
    if (player != null) {
      sql.append(" and Player.Name='").append(DefaultStatProcessor.escape(player)).append("'\n");
    }
    // Phase names map to type prefixes: Pre-Season keeps types starting with Pre, and Regular
    // Season keeps those starting with Reg. Post Season keeps everything else, and any other phase
    // adds no filter.
    if ("Pre-Season".equals(parent.getPhase())) {
      sql.append(" and (Competition.Type like 'Pre%') \n");
    }
    if ("Regular Season".equals(parent.getPhase())) {
      sql.append(" and (Competition.Type like 'Reg%') \n");
    }
    if ("Post Season".equals(parent.getPhase())) {
      sql.append(" and NOT (Competition.Type like 'Reg%' or Competition.Type like 'Pre%') \n");
    }
    // Newest games first.
    sql.append("order by Competition.Start DESC");

    List<String> availableCompetitions = StatsManager.queryList(sql.toString(), parent.getLeagueResolved(), parent.getTeam());
    competitionList.removeAll();
    // Earlier selected games that are still available go in checked first, then the rest
    // unchecked; contains works because Competition equality uses the id.
    if (oldSelection != null) {
      for (Competition c : oldSelection) {
        if (availableCompetitions.contains(c.getId())) {
          competitionList.add(c, true);
        }
      }
    }
    for (String s : availableCompetitions) {
      Competition c = new Competition(s);
      if (!competitionList.contains(c)) {
        competitionList.add(c, false);
      }
    }
    return oldSelection;
  }

  /**
   * Team of the open document when there is one, otherwise the user's own team.
   */
  private String getDefaultTeam() {
    if (ApplicationFrame.getTopicTree().getDocumentNode() != null && ApplicationFrame.getTopicTree().getDocumentNode().getDocument() != null)
      return ApplicationFrame.getTopicTree().getDocumentNode().getDocument().getTeam();
    return MainApp.getInstance().getMyTeamManager().getTeamName();
  }

  /**
   * Conference size of the default team in the last seen league; the popups use it when NCAAF has
   * no size chosen.
   */
  private String getDefaultConfSize() {
    return StatsManager.queryString("select confSize from Team inner join League on Team.leagueid=League.id where Team.Name=? and League.nick=?", getDefaultTeam(), lastLeague);
  }

  /**
   * Conference of the default team in the last seen league.
   */
  private String getDefaultConference() {
    return StatsManager.queryString("select Conference from Team inner join League on Team.leagueid=Leagueid where Team.Name=? and League.nick=?", getDefaultTeam(), lastLeague);
  }

  /**
   * ItemSelectable view of the panel: the panel itself is the selected object.
   */
  public Object[] getSelectedObjects() {
    return new Object[]{this};
  }


  /**
   * Holds the listeners registered through addItemListener; fireItemListener walks it.
   */
  private EventListenerList listenerList = new EventListenerList();
  /**
   * Static, so it is shared by every SplitsPanel: while any instance is inside updateControls,
   * calls on all instances return at once.
   */
  private static boolean updateGuard = false;

  /**
   * defined as months that the season starts and finishes
   */
  public static Map<String, Month[]> seasonStart = new HashMap<String, Month[]>();

  static {
    // Keyed by league nick, with index 0 as the start month and index 1 as the end. NFL runs
    // SEPTEMBER (9) to FEBRUARY (2), so an end number below the start means the season crosses the
    // new year.
    seasonStart.put("NBA", new Month[]{Month.OCTOBER, Month.SEPTEMBER});
    seasonStart.put("NBADEV", new Month[]{Month.OCTOBER, Month.SEPTEMBER});
    seasonStart.put("NCAAB", new Month[]{Month.OCTOBER, Month.SEPTEMBER});
    seasonStart.put("WNCAAB", new Month[]{Month.OCTOBER, Month.SEPTEMBER});
    seasonStart.put("NFL", new Month[]{Month.SEPTEMBER, Month.FEBRUARY});
    seasonStart.put("NCAAF", new Month[]{Month.SEPTEMBER, Month.JANUARY});
    seasonStart.put("CFL", new Month[]{Month.JUNE, Month.DECEMBER});
  }

  public void removeItemListener(ItemListener l) {
    listenerList.remove(ItemListener.class, l);
  }

  /**
   * EventListenerList keeps [class, listener] pairs in one array, so the loop steps by two from
   * the end and notifies the most recently added listener first. Each call gets a new ItemEvent
   * with the panel as source, id 0 and a null item.
   */
  private void fireItemListener() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ItemListener.class) {
        ((ItemListener) listeners[i + 1]).itemStateChanged(new ItemEvent(this, 0, null, ItemEvent.ITEM_STATE_CHANGED));
      }
    }
  }

  public void addItemListener(ItemListener listener) {
    listenerList.add(ItemListener.class, listener);
  }

  /**
   * Writes the whole filter state under keys starting with prefix. Result, site, last and include
   * are stored by index because their lists are fixed; size, conference and division are stored as
   * text because their lists are refilled from queries. Opponents and games are stored as a count
   * plus numbered keys, such as prefix.opponent0 and prefix.opponent1 for two opponents.
   */
  public void saveState(String prefix) {
    // League and team are saved too, so restoreState can tell whether they changed afterwards.
    Preferences.put(prefix + ".lastLeague", lastLeague);
    Preferences.put(prefix + ".lastTeam", lastTeam);
    Preferences.putInt(prefix + ".result", resultChoice.getSelectedIndex());
    Preferences.putInt(prefix + ".site", siteChoice.getSelectedIndex());
    Preferences.putInt(prefix + ".last", lastChoice.getSelectedIndex());
    Preferences.putInt(prefix + ".include", includeChoice.getSelectedIndex());
    Preferences.put(prefix + ".confSize", confSizeChoice.getSelectedItem().toString());
    Preferences.put(prefix + ".conference", conferenceChoice.getSelectedItem().toString());
    Preferences.put(prefix + ".division", divisionChoice.getSelectedItem().toString());
    Preferences.put(prefix + ".decidedByMin", decidedByMin.getText());
    Preferences.put(prefix + ".decidedByMax", decidedByMax.getText());
    // Dates are saved as the editor's display text and parsed again on restore.
    Preferences.put(prefix + ".dateMin", dateMin.getEditor().getText());
    Preferences.put(prefix + ".dateMax", dateMax.getEditor().getText());
    Preferences.putInt(prefix + ".opponentChoice", opponentListChoice.getSelectedIndex());
    ArrayList<String> opponents = opponentList.getSelection();
    Preferences.putInt(prefix + ".opponentCount", opponents.size());
    for (int i = 0; i < opponents.size(); i++) {
      Preferences.put(prefix + ".opponent" + i, opponents.get(i));
    }
    ArrayList<Competition> competitions = competitionList.getSelection();
    Preferences.putInt(prefix + ".competitionCount", competitions.size());
    for (int i = 0; i < competitions.size(); i++) {
      Preferences.put(prefix + ".competition" + i, competitions.get(i).getId());
    }
  }

  /**
   * Writes the filter state to a DataTree node as display text. include is stored as its ordinal,
   * the opponent mode as an index, and games as their ids.
   */
  public void saveState(DataTree node) {
    node.put("result", resultChoice.getSelectedItem().toString());
    node.put("site", siteChoice.getSelectedItem().toString());
    node.put("games", lastChoice.getSelectedItem().toString());
    node.put("include", Integer.valueOf(((StatsClient.PlayerInclude) includeChoice.getSelectedItem()).ordinal()));
    node.put("confSize", confSizeChoice.getSelectedItem().toString());
    node.put("conference", conferenceChoice.getSelectedItem().toString());
    node.put("division", divisionChoice.getSelectedItem().toString());
    node.put("decidedByMin", decidedByMin.getText());
    node.put("decidedByMax", decidedByMax.getText());
    node.put("dateMin", dateMin.getEditor().getText());
    node.put("dateMax", dateMax.getEditor().getText());
    node.put("opponentChoice", Integer.valueOf(opponentListChoice.getSelectedIndex()));
    List<String> opponents = opponentList.getSelection();
    node.put("opponents", opponents.toArray(new String[opponents.size()]));
    List<String> competitions = getCompetitions();
    node.put("competitions", competitions.toArray(new String[competitions.size()]));
  }


  /**
   * Reads the state written by saveState(prefix). Each missing key falls back to the parent's
   * league and team or to no filter.
   */
  public void restoreState(String prefix, final StatsClient parent) {
    // The saved league and team are restored first. updateControls at the end then compares the
    // parent with them and clears conference, division, opponents and games only when the league
    // or team changed since saving.
    lastLeague = Preferences.get(prefix + ".lastLeague", parent.getLeague());
    lastTeam = Preferences.get(prefix + ".lastTeam", parent.getTeam());
    resultChoice.setSelectedIndex(Preferences.getInt(prefix + ".result", 0));
    siteChoice.setSelectedIndex(Preferences.getInt(prefix + ".site", 0));
    lastChoice.setSelectedIndex(Preferences.getInt(prefix + ".last", 0));
    includeChoice.setSelectedIndex(Preferences.getInt(prefix + ".include", 0));
    String value;
    // A saved value missing from the current list would not be selected on a non-editable combo
    // box, so it is appended and then selected.
    confSizeChoice.setSelectedItem(value = Preferences.get(prefix + ".confSize", " - - "));
    if (!value.equals(confSizeChoice.getSelectedItem())) {
      confSizeChoice.addItem(value);
      confSizeChoice.setSelectedItem(value);
    }
    value = Preferences.get(prefix + ".conference", " - - ");
    if (MainApp.getInstance().getMyTeamManager().getSport() == Sport.BASKETBALL && value.length() == 1) {
      // a single-character value is read as a saved index
      conferenceChoice.setSelectedIndex(Preferences.getInt(prefix + ".conference", 0));
    } else {
      conferenceChoice.setSelectedItem(value);
      if (!value.equals(conferenceChoice.getSelectedItem())) {
        conferenceChoice.addItem(value);
        conferenceChoice.setSelectedItem(value);
      }
    }
    divisionChoice.setSelectedItem(value = Preferences.get(prefix + ".division", " - - "));
    if (!value.equals(divisionChoice.getSelectedItem())) {
      divisionChoice.addItem(value);
      divisionChoice.setSelectedItem(value);
    }
    decidedByMin.setText(Preferences.get(prefix + ".decidedByMin", ""));
    decidedByMax.setText(Preferences.get(prefix + ".decidedByMax", ""));
    // Editor text is set for display, then parsed with the picker's first format. Empty or
    // unparseable text throws ParseException, and the date becomes null.
    dateMin.getEditor().setText(Preferences.get(prefix + ".dateMin", ""));
    dateMax.getEditor().setText(Preferences.get(prefix + ".dateMax", ""));
    try {
      dateMin.setDate(dateMin.getFormats()[0].parse(Preferences.get(prefix + ".dateMin", "")));
    } catch (ParseException e) {
      dateMin.setDate(null);
    }
    try {
      dateMax.setDate(dateMax.getFormats()[0].parse(Preferences.get(prefix + ".dateMax", "")));
    } catch (ParseException e) {
      dateMax.setDate(null);
    }
    opponentListChoice.setSelectedIndex(Preferences.getInt(prefix + ".opponentChoice", 0));
    int n = Preferences.getInt(prefix + ".opponentCount", 0);
    opponentList.removeAll();
    // Saved opponents are added checked; missing numbered keys are skipped.
    for (int i = 0; i < n; i++) {
      value = Preferences.get(prefix + ".opponent" + i, null);
      if (value != null) {
        opponentList.add(value, true);
      }
    }
    n = Preferences.getInt(prefix + ".competitionCount", 0);
    competitionList.removeAll();
    for (int i = 0; i < n; i++) {
      value = Preferences.get(prefix + ".competition" + i, null);
      if (value != null) {
        // Restored games are added checked, so the saved game filter applies again after restore.
        competitionList.add(new Competition(value), true);
      }
    }
    // The enable rules are applied last, so they may clear restored selections.
    updateControls(parent);
  }

  /**
   * Reads the state written by saveState(DataTree). League and team come from the parent, so
   * updateControls sees no league or team change, and only the override rules can clear restored
   * values.
   */
  public void restoreState(DataTree node, final StatsClient parent) {
    lastLeague = parent.getLeague();
    lastTeam = parent.getTeam();
    resultChoice.setSelectedItem(DataTree.getString(node, "result", " - - "));
    siteChoice.setSelectedItem(DataTree.getString(node, "site", " - - "));
    lastChoice.setSelectedItem(DataTree.getString(node, "games", " - - "));
    // include is stored as an ordinal, so a value outside PlayerInclude's range throws.
    includeChoice.setSelectedItem(StatsClient.PlayerInclude.values()[DataTree.getInteger(node, "include", 0)]);
    String value;
    confSizeChoice.setSelectedItem(value = DataTree.getString(node, "confSize", " - - "));
    if (!value.equals(confSizeChoice.getSelectedItem())) {
      confSizeChoice.addItem(value);
      confSizeChoice.setSelectedItem(value);
    }
    conferenceChoice.setSelectedItem(value = DataTree.getString(node, "conference", " - - "));
    if (!value.equals(conferenceChoice.getSelectedItem())) {
      conferenceChoice.addItem(value);
      conferenceChoice.setSelectedItem(value);
    }
    divisionChoice.setSelectedItem(value = DataTree.getString(node, "division", " - - "));
    if (!value.equals(divisionChoice.getSelectedItem())) {
      divisionChoice.addItem(value);
      divisionChoice.setSelectedItem(value);
    }
    decidedByMin.setText(DataTree.getString(node, "decidedByMin", ""));
    decidedByMax.setText(DataTree.getString(node, "decidedByMax", ""));
    try {
      dateMin.setDate(dateMin.getFormats()[0].parse(DataTree.getString(node, "dateMin", "")));
    } catch (ParseException e) {
      dateMin.setDate(null);
    }
    try {
      dateMax.setDate(dateMax.getFormats()[0].parse(DataTree.getString(node, "dateMax", "")));
    } catch (ParseException e) {
      dateMax.setDate(null);
    }
    opponentListChoice.setSelectedIndex(DataTree.getInteger(node, "opponentChoice", 0));
    String[] opponents = DataTree.getStringArray(node, "opponents", null);
    opponentList.removeAll();
    // Only chosen opponents and games were saved, so each list holds just those and all of them
    // are checked.
    if (opponents != null) {
      opponentList.add(opponents);
      opponentList.selectAll();
    }
    String[] competitions = DataTree.getStringArray(node, "competitions", null);
    competitionList.removeAll();
    if (competitions != null) {
      for (String s : competitions) {
        competitionList.add(new Competition(s));
      }
      competitionList.selectAll();
    }
    updateControls(parent);
  }

  /**
   * Copies the filters of another Splits; as in the DataTree form, league and team are taken from
   * the parent.
   */
  public void restoreState(StatsClient.Splits splits, final StatsClient parent) {
    lastLeague = parent.getLeague();
    lastTeam = parent.getTeam();
    resultChoice.setSelectedItem(splits.getResult());
    siteChoice.setSelectedItem(splits.getSite());
    // getLast is the index into the last-games list, so it is applied by index.
    lastChoice.setSelectedIndex(splits.getLast());
    includeChoice.setSelectedItem(splits.getPlayerInclude());
    String value;
    confSizeChoice.setSelectedItem(value = splits.getConfSize());
    if (!value.equals(confSizeChoice.getSelectedItem())) {
      confSizeChoice.addItem(value);
      confSizeChoice.setSelectedItem(value);
    }
    conferenceChoice.setSelectedItem(value = splits.getConference());
    if (!value.equals(conferenceChoice.getSelectedItem())) {
      conferenceChoice.addItem(value);
      conferenceChoice.setSelectedItem(value);
    }
    divisionChoice.setSelectedItem(value = splits.getDivision());
    if (!value.equals(divisionChoice.getSelectedItem())) {
      divisionChoice.addItem(value);
      divisionChoice.setSelectedItem(value);
    }
    decidedByMin.setText(splits.getPointSpreadMin() == null ? "" : splits.getPointSpreadMin().toString());
    decidedByMax.setText(splits.getPointSpreadMax() == null ? "" : splits.getPointSpreadMax().toString());
    dateMin.setDate(splits.getDateMin());
    dateMax.setDate(splits.getDateMax());
    List<String> opponents = splits.getOpponents();
    // Null or empty opponents mean Disabled (0); otherwise isOpponentsInclude picks Include (1) or
    // Exclude (2).
    opponentListChoice.setSelectedIndex(opponents == null || opponents.size() == 0 ? 0 : splits.isOpponentsInclude() ? 1 : 2);
    opponentList.removeAll();
    if (opponents != null && opponents.size() > 0) {
      // When the first opponent is "MY TEAM" and the parent is not a template, the list holds the
      // user's own team name instead of the given names.
      if (opponents.get(0).equals("MY TEAM") && !parent.isTemplate()) {
        opponentList.add(MainApp.getInstance().getMyTeamManager().getTeamName());
      } else {
        opponentList.add(new Vector(opponents));
      }
      opponentList.selectAll();
    }
    List<String> competitions = splits.getCompetitions();
    competitionList.removeAll();
    if (competitions != null) {
      for (String s : competitions) {
        competitionList.add(new Competition(s));
      }
      competitionList.selectAll();
    }
    updateControls(parent);
  }

  /**
   * Returns every filter to no filter without touching league, team or parent; the Clear link
   * follows it with updateControls and a notification.
   */
  public void resetState() {
    resultChoice.setSelectedIndex(0);
    siteChoice.setSelectedIndex(0);
    lastChoice.setSelectedIndex(0);
    includeChoice.setSelectedIndex(0);
    confSizeChoice.setSelectedIndex(0);
    conferenceChoice.setSelectedIndex(0);
    divisionChoice.setSelectedIndex(0);
    decidedByMin.setText("");
    decidedByMax.setText("");
    dateMin.setDate(null);
    dateMax.setDate(null);
    opponentList.clearSelection();
    opponentListChoice.setSelectedIndex(0);
    competitionList.clearSelection();
  }

  /**
   * Syncs the panel with the parent. It first clears filters tied to a changed league or team,
   * then enables or disables controls according to which filters override others. Each disabled
   * control is reset to no filter so it cannot apply unseen.
   */
  public void updateControls(StatsClient parent) {
    // Value changes below trigger item listeners, so the guard makes any nested updateControls
    // call return at once; finally clears the guard even after an exception.
    if (updateGuard) return;
    updateGuard = true;
    try {
      this.parent = parent;
      if (!parent.getLeague().equals(lastLeague)) {
        opponentList.clearSelection();
        conferenceChoice.setSelectedIndex(0);
        divisionChoice.setSelectedIndex(0);
      }
      // "MY TEAM" is valid only in a template and real names only outside one, so a selection of
      // the wrong kind is cleared.
      if (opponentList.hasSelection()) {
        String first = opponentList.getSelection().get(0);
        if (first.equals("MY TEAM") != parent.isTemplate()) {
          opponentList.clearSelection();
        }
      }

      // A new team invalidates chosen games. For the same team the list is reloaded, so games no
      // longer matching season, player or phase drop out of the selection.
      if (lastTeam == null || !lastTeam.equals(parent.getTeam())) {
        competitionList.clearSelection();
      } else {
        if (competitionList.getSelection().size() > 0) {
          updateCompetitionList(parent);
        }
      }
      lastLeague = parent.getLeague();
      lastTeam = parent.getTeam();

      // && binds tighter than ||, so this reads as Box Score, or Competition Stats with a player,
      // combined with a resolved league not containing NCAA. Competition Stats with no player
      // gives false.
      boolean hasInclude = (parent.getMode().equals("Box Score") || parent.getMode().equals("Competition Stats") && parent.getPlayer() != null) && !parent.getLeagueResolved().contains("NCAA");
      includeLabel.setVisible(hasInclude);
      includeChoice.setVisible(hasInclude);

      boolean teamFilters = true;
      boolean gameFilters = true;
      boolean competition = true;
      // Counts as current when the include choice is hidden or set to CURRENT.
      boolean includeCurrent = !hasInclude || includeChoice.getSelectedItem() == StatsClient.PlayerInclude.CURRENT;

      // Disable controls that are overridden by other controls.
      if (opponentListChoice.getSelectedIndex() == 1) {
        // Include mode names the opponents outright, which overrides division, conference and
        // size.
        teamFilters = false;
      }

      // Templates cannot pick games, and chosen games override both team and game filters.
      if (parent.isTemplate()) {
        competition = false;
      } else if (competitionList.getSelection().size() > 0) {
        teamFilters = false;
        gameFilters = false;
      }

      // update controls states and values
      divisionLabel.setEnabled(teamFilters);
      divisionChoice.setEnabled(teamFilters);
      conferenceLabel.setEnabled(teamFilters);
      conferenceChoice.setEnabled(teamFilters);
      confSizeLabel.setEnabled(teamFilters);
      confSizeChoice.setEnabled(teamFilters);
      // Disabled team filters are reset so they stop affecting the split.
      if (!teamFilters) {
        divisionChoice.setSelectedIndex(0);
        conferenceChoice.setSelectedIndex(0);
        confSizeChoice.setSelectedIndex(0);
      }

      // Include needs team filters, a visible box and a stat type other than RANKING or
      // PERCENT_OF_TEAM; when disabled it falls back to index 0.
      includeChoice.setEnabled(teamFilters && includeChoice.isVisible() && parent.getStatType() != StatsClient.StatType.RANKING && parent.getStatType() != StatsClient.StatType.PERCENT_OF_TEAM);
      includeLabel.setEnabled(includeChoice.isEnabled());
      if (!includeChoice.isEnabled()) {
        includeChoice.setSelectedIndex(0);
      }

      resultLabel.setEnabled(gameFilters);
      resultChoice.setEnabled(gameFilters);
      siteLabel.setEnabled(gameFilters);
      siteChoice.setEnabled(gameFilters);
      dateMinLabel.setEnabled(gameFilters);
      dateMin.setEnabled(gameFilters);
      dateMaxLabel.setEnabled(gameFilters);
      dateMax.setEnabled(gameFilters);
      decisionMinLabel.setEnabled(gameFilters);
      decidedByMin.setEnabled(gameFilters);
      decisionMaxLabel.setEnabled(gameFilters);
      decidedByMax.setEnabled(gameFilters);

      // Disabled game filters are reset so they stop affecting the split.
      if (!gameFilters) {
        resultChoice.setSelectedIndex(0);
        siteChoice.setSelectedIndex(0);
        dateMin.setDate(null);
        dateMax.setDate(null);
        decidedByMin.setText("");
        decidedByMax.setText("");
      }

      // Last-games needs game filters, a stat type other than RANKING, and includeCurrent.
      lastChoice.setEnabled(gameFilters && parent.getStatType() != StatsClient.StatType.RANKING && includeCurrent);
      lastLabel.setEnabled(lastChoice.isEnabled());
      if (!lastChoice.isEnabled()) {
        lastChoice.setSelectedIndex(0);
      }

      // Games can be picked only outside templates and with includeCurrent; otherwise any chosen
      // games are cleared.
      competitionEdit.setEnabled(competition && includeCurrent);
      competitionLabel.setEnabled(competitionEdit.isEnabled());
      if (!competitionEdit.isEnabled()) {
        competitionList.clearSelection();
      }
      // The caption counts games: 1 gives "1 Game Selected", 3 gives "3 Games Selected", and 0
      // gives All Games.
      int n = competitionList.getSelection().size();
      if (n == 0) {
        competitionEdit.setText(ALL_GAMES);
      } else {
        competitionEdit.setText("" + n + " Game" + (n > 1 ? "s" : "") + " Selected");
      }

      // Chosen games turn the opponent filter off as well.
      opponentLabel.setEnabled(gameFilters);
      opponentEdit.setEnabled(gameFilters);
      if (!gameFilters) {
        opponentList.clearSelection();
        opponentListChoice.setSelectedIndex(0);
      }
      // Exclude mode with 2 opponents reads "Exclude 2 Opponents"; Include with 1 reads "1
      // Opponent Selected".
      n = opponentList.getSelection().size();
      if (n == 0) {
        opponentEdit.setText(ALL_OPPONENTS);
      } else if (opponentListChoice.getSelectedIndex() == 2) {
        opponentEdit.setText("Exclude " + n + " Opponent" + (n > 1 ? "s" : ""));
      } else {
        opponentEdit.setText("" + n + " Opponent" + (n > 1 ? "s" : "") + " Selected");
      }
      boolean opponentEnabled = opponentListChoice.getSelectedIndex() > 0;
      opponentList.setEnabled(opponentEnabled);
      opponentAll.setEnabled(opponentEnabled);
      opponentNone.setEnabled(opponentEnabled);

      // For basketball, division is enabled only in the NBA league, which overrides the setting
      // above.
      if (Commons.getSport() == Sport.BASKETBALL) {
        divisionChoice.setEnabled(teamFilters && lastLeague != null && lastLeague.equals("NBA"));
      } else {


        // Other sports have a size filter only in NCAAF, where the list is rebuilt from the
        // league's distinct sizes and the current choice is kept if present.
        if ("NCAAF".equals(lastLeague)) {
          confSizeChoice.setEnabled(teamFilters);
          String current = confSizeChoice.getSelectedItem().toString();
          List<String> sizes = StatsManager.queryList("select distinct Team.confSize from Team inner join League on Team.leagueid=League.id where League.Nick=?", lastLeague);
          sizes.add(0, " - - ");
          confSizeChoice.setModel(new DefaultComboBoxModel(sizes.toArray()));
          confSizeChoice.setSelectedItem(current);
        } else {
          confSizeChoice.setSelectedIndex(0);
          confSizeChoice.setEnabled(false);
        }
      }
    } finally {
      updateGuard = false;
    }
  }

  /**
   * Reuses the stored parent, so it needs an earlier call that set one.
   */
  private void updateControls() {
    updateControls(parent);
  }

  public String getConference() {
    return conferenceChoice.getSelectedItem().toString();
  }

  public String getSite() {
    return siteChoice.getSelectedItem().toString();
  }

  /**
   * The selected index equals the number of recent games; 0 means no limit.
   */
  public int getLast() {
    return lastChoice.getSelectedIndex();
  }

  public String getResult() {
    return resultChoice.getSelectedItem().toString();
  }

  /**
   * This panel has no month or weekday control, so both getters return null.
   */
  public Month getMonth() {
    return null;
  }

  public String getWeekday() {
    return null;
  }

  /**
   * Always reports the placeholder; opponents come from getOpponents.
   */
  @Deprecated
  public String getOpponent() {
    return " - - ";
  }

  public String getConfSize() {
    return confSizeChoice.getSelectedItem().toString();
  }

  public String getDivision() {
    return divisionChoice.getSelectedItem().toString();
  }

  /**
   * A hidden include choice means CURRENT, whatever index it holds.
   */
  public StatsClient.PlayerInclude getPlayerInclude() {
    if (includeChoice.isVisible()) {
      return (StatsClient.PlayerInclude) includeChoice.getSelectedItem();
    }
    return StatsClient.PlayerInclude.CURRENT;
  }


  /**
   * Ids of the checked games; an empty list means all games.
   */
  public List<String> getCompetitions() {
    List<String> ids = new ArrayList<String>();
    List<Competition> competitions = competitionList.getSelection();
    for (Competition c : competitions) {
      ids.add(c.getId());
    }
    return ids;
  }

  /**
   * Chosen games always act as an include-only list.
   */
  public boolean isCompetitionsInclude() {
    return true;
  }

  public boolean isCompetitionsIncludeOnly() {
    return true;
  }

  public List<String> getOpponents() {
    return opponentList.getSelection();
  }

  /**
   * True for Disabled (0) and Include (1), false only for Exclude (2).
   */
  public boolean isOpponentsInclude() {
    return opponentListChoice.getSelectedIndex() < 2;
  }

  /**
   * Empty or non-numeric text gives null, meaning no lower bound.
   */
  public Integer getPointSpreadMin() {
    try {
      return Integer.parseInt(decidedByMin.getText());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Empty or non-numeric text gives null, meaning no upper bound.
   */
  public Integer getPointSpreadMax() {
    try {
      return Integer.parseInt(decidedByMax.getText());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Returns null when the editor text is empty, even if the picker still holds a date.
   */
  public java.util.Date getDateMin() {
    if (dateMin.getEditor().getText() == null || dateMin.getEditor().getText().equals("")) return null;
    return dateMin.getDate();
  }

  public java.util.Date getDateMax() {
    if (dateMax.getEditor().getText() == null || dateMax.getEditor().getText().equals("")) return null;
    return dateMax.getDate();
  }

  /**
   * Equal to any Splits with the same filter values, compared through the getters on both sides
   * rather than by widget identity.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof StatsClient.Splits)) return false;

    StatsClient.Splits that = (StatsClient.Splits) o;

    if (getConference() != null ? !getConference().equals(that.getConference()) : that.getConference() != null)
      return false;
    if (getConfSize() != null ? !getConfSize().equals(that.getConfSize()) : that.getConfSize() != null) return false;
    if (getDateMin() != null ? !getDateMin().equals(that.getDateMin()) : that.getDateMin() != null) return false;
    if (getDateMax() != null ? !getDateMax().equals(that.getDateMax()) : that.getDateMax() != null) return false;
    if (getDivision() != null ? !getDivision().equals(that.getDivision()) : that.getDivision() != null) return false;
    if (getLast() != that.getLast()) return false;
    if (getPlayerInclude() != null ? !getPlayerInclude().equals(that.getPlayerInclude()) : that.getPlayerInclude() != null)
      return false;
    if (getPointSpreadMin() != null ? !getPointSpreadMin().equals(that.getPointSpreadMin()) : that.getPointSpreadMin() != null)
      return false;
    if (getPointSpreadMax() != null ? !getPointSpreadMax().equals(that.getPointSpreadMax()) : that.getPointSpreadMax() != null)
      return false;
    if (getResult() != null ? !getResult().equals(that.getResult()) : that.getResult() != null) return false;
    if (getSite() != null ? !getSite().equals(that.getSite()) : that.getSite() != null) return false;
    if (getMonth() != null ? !getMonth().equals(that.getMonth()) : that.getMonth() != null) return false;
    if (isCompetitionsInclude() != that.isCompetitionsInclude()) return false;
    if (isCompetitionsIncludeOnly() != that.isCompetitionsIncludeOnly()) return false;
    if (isOpponentsInclude() != that.isOpponentsInclude()) return false;
    // When this side has no games list, the other side also counts as equal if its list is empty.
    if (getCompetitions() != null ? !getCompetitions().equals(that.getCompetitions())
             : !(that.getCompetitions() == null || that.getCompetitions().size() == 0)) return false;
    if (getOpponents() != null ? !getOpponents().equals(that.getOpponents())
             : !(that.getOpponents() == null || that.getOpponents().size() == 0)) return false;

    return true;
  }

  /**
   * Built from the same getters as equals, so the hash changes whenever a filter changes. A panel
   * used as a hash key may land in a different bucket after an edit.
   */
  public int hashCode() {
    int hash = 0;
    if (getConference() != null) hash = hash * 31 + getConference().hashCode();
    if (getConfSize() != null) hash = hash * 31 + getConfSize().hashCode();
    if (getDateMin() != null) hash = hash * 31 + getDateMin().hashCode();
    if (getDateMax() != null) hash = hash * 31 + getDateMax().hashCode();
    if (getDivision() != null) hash = hash * 31 + getDivision().hashCode();
    if (getMonth() != null) hash = hash * 31 + getMonth().hashCode();
    if (getPlayerInclude() != null) hash = hash * 31 + getPlayerInclude().hashCode();
    if (getPointSpreadMin() != null) hash = hash * 31 + getPointSpreadMin().hashCode();
    if (getPointSpreadMax() != null) hash = hash * 31 + getPointSpreadMax().hashCode();
    if (getResult() != null) hash = hash * 31 + getResult().hashCode();
    if (getSite() != null) hash = hash * 31 + getSite().hashCode();
    if (getCompetitions() != null) hash = hash * 31 + getCompetitions().hashCode();
    if (getOpponents() != null) hash = hash * 31 + getOpponents().hashCode();
    hash = hash * 31 + getLast();
    // The three flags are folded in with factor 11 after the 31-based part.
    hash = hash * 11 + (isCompetitionsInclude() ? 1 : 0);
    hash = hash * 11 + (isCompetitionsIncludeOnly() ? 1 : 0);
    hash = hash * 11 + (isOpponentsInclude() ? 1 : 0);
    return hash;
  }
}
