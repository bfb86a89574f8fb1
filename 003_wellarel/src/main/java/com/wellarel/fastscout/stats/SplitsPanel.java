/*
 * Swing panel of game filters ("splits") for stats queries: result, site, last N games, player
 * inclusion, conference size, conference, division, margin of decision, date range, plus opponent
 * and game pickers in dialogs. It also serves as the StatsClient.Splits value, so callers read the
 * chosen filters straight from the widgets through the getters. Any user change goes through
 * fireItemListener to the registered ItemListeners. updateControls(parent) must run before most
 * actions, since it stores the owning StatsClient, clears filters that no longer fit the league,
 * team, mode or stat type, and enables or disables widgets. State can be saved to and restored
 * from Preferences keys, a DataTree node, or another Splits.
 */
package com.wellarel.fastscout.stats;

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
import com.wellarel.fastscout.Data;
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
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;

public class SplitsPanel extends JTitledPanel implements StatsClient.Splits, ItemSelectable {
   
   /**
    * Placeholder plus two fixed values, used as the conference list for basketball outside the
    * NBA; index 0 means no filter.
    */
   private static final String[] SIMPLE_CONFERENCE_CHOICES = { " - - ", "Conference", "Non-Conference" };
   /**
    * Opponent-button labels shown by updateControls when no opponent or game is checked.
    */
   private static final String ALL_OPPONENTS = "All Opponents";
   private static final String ALL_GAMES = "All Games";
   /**
    * Pixel gaps: LINE_SPACING between grid rows and columns, INSET_SPACING for panel insets and
    * flow gaps; the picker dialogs use twice INSET_SPACING as their inset.
    */
   static final int LINE_SPACING = 3;
   static final int INSET_SPACING = 5;
   
   /**
    * Keyed by league nickname; each entry holds two months, for example "NFL" maps to September
    * then February. The map is public, static and mutable.
    */
   public static Map<String, SplitsPanel.Month[]> seasonStart = new HashMap<String, SplitsPanel.Month[]>();
   
   static {
      seasonStart.put("NBA", new Month[] { Month.OCTOBER, Month.SEPTEMBER });
      seasonStart.put("NBADEV", new Month[] { Month.OCTOBER, Month.SEPTEMBER });
      seasonStart.put("NCAAB", new Month[] { Month.OCTOBER, Month.SEPTEMBER });
      seasonStart.put("WNCAAB", new Month[] { Month.OCTOBER, Month.SEPTEMBER });
      seasonStart.put("NFL", new Month[] { Month.SEPTEMBER, Month.FEBRUARY });
      seasonStart.put("NCAAF", new Month[] { Month.SEPTEMBER, Month.JANUARY });
      seasonStart.put("CFL", new Month[] { Month.JUNE, Month.DECEMBER });
   }

   /**
    * Calendar month whose ordinal is one less than its month number.
    */
   public enum Month {
      JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;
      /**
       * Capitalises only the first letter, so OCTOBER prints as "October".
       */
      public String toString() {
         String id = this.name();
         return id.substring(0, 1) + id.substring(1).toLowerCase();
      }
      /**
       * One-based month number, e.g. JANUARY gives 1 and DECEMBER gives 12.
       */
      public int toNumber() {
         return ordinal() + 1;
      }
      /**
       * Inverse of toNumber for m from 1 to 12; 0 or 13 indexes outside values() and throws
       * ArrayIndexOutOfBoundsException.
       */
      public static Month getMonth(int m) {
         return values()[m - 1];
      }
   }

   /**
    * Index 0, " - - ", means no filter for this and the other fixed-choice combos; getResult and
    * getSite return the shown text.
    */
   JComboBox     resultChoice      = new JComboBox(new String[] { " - - ", "Win", "Loss" });
   JComboBox     siteChoice        = new JComboBox(new String[] { " - - ", "Home", "Away", "Neutral" });
   /**
    * Built in the constructor with 501 entries, so the selected index equals the number of games.
    */
   JComboBox     lastChoice        = null;
   /**
    * Lists every StatsClient.PlayerInclude value; getPlayerInclude only reports the choice while
    * the combo is visible.
    */
   JComboBox     includeChoice     = new JComboBox(StatsClient.PlayerInclude.values());
   /**
    * Starts with just the placeholder; updateControls refills it from the database only for NCAAF,
    * and restoreState may append a saved value.
    */
   JComboBox     confSizeChoice    = new JComboBox(new String[] { " - - " });
   /**
    * Basketball starts with the fixed conference choices; other sports start empty and are filled
    * from the database by the popup listener each time the list opens.
    */
   JComboBox     conferenceChoice  = new JComboBox(Data.getSport() == Sport.BASKETBALL ? SIMPLE_CONFERENCE_CHOICES : new String[] {" - - "});
   JComboBox     divisionChoice    = new JComboBox(new String[] { " - - " });
   /**
    * Margin of decision bounds; empty or unparsable text reads as null through getPointSpreadMin
    * and getPointSpreadMax.
    */
   JTextField    decidedByMin      = new JTextField(new IntegerDocument(), "", 4);
   JTextField    decidedByMax      = new JTextField(new IntegerDocument(), "", 4);
   /**
    * Date bounds; getDateMin and getDateMax treat an empty editor text as no bound.
    */
   JXDatePicker  dateMin           = new JXDatePicker();
   JXDatePicker  dateMax           = new JXDatePicker();

   /**
    * Opponent names shown with check boxes in the opponent dialog; the checked names form the
    * opponent filter.
    */
   JCheckList<String>
                 opponentList      = new JCheckList<String>();
   JScrollPane   opponentScroll    = new JScrollPane(opponentList);
   /**
    * Index 0 Disabled, 1 Include, 2 Exclude; only indexes above 0 enable the list, and
    * isOpponentsInclude counts 0 and 1 as include.
    */
   LinkChoice    opponentListChoice
                                   = new LinkChoice("", new String[] { "Disabled", "Include", "Exclude" });
   /**
    * Opens the opponent dialog; updateControls rewrites its text to summarise the checked
    * opponents.
    */
   LinkButton    opponentEdit      = new LinkButton("All Opponents");
   LinkButton    opponentAll       = new LinkButton("Select All");
   LinkButton    opponentNone      = new LinkButton("Select None");
   /**
    * Content of the opponent dialog: list in the centre, mode choice on top and select-all /
    * select-none links at the bottom.
    */
   JInsetPanel   opponentPanel     = new BorderPanel(INSET_SPACING,
                                       opponentScroll, opponentListChoice, null,
                                       new MatrixPanel(1, 2, new FlowPanel(opponentAll), new FlowPanel(2, opponentNone))
                                     ).setInsets(2 * INSET_SPACING);

   /**
    * Games to limit the stats to; items are Competition objects shown by their HTML description.
    */
   JCheckList<Competition>
                 competitionList   = new JCheckList<Competition>();
   JScrollPane   competitionScroll = new JScrollPane(competitionList);
   /**
    * Opens the game dialog; its text shows the number of checked games, or "All Games" when none.
    */
   LinkButton    competitionEdit   = new LinkButton("All Games");
   LinkButton    competitionAll    = new LinkButton("Select All");
   LinkButton    competitionNone   = new LinkButton("Select None");
   /**
    * Content of the game dialog, laid out like the opponent dialog but with no mode choice.
    */
   JInsetPanel   competitionPanel  = new BorderPanel(INSET_SPACING,
                                        competitionScroll, null, null,
                                        new MatrixPanel(1, 2, new FlowPanel(competitionAll), new FlowPanel(2, competitionNone))
                                     ).setInsets(2 * INSET_SPACING);

   /**
    * Resets every filter, recomputes the enabled state and notifies listeners; it relies on parent
    * having been set by an earlier updateControls or restoreState.
    */
   LinkButton    clearSplits       = new LinkButton(new AbstractAction("Clear") {
      public void actionPerformed(ActionEvent e) {
         resetState();
         updateControls(parent);
         fireItemListener();
      }
   });

   JLabel        resultLabel       = new JLabel("Result:");
   JLabel        siteLabel         = new JLabel("Site:");
   JLabel        lastLabel         = new JLabel("Last:");
   JLabel        includeLabel      = new JLabel("Include:");
   JLabel        confSizeLabel     = new JLabel("Size:");
   JLabel        conferenceLabel   = new JLabel("Conference:");
   JLabel        divisionLabel     = new JLabel("Division:");
   JLabel        decisionLabel     = new JLabel("Decided by:");
   JLabel        decisionMinLabel  = new JLabel("At Least:");
   JLabel        decisionMaxLabel  = new JLabel("At Most:");
   JLabel        dateLabel         = new JLabel("Dates:");
   JLabel        dateMinLabel      = new JLabel("After:");
   JLabel        dateMaxLabel      = new JLabel("Before:");
   JLabel        opponentLabel     = new JLabel("Opponent:");
   JLabel        competitionLabel  = new JLabel("Games:");

   /**
    * Owning StatsClient, stored by updateControls(parent) and read by the dialog handlers and by
    * Competition descriptions.
    */
   StatsClient       parent            = null;
   /**
    * League and team seen on the last updateControls run; a mismatch with the parent's current
    * values clears selections that no longer apply.
    */
   String            lastLeague        = null,
                     lastTeam          = null;

   /**
    * vertical chooses a left-aligned flow of two stacked grids; otherwise each label and control
    * pair sits in one flowing row. Listeners are then attached so that user edits fire the panel's
    * item event.
    */
   public SplitsPanel(boolean vertical) {
      super("Splits", vertical ?
                      new FlowLayout(FlowLayout.LEFT, INSET_SPACING, 0) :
                      new LeftSideLayout(0, 4, false));
      setBackground(Color.white);
      
      // Entry 0 is the placeholder and entry i reads "i games", so index 5 means "5 games" and
      // getLast returns 5.
      String[] lastGames = new String[501];
      lastGames[0] = " - - ";
      for (int i = 1; i < lastGames.length; i++) {
         lastGames[i] = i + " games";
      }
      lastChoice = new JComboBox(lastGames);
      
      // The labels use the panel font in plain style rather than the inherited style.
      resultLabel       .setFont(getFont().deriveFont(Font.PLAIN));
      siteLabel         .setFont(getFont().deriveFont(Font.PLAIN));
      lastLabel         .setFont(getFont().deriveFont(Font.PLAIN));
      includeLabel      .setFont(getFont().deriveFont(Font.PLAIN));
      confSizeLabel     .setFont(getFont().deriveFont(Font.PLAIN));
      conferenceLabel   .setFont(getFont().deriveFont(Font.PLAIN));
      divisionLabel     .setFont(getFont().deriveFont(Font.PLAIN));
      decisionMinLabel  .setFont(getFont().deriveFont(Font.PLAIN));
      decisionMaxLabel  .setFont(getFont().deriveFont(Font.PLAIN));
      dateMinLabel      .setFont(getFont().deriveFont(Font.PLAIN));
      dateMaxLabel      .setFont(getFont().deriveFont(Font.PLAIN));
      opponentLabel     .setFont(getFont().deriveFont(Font.PLAIN));
      competitionLabel  .setFont(getFont().deriveFont(Font.PLAIN));
      
      // The opponent and game pickers are added only when the license reaches at least the BASIC
      // product level.
      boolean elite = License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC);
      // Vertical mode: seven label and combo rows, then six rows of decided-by and date fields,
      // plus the two picker rows when licensed.
      if (vertical) {
         JInsetPanel p;
         p = new MatrixPanel(7, 2, LINE_SPACING, LINE_SPACING,
            divisionLabel,       divisionChoice,
            conferenceLabel,     conferenceChoice,
            confSizeLabel,       confSizeChoice,
            resultLabel,         resultChoice,
            siteLabel,           siteChoice,
            lastLabel,           lastChoice,
            includeLabel,        includeChoice
         );
         p.setInsets(INSET_SPACING);
         add(p);
         
         p = new MatrixPanel(6, 2, LINE_SPACING, LINE_SPACING, 
            new FlowPanel(2, decisionLabel, 10, decisionMinLabel), decidedByMin,
            new FlowPanel(2, decisionMaxLabel), decidedByMax,
            new FlowPanel(2, dateLabel, 10, dateMinLabel), dateMin,
            new FlowPanel(2, dateMaxLabel), dateMax
         );
         // The two picker rows are added to the existing grid object after its creation.
         if (elite) {
            p.add(
               new FlowPanel(2, opponentLabel), new FlowPanel(opponentEdit),
               new FlowPanel(2, competitionLabel), new FlowPanel(competitionEdit)
            );
         }
         p.setInsets(INSET_SPACING);
         add(p);
         
      } else {
         // Horizontal mode: each label and control pair is a one-by-two grid, separated by
         // 15-pixel gaps.
         add(new FlowPanel(0, 0, 4, true, 
            new MatrixPanel(1, 2, 4, 0, divisionLabel,      divisionChoice), 15,
            new MatrixPanel(1, 2, 4, 0, conferenceLabel,    conferenceChoice), 15,
            new MatrixPanel(1, 2, 4, 0, confSizeLabel,      confSizeChoice), 15,
            new MatrixPanel(1, 2, 4, 0, resultLabel,        resultChoice), 15,
            new MatrixPanel(1, 2, 4, 0, siteLabel,          siteChoice), 15,
            new MatrixPanel(1, 2, 4, 0, lastLabel,          lastChoice), 15,
            new MatrixPanel(1, 2, 4, 0, includeLabel,       includeChoice)
         ));

         FlowPanel p = new FlowPanel(0, 0, 4, true,
            new MatrixPanel(1, 5, 4, 4, decisionLabel,    decisionMinLabel, decidedByMin, decisionMaxLabel, decidedByMax), 15,
            new MatrixPanel(1, 5, 4, 4, dateLabel,        dateMinLabel,     dateMin,      dateMaxLabel,     dateMax),     15
         );
         
         if (elite) {
            p.add(
               new MatrixPanel(1, 2, 4, 4, opponentLabel,          opponentEdit), 15,
               new MatrixPanel(1, 2, 4, 4, competitionLabel,        competitionEdit)
            );
         }
         add(p);
      }
      add(clearSplits);
      
      // Basketball hides the conference size filter entirely; the widget still exists and is reset
      // by other code.
      if (Data.getSport() == Sport.BASKETBALL) {
         confSizeLabel.setVisible(false);
         confSizeChoice.setVisible(false);
      }
      
      // The conference list is rebuilt lazily, right before the popup opens, whenever the league
      // or conference size differs from the values cached in this listener.
      conferenceChoice.addPopupMenuListener(new PopupMenuListener() {
         // Per-listener caches that shadow the panel's own lastLeague; SplitsPanel.this.lastLeague
         // names the panel field.
         String lastLeague = null;
         String lastConfSize = null;

         public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // The refresh runs when the panel has no league yet, when the league changed since the
            // last rebuild, or when the chosen size changed.
            if ((SplitsPanel.this.lastLeague == null || !SplitsPanel.this.lastLeague.equals(lastLeague)) || !SplitsPanel.this.getConfSize().equals(lastConfSize)) {
               // The current selection is read before the model is replaced so it can be selected
               // again afterwards.
               String current = conferenceChoice.getSelectedItem().toString();

               lastLeague = SplitsPanel.this.lastLeague;
               // The panel's lastLeague may still be null here, as the enclosing condition also
               // reaches this point when no league is set.
               if (Data.getSport() == Sport.BASKETBALL && !"NBA".equals(lastLeague)) {
                  // Basketball outside the NBA gets the fixed conference choices instead of a
                  // database list.
                  conferenceChoice.setModel(new DefaultComboBoxModel(SIMPLE_CONFERENCE_CHOICES));
               } else {
                  // For NCAAF with no size chosen, the default team's own conference size filters
                  // the list; if it equals the cached size the popup keeps the existing list and
                  // returns.
                  if ("NCAAF".equals(lastLeague) && " - - ".equals(getConfSize())) {
                     String confSize = getDefaultConfSize();
                     if (confSize.equals(lastConfSize)) {
                        return;
                     }
                     lastConfSize = confSize;
                  } else {
                     lastConfSize = getConfSize();
                  }
   
                  // Conference names for the league are read from Team joined to League, skipping
                  // null conferences; the league nick is bound as a parameter.
                  StringBuilder qry = new StringBuilder("select distinct Conference from Team inner join League on Team.leagueid=League.id where League.Nick=? and not Conference is null");
                  if (!" - - ".equals(lastConfSize)) {
                     // The size is inlined as a quoted literal after passing through Query.escape.
                     qry.append(" and Team.confSize='").append(Query.escape(lastConfSize)).append("' ");
                  }
                  List<String> conferences = StatsManager.queryList(qry.toString(), lastLeague);
                  // The placeholder is put first so index 0 still means no conference filter.
                  conferences.add(0, " - - ");
   
                  conferenceChoice.setModel(new DefaultComboBoxModel(conferences.toArray()));
               }
               // Reselects the previous conference; if it is missing from the new list, the new
               // model's first entry, the placeholder, stays selected.
               conferenceChoice.setSelectedItem(current);
               conferenceChoice.revalidate();
            }
         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         }

         public void popupMenuCanceled(PopupMenuEvent e) {
         }
      });

      // The division list is rebuilt like the conference list, but it also depends on the chosen
      // conference and it reopens the popup afterwards.
      divisionChoice.addPopupMenuListener(new PopupMenuListener() {
         // Set while the deferred hide and show runs, so the show it triggers does not start
         // another rebuild.
         boolean doingPopup = false;
         String lastLeague = null;
         String lastConfSize = null;
         String lastConference = null;

         public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // The rebuild runs when the panel has no league, or the league, size or conference
            // changed since the last rebuild.
            if (!doingPopup && (SplitsPanel.this.lastLeague == null || !SplitsPanel.this.lastLeague.equals(lastLeague)
                  || !SplitsPanel.this.getConfSize().equals(lastConfSize) || !getConference().equals(lastConference))) {
               String current = divisionChoice.getSelectedItem().toString();

               lastLeague = SplitsPanel.this.lastLeague;
               // As with conferences, NCAAF with no size chosen narrows by the default team's
               // conference size.
               if ("NCAAF".equals(lastLeague) && " - - ".equals(getConfSize())) {
                  lastConfSize = getDefaultConfSize();
               } else {
                  lastConfSize = getConfSize();
               }
               lastConference = getConference();

               // Selects distinct non-null divisions for the league, narrowed by conference and by
               // size only when each is set.
               StringBuilder qry = new StringBuilder("select distinct Division from Team inner join League on Team.leagueid=League.id where not Division is NULL and League.Nick=?");
               if (!" - - ".equals(lastConference)) {
                  qry.append(" and Team.Conference='").append(Query.escape(lastConference)).append("' ");
               }
               if (!" - - ".equals(lastConfSize)) {
                  qry.append(" and Team.confSize='").append(Query.escape(String.valueOf(lastConfSize))).append("' ");
               }
               List<String> divisions = StatsManager.queryList(qry.toString(), lastLeague);
               divisions.add(0, " - - ");

               divisionChoice.setModel(new DefaultComboBoxModel(divisions.toArray()));
               // Restores the prior division when it is still present in the rebuilt list.
               divisionChoice.setSelectedItem(current);

               //  Reopen the popup so that it is sized for the new model.
               SwingUtilities.invokeLater(new Runnable() {
                  // Runs later on the event thread, after the current popup has opened with the
                  // old size.
                  public void run() {
                     doingPopup = true;
                     divisionChoice.hidePopup();
                     divisionChoice.showPopup();
                     doingPopup = false;
                  }
               });
            }
         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         }

         public void popupMenuCanceled(PopupMenuEvent e) {
         }
      });

      // The opponent list gets a fixed 200 by 200 viewport inside its dialog.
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
      // Any mode other than Disabled enables the check list and its select links.
      opponentListChoice.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            boolean enabled = opponentListChoice.getSelectedIndex() > 0;
            opponentList.setEnabled(enabled);
            opponentAll.setEnabled(enabled);
            opponentNone.setEnabled(enabled);
         }
      });
      
      // The game list gets a larger 400 by 400 viewport, as its entries are long HTML
      // descriptions.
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
      
      // JComboBox sends a DESELECTED then a SELECTED event for one change; skipping DESELECTED
      // makes each change fire the panel event once.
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
      
      // Text fields notify on focus loss only if their text changed since focus was gained; a
      // single instance serves both fields because only one holds focus at a time.
      FocusListener textChangeMonitor = new FocusListener() {
         String value;
         public void focusGained(FocusEvent e) {
            value = ((JTextComponent)e.getComponent()).getText();
         }
         public void focusLost(FocusEvent e) {
            if (!((JTextComponent)e.getComponent()).getText().equals(value))
               fireItemListener();
         }
      };
      // Date editors notify on focus loss only when the committed date differs from the date held
      // when focus arrived.
      FocusListener dateChangeMonitor = new FocusListener() {
         Date value;
         public void focusGained(FocusEvent e) {
            // Focus events come from the picker's inner text editor, so the enclosing JXDatePicker
            // is looked up from it.
            JXDatePicker picker = GraphicsUtil.getComponentAncestor(JXDatePicker.class, e.getComponent());
            if (picker != null) {
               value = picker.getDate();
            }
         }
         public void focusLost(FocusEvent e) {
            JXDatePicker picker = GraphicsUtil.getComponentAncestor(JXDatePicker.class, e.getComponent());
            if (picker == null)
               return;
            try {
               // Commits typed text into the picker's date; unparsable text throws ParseException.
               picker.commitEdit();
            } catch (ParseException ex) {
               // On bad input, focus goes back to the editor and no event fires, so the old date
               // stays in effect.
               e.getComponent().requestFocusInWindow();
               return;
            }
            Date date = picker.getDate();
            // Compares with null in mind: null to a date, a date to null, or two unequal dates all
            // count as a change.
            if (date == null ? value != null : !date.equals(value))
               fireItemListener();
         }
      };
      // Pressing Enter in a field or picking a date fires the panel event at once, without waiting
      // for focus loss.
      ActionListener actionMonitor = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            SplitsPanel.this.fireItemListener();
         }
      };
      decidedByMin.addActionListener(actionMonitor);
      decidedByMax.addActionListener(actionMonitor);
      dateMin.addActionListener(actionMonitor);
      dateMax.addActionListener(actionMonitor);
      decidedByMin.addFocusListener(textChangeMonitor);
      decidedByMax.addFocusListener(textChangeMonitor);
      // The focus monitor is attached to each JXDatePicker child that is a text component, i.e.
      // its editor.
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
    * Shows the opponent dialog, refilling the list with the opponents available for the parent's
    * team, league and, if set, season, and keeping earlier picks checked.
    */
   private final ActionListener
   opponentEditHandler = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         List<String> selectedOpponents = null;
         // The previous selection only counts when the mode is Include or Exclude; with Disabled
         // it is ignored.
         if (opponentListChoice.getSelectedIndex() > 0) {
            selectedOpponents = opponentList.getSelection();
         }
         int opponentChoice = opponentListChoice.getSelectedIndex();

         List<String> availableOpponents;
         // Templates have no concrete team, so the only opponent offered is the "MY TEAM"
         // placeholder.
         if (parent.isTemplate()) {
            availableOpponents = new ArrayList<String>();
            availableOpponents.add("MY TEAM");
         } else {
            // A season of " - - " means all seasons; otherwise the Season join and its name
            // parameter are added, so the argument count differs between the two queries.
            boolean hasSeason = !parent.getSeason().equals(" - - ");
            String sql =
                  "SELECT Opponent.Name from Team\n"
                  + "inner join League on Team.leagueid=League.id\n"
                  + "inner join Competition on Competition.hometeamid=Team.id or Competition.awayteamid=Team.id\n"
                  + "inner join Team as Opponent on Opponent.id=CASEWHEN(Competition.hometeamid=Team.id, Competition.awayteamid, Competition.hometeamid)\n"
                  + (hasSeason ? "inner join Season on Competition.seasonid=Season.id\n" : "")
                  + "WHERE Team.Name=? and League.Nick=?"
                  + (hasSeason ? " and Season.Name=?" : "") + "\n"
                  + "GROUP BY Opponent.Name ORDER BY Opponent.Name";
            if (hasSeason) {
               availableOpponents = StatsManager.queryList(sql, parent.getTeam(), parent.getLeagueResolved(), parent.getSeason());
            } else {
               availableOpponents = StatsManager.queryList(sql, parent.getTeam(), parent.getLeagueResolved());
            }
         }
         // Earlier picks are added first, checked, so they lead the list; "MY TEAM" becomes the
         // real team name in a document.
         opponentList.removeAll();
         if (selectedOpponents != null) {
            for (String s : selectedOpponents) {
               if ((s.equals("MY TEAM")) && !parent.isTemplate()) {
                  s = Data.getTeam();
               }
               if (availableOpponents.contains(s)) {
                  opponentList.add(s, true);
               }
            }
         }
         // Remaining opponents follow unchecked; contains skips names already added as picks.
         for (String s : availableOpponents) {
            if (!opponentList.contains(s)) {
               opponentList.add(s, false);
            }
         }
         // Modal dialog; the code after it runs only once the user closes it.
         int response = JOptionPane.showConfirmDialog(SplitsPanel.this, opponentPanel, "Opponents", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
         if (response == JOptionPane.OK_OPTION) {
            // Confirming with Disabled or with nothing checked clears the picks and sets the mode
            // to Disabled, so the button returns to "All Opponents".
            if (opponentListChoice.getSelectedIndex() == 0 || opponentList.getSelection().size() == 0) {
               opponentList.clearSelection();
               opponentListChoice.setSelectedIndex(0);
            }
            fireItemListener();
            updateControls();
         } else {
            // Cancel puts back only the previously selected names and the previous mode; opponents
            // added for this dialog are dropped.
            opponentList.removeAll();
            if (selectedOpponents != null) {
               opponentList.add(new Vector(selectedOpponents));
            }
            opponentListChoice.setSelectedIndex(opponentChoice);
         }
      }
   },
   competitionEditHandler = new ActionListener() {
      // Shows the game dialog after refreshing the list; the previous selection is kept so Cancel
      // can put it back.
      public void actionPerformed(ActionEvent e) {
         List<Competition> oldSelection = updateCompetitionList(parent);

         int response = JOptionPane.showConfirmDialog(SplitsPanel.this, competitionPanel, "Games", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
         if (response == JOptionPane.OK_OPTION) {
            // Checking every game is the same as no filter, so the selection is cleared and the
            // button reads "All Games".
            if (competitionList.getSelection().size() == competitionList.getArray().size()) {
               competitionList.clearSelection();
            }
            fireItemListener();
            updateControls();
         } else {
            // Cancel leaves just the previously selected games in the list.
            competitionList.removeAll();
            competitionList.add(new Vector<Competition>(oldSelection));
         }
      }
   };

   /**
    * clearSplits is hidden while the layout manager runs, so it takes no slot, and is then placed
    * by hand at x=50, y=2 at its preferred size.
    */
   public void doLayout() {
      clearSplits.setVisible(false);
      super.doLayout();
      clearSplits.setVisible(true);
      Dimension clearSize = clearSplits.getPreferredSize();
      clearSplits.setBounds(50, 2, clearSize.width, clearSize.height);
   }

   /**
    * The preferred size is measured with clearSplits hidden, matching doLayout, so the button adds
    * no space.
    */
   public Dimension getPreferredSize() {
      clearSplits.setVisible(false);
      Dimension size = super.getPreferredSize();
      clearSplits.setVisible(true);
      return size;
   }

   /**
    * Every descendant is enabled or disabled; when enabling, updateControls then disables filters
    * that do not apply, which needs parent to be set.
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
    * Recursive, so widgets nested inside the layout panels and the date pickers follow too.
    */
   private static void setEnabled(Component c, boolean enabled) {
      c.setEnabled(enabled); 
      if (c instanceof Container) {
         for (Component c2 : (((Container)c).getComponents())) {
            setEnabled(c2, enabled); 
         }
      }
   }

   /**
    * Fills the game list with the team's competitions in the resolved league, newest first,
    * narrowed by season, player and phase, keeping earlier picks checked; it returns the selection
    * held before the refill.
    */
   private List<Competition> updateCompetitionList(StatsClient parent) {
      List<Competition> oldSelection = competitionList.getSelection();
      // A season of " - - " means all seasons, so the season condition is left out.
      boolean hasSeason = !parent.getSeason().equals(" - - ");

      String player = parent.getPlayer();

      StringBuilder sql = new StringBuilder("select ");
      sql.append(" Competition.id from Competition\n");
      sql.append(" inner join Season on Competition.seasonid = Season.id\n");
      sql.append(" inner join Team on (Competition.hometeamid = Team.id OR Competition.awayteamid = Team.id)\n");
      sql.append(" inner join League on Team.leagueid = League.id\n");
      // With a player set, PlayerSeason and Player are joined so only games of seasons the player
      // spent with this team qualify.
      if (player != null) {
         sql.append(" inner join PlayerSeason on PlayerSeason.teamid=Team.id and PlayerSeason.seasonid=Season.id \n");
         sql.append(" inner join Player on Player.id = PlayerSeason.playerid\n");
      }
      sql.append("WHERE League.nick=? and Team.Name=?");
      // Season and player names are inlined as quoted literals after Query.escape; league and team
      // are bound parameters.
      if (hasSeason) {
         sql.append(" and Season.Name='").append(Query.escape(parent.getSeason())).append("'\n");
      }
      if (player != null) {
         sql.append(" and Player.Name='").append(Query.escape(player)).append("'\n");
      }
      // Phase maps to a prefix test on Competition.Type: "Pre%" for pre-season, "Reg%" for regular
      // season, and neither for post season.
      if ("Pre-Season".equals(parent.getPhase()))
         sql.append(" and (Competition.Type like 'Pre%') \n");
      if ("Regular Season".equals(parent.getPhase()))
         sql.append(" and (Competition.Type like 'Reg%') \n");
      if ("Post Season".equals(parent.getPhase()))
         sql.append(" and NOT (Competition.Type like 'Reg%' or Competition.Type like 'Pre%') \n");

      sql.append("order by Competition.Start DESC");

      // The query returns competition ids as strings, matched by id against the Competition
      // objects.
      List<String> availableCompetitions = StatsManager.queryList(sql.toString(), parent.getLeagueResolved(), parent.getTeam());

      competitionList.removeAll();
      // Earlier picks still available are re-added checked; picks no longer in the result are
      // dropped.
      if (oldSelection != null) {
         for (Competition c : oldSelection){
            if (availableCompetitions.contains(c.getId())) {
               competitionList.add(c,true);
            }
         }
      }
      // Competition.equals compares ids only, so a fresh object for an id already added is treated
      // as present and skipped.
      for (String s : availableCompetitions){
         Competition c = new Competition(s);
         if (!competitionList.contains(c)) {
            competitionList.add(c, false);
         }
      }
      return oldSelection;
   }

   /**
    * The team of the document open in the topic tree, or the application's team when no document
    * is open.
    */
   private String getDefaultTeam() {
      if (ApplicationFrame.getTopicTree().getDocumentNode() == null || ApplicationFrame.getTopicTree().getDocumentNode().getDocument() == null) {
         return Data.getTeam();
      } else {
         return ApplicationFrame.getTopicTree().getDocumentNode().getDocument().getTeam();
      }
   }
   
   /**
    * Conference size of the default team in the panel's last league, used when NCAAF has no size
    * chosen.
    */
   private String getDefaultConfSize() {
      return StatsManager.queryString("select confSize from Team inner join League on Team.leagueid=League.id where Team.Name=? and League.nick=?", getDefaultTeam(), lastLeague);
   }
   
   /**
    * Conference of the default team in the panel's last league, looked up the same way as the
    * size.
    */
   private String getDefaultConference() {
      return StatsManager.queryString("select Conference from Team inner join League on Team.leagueid=League.id where Team.Name=? and League.nick=?", getDefaultTeam(), lastLeague);
   }

   /**
    * The panel is both the selectable and its own selected object, so listeners read the filters
    * from the source.
    */
   public Object[] getSelectedObjects() {
      return new Object[] { this };
   }

   /**
    * Holds the panel's ItemListeners under the ItemListener class key.
    */
   private EventListenerList listenerList = new EventListenerList();
   public void removeItemListener(ItemListener l) {
      listenerList.remove(ItemListener.class, l);
   }

   /**
    * Notifies each ItemListener; the event's item is null and its state change is
    * ITEM_STATE_CHANGED, so listeners must read the panel's getters.
    */
   private void fireItemListener() {
      Object[] listeners = listenerList.getListenerList();
      // EventListenerList stores class and listener pairs in one array, so the loop steps back by
      // two and calls the most recently added listener first.
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==ItemListener.class) {
            ((ItemListener)listeners[i+1]).itemStateChanged(
               new ItemEvent(this, 0, null, ItemEvent.ITEM_STATE_CHANGED)
            );
         }
      }
   }
   public void addItemListener(ItemListener listener) {
      listenerList.add(ItemListener.class, listener);
   }

   /**
    * Writes the filters under flat keys starting with prefix; fixed combos are stored by index,
    * database-filled combos by text, and lists as a count plus numbered keys.
    */
   public void saveState(String prefix) {
      Preferences.put(prefix + ".lastLeague", lastLeague);
      Preferences.put(prefix + ".lastTeam", lastTeam);
      Preferences.putInt(prefix +  ".result", resultChoice.getSelectedIndex());
      Preferences.putInt(prefix +  ".site", siteChoice.getSelectedIndex());
      Preferences.putInt(prefix +  ".last", lastChoice.getSelectedIndex());
      Preferences.putInt(prefix +  ".include", includeChoice.getSelectedIndex());
      // Text rather than index is stored because these lists are rebuilt from the database and
      // indexes would shift.
      Preferences.put(prefix +  ".confSize", confSizeChoice.getSelectedItem().toString());
      Preferences.put(prefix +  ".conference", conferenceChoice.getSelectedItem().toString());
      Preferences.put(prefix +  ".division", divisionChoice.getSelectedItem().toString());
      Preferences.put(prefix +  ".decidedByMin", decidedByMin.getText());
      Preferences.put(prefix +  ".decidedByMax", decidedByMax.getText());
      // Dates are stored as the editor's formatted text and parsed back with the picker's first
      // format.
      Preferences.put(prefix +  ".dateMin", dateMin.getEditor().getText());
      Preferences.put(prefix +  ".dateMax", dateMax.getEditor().getText());
      Preferences.putInt(prefix +  ".opponentChoice", opponentListChoice.getSelectedIndex());
      ArrayList<String> opponents = opponentList.getSelection();
      // For example, two checked opponents under prefix "p" write p.opponentCount=2, p.opponent0
      // and p.opponent1.
      Preferences.putInt(prefix +  ".opponentCount", opponents.size());
      for (int i = 0; i < opponents.size(); i++) {
         Preferences.put(prefix +  ".opponent" + i, opponents.get(i));
      }
      ArrayList<Competition> competitions = competitionList.getSelection();
      Preferences.putInt(prefix +  ".competitionCount", competitions.size());
      for (int i = 0; i < competitions.size(); i++) {
         Preferences.put(prefix +  ".competition" + i, competitions.get(i).getId());
      }
   }
   
   /**
    * Stores the filters into a DataTree node as display text, not indexes; player inclusion is the
    * enum ordinal and competitions are id strings.
    */
   public void saveState(DataTree node) {
      // Text keys such as "Win" or "5 games" are matched back by setSelectedItem in
      // restoreState(DataTree, StatsClient).
      node.put("result", resultChoice.getSelectedItem().toString());
      node.put("site", siteChoice.getSelectedItem().toString());
      node.put("games", lastChoice.getSelectedItem().toString());
      // The ordinal is the index restoreState uses with PlayerInclude.values().
      node.put("include", ((StatsClient.PlayerInclude) includeChoice.getSelectedItem()).ordinal());
      node.put("confSize", confSizeChoice.getSelectedItem().toString());
      node.put("conference", conferenceChoice.getSelectedItem().toString());
      node.put("division", divisionChoice.getSelectedItem().toString());
      node.put("decidedByMin", decidedByMin.getText());
      node.put("decidedByMax", decidedByMax.getText());
      node.put("dateMin", dateMin.getEditor().getText());
      node.put("dateMax", dateMax.getEditor().getText());
      node.put("opponentChoice", opponentListChoice.getSelectedIndex());
      List<String> opponents = opponentList.getSelection();
      node.put("opponents", opponents.toArray(new String[opponents.size()]));
      List<String> competitions = getCompetitions();
      node.put("competitions", competitions.toArray(new String[competitions.size()]));
   }

   /**
    * Reads what saveState(String) wrote; missing keys fall back to placeholders, empty text or
    * zero, and missing league or team to the parent's current ones.
    */
   public void restoreState(String prefix, StatsClient parent) {
      // League and team are restored first so that updateControls compares the saved ones with the
      // current parent and clears picks if the league or team changed.
      lastLeague = Preferences.get(prefix + ".lastLeague", parent.getLeague());
      lastTeam = Preferences.get(prefix + ".lastTeam", parent.getTeam());
      resultChoice.setSelectedIndex(Preferences.getInt(prefix +  ".result", 0));
      siteChoice.setSelectedIndex(Preferences.getInt(prefix +  ".site", 0));
      lastChoice.setSelectedIndex(Preferences.getInt(prefix +  ".last", 0));
      includeChoice.setSelectedIndex(Preferences.getInt(prefix  + ".include", 0));
      String value;
      // A saved size not in the current list is appended and selected, so it still shows before
      // the list is rebuilt.
      confSizeChoice.setSelectedItem(value = Preferences.get(prefix +  ".confSize", " - - "));
      if (!value.equals(confSizeChoice.getSelectedItem())) {
         confSizeChoice.addItem(value);
         confSizeChoice.setSelectedItem(value);
      }
      value = Preferences.get(prefix +  ".conference", " - - ");
      // For basketball, a one-character stored conference is read as an integer index into the
      // fixed choices, through getInt on the same key.
      if (Data.getSport() == Sport.BASKETBALL && value.length() == 1) {
         conferenceChoice.setSelectedIndex(Preferences.getInt(prefix + ".conference", 0));
      } else {
         conferenceChoice.setSelectedItem(value);
         if (!value.equals(conferenceChoice.getSelectedItem())) {
            conferenceChoice.addItem(value);
            conferenceChoice.setSelectedItem(value);
         }
      }
      divisionChoice.setSelectedItem(value = Preferences.get(prefix +  ".division", " - - "));
      if (!value.equals(divisionChoice.getSelectedItem())) {
         divisionChoice.addItem(value);
         divisionChoice.setSelectedItem(value);
      }
      // Raw texts are put into the fields and editors first; the picker dates are then set by
      // parsing the same texts.
      decidedByMin.setText(Preferences.get(prefix +  ".decidedByMin",""));
      decidedByMax.setText(Preferences.get(prefix +  ".decidedByMax",""));
      dateMin.getEditor().setText(Preferences.get(prefix +  ".dateMin",""));
      dateMax.getEditor().setText(Preferences.get(prefix +  ".dateMax",""));

      // An empty or unparsable saved date makes the first format throw ParseException, and the
      // bound becomes null.
      try {
         dateMin.setDate(dateMin.getFormats()[0].parse(Preferences.get(prefix +  ".dateMin","")));
      } catch (ParseException ex) {
         dateMin.setDate(null);
      }
      try {
         dateMax.setDate(dateMax.getFormats()[0].parse(Preferences.get(prefix +  ".dateMax","")));
      } catch (ParseException ex) {
         dateMax.setDate(null);
      }
      opponentListChoice.setSelectedIndex(Preferences.getInt(prefix +  ".opponentChoice", 0));
      
      // Each saved opponent and competition is re-added checked; keys lost from storage are
      // skipped.
      int n = Preferences.getInt(prefix +  ".opponentCount", 0);
      opponentList.removeAll();
      for (int i = 0; i < n; i++) {
         value = Preferences.get(prefix +  ".opponent" + i, null);
         if (value != null)
            opponentList.add(value, true);
      }

      n = Preferences.getInt(prefix +  ".competitionCount", 0);
      competitionList.removeAll();
      for (int i = 0; i < n; i++) {
         value = Preferences.get(prefix +  ".competition" + i, null);
         if (value != null)
            competitionList.add(new Competition(value), true);
      }
      // Applies league and team checks and enable rules to the restored values, which may clear
      // some of them.
      updateControls(parent);
   }
   /**
    * Restores from a DataTree node written by saveState(DataTree); league and team come from the
    * parent, so updateControls sees no change for them.
    */
   public void restoreState(DataTree node, StatsClient parent) {
      lastLeague = parent.getLeague();
      lastTeam = parent.getTeam();

      resultChoice.setSelectedItem(node.getString("result", " - - "));
      siteChoice.setSelectedItem(node.getString("site", " - - "));
      // "games" holds text such as "12 games", matched against the combo entries; a missing key
      // selects the placeholder.
      lastChoice.setSelectedItem(node.getString("games", " - - "));
      // Converts the stored ordinal back to the enum; an ordinal outside values() throws
      // ArrayIndexOutOfBoundsException.
      includeChoice.setSelectedItem(StatsClient.PlayerInclude.values()[node.getInteger("include", 0)]);
      String value;
      confSizeChoice.setSelectedItem(value = node.getString("confSize", " - - "));
      if (!value.equals(confSizeChoice.getSelectedItem())) {
         confSizeChoice.addItem(value);
         confSizeChoice.setSelectedItem(value);
      }
      conferenceChoice.setSelectedItem(value = node.getString("conference", " - - "));
      if (!value.equals(conferenceChoice.getSelectedItem())) {
         conferenceChoice.addItem(value);
         conferenceChoice.setSelectedItem(value);
      }
      divisionChoice.setSelectedItem(value = node.getString("division", " - - "));
      if (!value.equals(divisionChoice.getSelectedItem())) {
         divisionChoice.addItem(value);
         divisionChoice.setSelectedItem(value);
      }
      decidedByMin.setText(node.getString("decidedByMin",""));
      decidedByMax.setText(node.getString("decidedByMax",""));
      try {
         dateMin.setDate(dateMin.getFormats()[0].parse(node.getString("dateMin","")));
      } catch (ParseException ex) {
         dateMin.setDate(null);
      }
      try {
         dateMax.setDate(dateMax.getFormats()[0].parse(node.getString("dateMax","")));
      } catch (ParseException ex) {
         dateMax.setDate(null);
      }
      opponentListChoice.setSelectedIndex(node.getInteger("opponentChoice", 0));

      // Only the stored opponents are loaded and all are checked; the full list is filled only
      // when the dialog opens.
      String[] opponents = node.getStringArray("opponents");
      opponentList.removeAll();
      if (opponents != null) {
         opponentList.add(opponents);
         opponentList.selectAll();
      }

      String[] competitions = node.getStringArray("competitions");
      competitionList.removeAll();
      if (competitions != null) {
         for (String s : competitions)
            competitionList.add(new Competition(s));
         competitionList.selectAll();
      }
      updateControls(parent);
   }
   /**
    * Copies the filters from another Splits, for example a saved template or document, then
    * applies updateControls.
    */
   public void restoreState(StatsClient.Splits splits, StatsClient parent) {
      lastLeague = parent.getLeague();
      lastTeam = parent.getTeam();

      resultChoice.setSelectedItem(splits.getResult());
      siteChoice.setSelectedItem(splits.getSite());
      // The last-games count is used directly as an index, since index n is "n games".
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
      // Mode index: no opponents gives 0 (Disabled), an include list gives 1, an exclude list
      // gives 2.
      opponentListChoice.setSelectedIndex(opponents == null || opponents.size() == 0 ? 0 :
                                          splits.isOpponentsInclude() ? 1 : 2);
      opponentList.removeAll();
      if (opponents != null && opponents.size() > 0) {
         // When the first opponent is "MY TEAM" and the parent is not a template, only the
         // concrete team is loaded and any other names are dropped.
         if (opponents.get(0).equals("MY TEAM") && !parent.isTemplate()) {
            opponentList.add(Data.getTeam());
         } else {
            opponentList.add(new Vector<String>(opponents));
         }
         opponentList.selectAll();
      }
      
      List<String> competitions = splits.getCompetitions();
      competitionList.removeAll();
      if (competitions != null) {
         for (String s : competitions){
            competitionList.add(new Competition(s));
         }
         competitionList.selectAll();
      }
      // Enable rules and league or team checks run on the copied values.
      updateControls(parent);
   }
   
   /**
    * Returns every filter to its default; the picker lists keep their items with nothing checked.
    * Listeners are not notified here.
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
    * Static, so it is shared by every SplitsPanel; it blocks updateControls from running again
    * while a call is in progress.
    */
   private static boolean
                 updateGuard       = false;

   /**
    * Stores the parent, clears picks made stale by a league or team change, decides which filters
    * apply to the parent's mode and stat type, resets the ones that do not, and refreshes button
    * labels and sport-specific lists.
    */
   public void updateControls(StatsClient parent) {
      if (updateGuard)
         return;
      updateGuard = true;
      try {
         this.parent = parent;
         // A new league clears the opponent picks and resets conference and division, since those
         // values belong to the old league.
         if (!parent.getLeague().equals(lastLeague)) {
            opponentList.clearSelection();
            conferenceChoice.setSelectedIndex(0);
            divisionChoice.setSelectedIndex(0);
         }
         //  Check My Team translation between templates and documents
         if (opponentList.hasSelection()) {
            // In a template the first pick must be "MY TEAM" and in a document it must not be; a
            // mismatch clears the picks.
            String first = opponentList.getSelection().get(0);
            if (first.equals("MY TEAM") != parent.isTemplate())
               opponentList.clearSelection();
         }
         // A new team clears the game picks; the same team re-queries the list, and only when
         // games are checked.
         if (lastTeam == null || !lastTeam.equals(parent.getTeam())) {
            competitionList.clearSelection();
         } else {
            //  Refresh the available competitions
            if (competitionList.getSelection().size() > 0) {
               updateCompetitionList(parent);
            }
         }
         // Recorded after the comparisons so the next call detects the next change.
         lastLeague = parent.getLeague();
         lastTeam = parent.getTeam();
         
         // Player inclusion applies to Box Score, or to Competition Stats with a player, and only
         // when the resolved league name lacks "NCAA".
         boolean hasInclude = (   parent.getMode().equals("Box Score")
                                  || parent.getMode().equals("Competition Stats") && parent.getPlayer() != null
                               )
                               && !parent.getLeagueResolved().contains("NCAA");
         
         includeLabel.setVisible(hasInclude);
         includeChoice.setVisible(hasInclude);
         
         //  Disable splits that don't apply.
         boolean teamFilters = true,
                 gameFilters = true,
                 competition = true,
                 includeCurrent = !hasInclude || includeChoice.getSelectedItem() == StatsClient.PlayerInclude.CURRENT;

         // With mode Include, the chosen opponents define the teams, so division, conference and
         // size are disabled.
         if (opponentListChoice.getSelectedIndex() == 1)
            teamFilters = false;

         // Templates get no game picker; checked games otherwise turn off both team and game
         // filters.
         if (parent.isTemplate()) {
            competition = false;
         } else if (competitionList.getSelection().size() > 0) {
            teamFilters = false;
            gameFilters = false;
         }

         divisionLabel.setEnabled(teamFilters);
         divisionChoice.setEnabled(teamFilters);
         conferenceLabel.setEnabled(teamFilters);
         conferenceChoice.setEnabled(teamFilters);
         confSizeLabel.setEnabled(teamFilters);
         confSizeChoice.setEnabled(teamFilters);

         // Disabled team filters are also reset to the placeholder so they do not narrow the query
         // unseen.
         if (!teamFilters) {
            divisionChoice.setSelectedIndex(0);
            conferenceChoice.setSelectedIndex(0);
            confSizeChoice.setSelectedIndex(0);
         }
         // Inclusion is also turned off for RANKING and PERCENT_OF_TEAM stat types; isVisible
         // reflects hasInclude set above.
         includeChoice.setEnabled(teamFilters && includeChoice.isVisible()
                                  && parent.getStatType() != StatsClient.StatType.RANKING
                                  && parent.getStatType() != StatsClient.StatType.PERCENT_OF_TEAM);
         includeLabel.setEnabled(includeChoice.isEnabled());

         // A disabled inclusion choice falls back to its first value.
         if (!includeChoice.isEnabled())
            includeChoice.setSelectedIndex(0);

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

         // Without game filters, result, site, dates and margins are blanked.
         if (!gameFilters) {
            resultChoice.setSelectedIndex(0);
            siteChoice.setSelectedIndex(0);
            dateMin.setDate(null);
            dateMax.setDate(null);
            decidedByMin.setText("");
            decidedByMax.setText("");
         }
         
         //  'Last' makes sense except when a game is selected.  Also, not applicable when doing rankings.
         lastChoice.setEnabled(gameFilters && parent.getStatType() != StatsClient.StatType.RANKING && includeCurrent);
         // Last is enabled only with game filters, a stat type other than RANKING, and current
         // players included or inclusion not applicable.
         lastLabel.setEnabled(lastChoice.isEnabled());
         if (!lastChoice.isEnabled()) {
            lastChoice.setSelectedIndex(0);
         }
         
         // The game picker needs both the competition flag and current-player inclusion; turning
         // it off drops any game picks.
         competitionEdit.setEnabled(competition && includeCurrent);
         competitionLabel.setEnabled(competitionEdit.isEnabled());
         if (!competitionEdit.isEnabled()) {
            competitionList.clearSelection();
         }
         
         // For example, 1 checked game reads "1 Game Selected" and 3 read "3 Games Selected".
         int n = competitionList.getSelection().size();
         if (n == 0) {
            competitionEdit.setText(ALL_GAMES);
         } else {
            competitionEdit.setText("" + n + " Game" + (n > 1 ? "s" : "") + " Selected");
         }
         
         // The opponent picker follows the game filters and is reset to Disabled with no picks
         // when they are off.
         opponentLabel.setEnabled(gameFilters);
         opponentEdit.setEnabled(gameFilters);
         if (!gameFilters) {
            opponentList.clearSelection();
            opponentListChoice.setSelectedIndex(0);
         }
         
         // With 2 opponents, Exclude mode reads "Exclude 2 Opponents" and Include reads "2
         // Opponents Selected".
         n = opponentList.getSelection().size();
         if (n == 0) {
            opponentEdit.setText(ALL_OPPONENTS);
         } else if (opponentListChoice.getSelectedIndex() == 2) {
            opponentEdit.setText("Exclude " + n + " Opponent" + (n > 1 ? "s" : ""));
         } else {
            opponentEdit.setText("" + n + " Opponent" + (n > 1 ? "s" : "") + " Selected");
         }
         
         // Repeats the mode rule from the opponent choice listener, since the mode may have been
         // set in code.
         boolean opponentEnabled = opponentListChoice.getSelectedIndex() > 0;
         opponentList.setEnabled(opponentEnabled);
         opponentAll.setEnabled(opponentEnabled);
         opponentNone.setEnabled(opponentEnabled);
         
         // Basketball allows division only in the NBA; conference size stays hidden for
         // basketball.
         if (Data.getSport() == Sport.BASKETBALL) {
            divisionChoice.setEnabled(teamFilters && lastLeague != null && lastLeague.equals("NBA"));
         } else if ("NCAAF".equals(lastLeague)) {
            confSizeChoice.setEnabled(teamFilters);
            String current = confSizeChoice.getSelectedItem().toString();
            List<String> sizes = StatsManager.queryList("select distinct Team.confSize from Team inner join League on Team.leagueid=League.id where League.Nick=?", lastLeague);
            sizes.add(0, " - - ");
            confSizeChoice.setModel(new DefaultComboBoxModel(sizes.toArray()));
            confSizeChoice.setSelectedItem(current);
         } else {
            // Other leagues have no size filter: it is reset and disabled.
            confSizeChoice.setSelectedIndex(0);
            confSizeChoice.setEnabled(false);
         }
      } finally {
         updateGuard = false;
      }
   }
   
   /**
    * Reuses the parent stored by the last updateControls(parent) call.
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
    * The index equals the game count, and 0 means no limit.
    */
   public int getLast() {
      return lastChoice.getSelectedIndex();
   }
   
   public String getResult() {
      return resultChoice.getSelectedItem().toString();
   }
   
   public Month getMonth() {
      return null;
   }
   
   public String getWeekday() {
      return null;
   }
   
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
    * A hidden combo reports CURRENT whatever is selected in it.
    */
   public StatsClient.PlayerInclude getPlayerInclude() {
      if (includeChoice.isVisible()) {
         return (StatsClient.PlayerInclude) includeChoice.getSelectedItem();
      } else {
         return StatsClient.PlayerInclude.CURRENT;
      }
   }
   
   /**
    * Returns a new list of the checked games' ids, empty when none is checked.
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
    * Both competition flags are constant true, so in equals and hashCode they only matter against
    * other Splits implementations.
    */
   public boolean isCompetitionsInclude() {
      return true;
   }

   public boolean isCompetitionsIncludeOnly() {
      return true;
   }

   /**
    * Checked opponents; isOpponentsInclude tells whether they include or exclude.
    */
   public List<String> getOpponents() {
      return opponentList.getSelection();
   }
   
   /**
    * Disabled (0) and Include (1) both count as include; only Exclude (2) returns false.
    */
   public boolean isOpponentsInclude() {
      return opponentListChoice.getSelectedIndex() < 2;
   }
   
   /**
    * Empty or non-numeric text throws NumberFormatException and gives null, meaning no bound.
    */
   public Integer getPointSpreadMin() {
      try {
         return Integer.parseInt(decidedByMin.getText());
      } catch (NumberFormatException ex) {
         return null;
      }
   }
   
   public Integer getPointSpreadMax() {
      try {
         return Integer.parseInt(decidedByMax.getText());
      } catch (NumberFormatException ex) {
         return null;
      }
   }
   
   /**
    * An empty editor counts as no bound even if the picker still holds a date.
    */
   public Date getDateMin() {
      if (dateMin.getEditor().getText() == null || dateMin.getEditor().getText().equals("")) {
         return null;
      } else {
         return dateMin.getDate();
      }
   }

   public Date getDateMax() {
      if (dateMax.getEditor().getText() == null || dateMax.getEditor().getText().equals("")) {
         return null;
      } else {
         return dateMax.getDate();
      }
   }

   /**
    * Equal to any Splits with the same filter values, read through getters on both sides, so a
    * panel can match a stored non-panel Splits.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof StatsClient.Splits)) return false;

      StatsClient.Splits that = (StatsClient.Splits) o;

      if (getConference() != null ? !getConference().equals(that.getConference()) : that.getConference() != null) return false;
      if (getConfSize() != null ? !getConfSize().equals(that.getConfSize()) : that.getConfSize() != null) return false;
      if (getDateMin() != null ? !getDateMin().equals(that.getDateMin()) : that.getDateMin() != null) return false;
      if (getDateMax() != null ? !getDateMax().equals(that.getDateMax()) : that.getDateMax() != null) return false;
      if (getDivision() != null ? !getDivision().equals(that.getDivision()) : that.getDivision() != null) return false;
      if (getLast() != that.getLast()) return false;
      if (getPlayerInclude() != null ? !getPlayerInclude().equals(that.getPlayerInclude()) : that.getPlayerInclude() != null) return false;
      if (getPointSpreadMin() != null ? !getPointSpreadMin().equals(that.getPointSpreadMin()) : that.getPointSpreadMin() != null) return false;
      if (getPointSpreadMax() != null ? !getPointSpreadMax().equals(that.getPointSpreadMax()) : that.getPointSpreadMax() != null) return false;
      if (getResult() != null ? !getResult().equals(that.getResult()) : that.getResult() != null) return false;
      if (getSite() != null ? !getSite().equals(that.getSite()) : that.getSite() != null) return false;
      if (getMonth() != null ? !getMonth().equals(that.getMonth()) : that.getMonth() != null) return false;
      if (isCompetitionsInclude() != that.isCompetitionsInclude()) return false;
      if (isCompetitionsIncludeOnly() != that.isCompetitionsIncludeOnly()) return false;
      if (isOpponentsInclude() != that.isOpponentsInclude()) return false;
      // When this side's list is null, the other side's null or empty list counts as equal.
      if (getCompetitions() != null ? !getCompetitions().equals(that.getCompetitions()) : that.getCompetitions() != null && that.getCompetitions().size() != 0) return false;
      if (getOpponents() != null ? !getOpponents().equals(that.getOpponents()) : that.getOpponents() != null && that.getOpponents().size() != 0) return false;

      return true;
   }

   /**
    * Adds each non-null value with a multiplier of 31, then the last-games count, then the three
    * flags with a multiplier of 11.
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

      // The count goes in even when it is 0.
      hash = hash * 31 + getLast();

      // Each flag adds 1 or 0 after multiplying the running hash by 11.
      hash = hash * 11 + (isCompetitionsInclude() ? 1 : 0);
      hash = hash * 11 + (isCompetitionsIncludeOnly() ? 1 : 0);
      hash = hash * 11 + (isOpponentsInclude() ? 1 : 0);
      
      return hash;
   }
   
   
   /**
    * Game item in the picker list, identified only by its id string; being an inner class, it
    * reads the panel's parent for its description.
    */
   class Competition {
      private String id;
      private String description;

      /**
       * Only the id is set; the description is fetched when first needed.
       */
      Competition(String compId) {
         id = compId;
      }

      /**
       * Builds an HTML line from the database: formatted start date, " @ " before the opponent
       * when away, opponent name and nick, a green W or red L, and the score.
       */
      String getDescription() {
         // Cached after the first query, so a later team or league change does not refresh an
         // existing object.
         if (description == null) {
            description = StatsManager.queryString(
               "select CONCAT('<html>', FORMATDATETIME(Competition.start, '" + Data.getDatePattern() + "'), "
               + "CASEWHEN(Competition.hometeamid=Team.id, ' ', ' @ '), Opponent.Name, ' ', Opponent.Nick, "
               + "CASEWHEN(TS.points > OTS.points, ' <font color=\"green\">W</font> ', CASEWHEN(TS.points < OTS.points, ' <font color=\"red\">L</font> ', ' ')), "
               + "TS.points, '-', OTS.points )\n"
               + "from Competition "
               + "inner join Team on Competition.hometeamid=Team.id or Competition.awayteamid=Team.id\n"
               + "inner join CompetitionTeamStats as TS on Competition.id=TS.competitionid and TS.teamid=Team.id\n"
               + "inner join Team as Opponent on Opponent.id = CASEWHEN(Competition.hometeamid=Team.id, Competition.awayteamid, Competition.hometeamid)\n"
               + "inner join CompetitionTeamStats as OTS on Competition.id=OTS.competitionid and OTS.teamid=Opponent.id\n"
               + "inner join League on League.id=Team.leagueid\n"
               + "WHERE Competition.id=? and Team.Name=? and League.Nick=?"
               , id, parent.getTeam(), parent.getLeague()
            );
         }
         return description;
      }
      public String getId() {
         return id;
      }
      public String toString() {
         return getDescription();
      }
      /**
       * Equality by id alone lets a fresh Competition for the same id match a listed one in
       * contains and selection checks.
       */
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         
         Competition that = (Competition) o;
         
         if (id != null ? !id.equals(that.id) : that.id != null) return false;
         
         return true;
      }
      /**
       * Matches equals: the id's hash, or 0 for a null id.
       */
      public int hashCode() {
         return id != null ? id.hashCode() : 0;
      }
   }
}
