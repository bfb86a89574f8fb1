/*
 * Runs a four-page first-run setup wizard: pick a league, pick or type a team, enter the "Prepared
 * By" names, then finish. The pages are anonymous inner classes that share the outer instance's
 * fields, so later pages read earlier choices through the getSelected... methods. Each page
 * recomputes its Next button with setButtonStates whenever its inputs change, and the first two
 * pages require a Yes confirmation before moving on. Only when the last page is hidden with the
 * wizard done does it create the new data file, store the team, optionally create a custom stats
 * database, record the names, and load flex fields and starter topics.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DefaultMultiLevelComboModel;
import com.wellarel.commons.ui.MultiLevelComboPopup;
import com.wellarel.commons.ui.ValueRadioButton;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.text.AlphaNumericDocument;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.google.inject.Inject;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class SetupProfessionalWizard extends Wizard
{
  /**
   * Plain radio button that joins leagueGroup next to the league options on the first page; unlike
   * those options, its model carries no league value, so callers test it before casting the
   * group's selection.
   */
  JRadioButton customLeague = new JRadioButton("Other:", false);
  JTextField customLeagueName = new JTextField(new AlphaNumericDocument(), "", 30);

  JTextField customTeamName = new JTextField(30);
  ButtonGroup leagueGroup = new ButtonGroup();
  JComboBox teams = new JComboBox();
  JCheckBox customTeamCheckbox = new JCheckBox("My team is not listed", false);
  JTextArea preparedBy = new JTextArea(10, 25);

  /**
   * Returns the league key stored as the selected option's value, the custom text when "Other" is
   * chosen, or "UNKNOWN" when nothing in the group is selected.
   */
  public String getSelectedLeague() {
    if (customLeague.isSelected())
      return customLeagueName.getText();
    else if (leagueGroup.getSelection() != null)
      return (String) ((ValueRadioButton.Model) leagueGroup.getSelection()).getValue();
    else
      return "UNKNOWN";
  }
  /**
   * Same choice as getSelectedLeague, but returns the option's title (the visible label) instead
   * of its key, for showing to the user.
   */
  public String getSelectedLeagueName() {
    if (customLeague.isSelected())
      return customLeagueName.getText();
    else if (leagueGroup.getSelection() != null)
      return ((ValueRadioButton.Model) leagueGroup.getSelection()).getTitle();
    else
      return "UNKNOWN";
  }

  /**
   * Returns the typed name when the custom checkbox is ticked; otherwise the selected team's
   * internal name, or an empty string when the combo has no selection.
   */
  public String getSelectedTeamName() {
    if (customTeamCheckbox.isSelected())
      return customTeamName.getText();

    // The combo holds TeamInfo items whenever a listed league's teams are loaded on the second
    // page.
    TeamInfo teamInfo = (TeamInfo) teams.getSelectedItem();
    return teamInfo != null ? teamInfo.getInternalName() : "";
  }

  public String getSelectedTeamDisplayName() {
    if (customTeamCheckbox.isSelected())
      return customTeamName.getText();

    TeamInfo teamInfo = (TeamInfo) teams.getSelectedItem();
    return teamInfo != null ? teamInfo.getDisplayName() : "";
  }

  Wizard.Page page1 = new Wizard.Page(new LeftSideLayout(), "Welcome to " + Commons.getAppName()) {
    // Shared by every league option and the "Other" button so any selection change re-evaluates
    // whether Next may be enabled.
    ItemListener leagueListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        setButtonStates(false, false, readyForNext(), false);
      }
    };

    {
      // Typing a non-empty custom league name selects the "Other" option and refreshes the button
      // states on each insert or removal.
      customLeagueName.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          checkChange();
        }

        public void removeUpdate(DocumentEvent e) {
          checkChange();
        }
        public void changedUpdate(DocumentEvent e) {
        }

        private void checkChange() {
          setButtonStates(false, true, readyForNext(), false);
          customLeague.setSelected(customLeagueName.getText().length() > 0);
        }
      });        
    }

    // Needs some option selected, and when it is "Other", a name that is not blank; for example
    // "Other" with "   " gives false because the trimmed text is empty.
    private boolean readyForNext() {
      return leagueGroup.getSelection() != null &&
             !(customLeague.isSelected() &&
               customLeagueName.getText().trim().length() == 0);
    }

    protected void notifyPageShown(Wizard wizard) {
      // The page's components are cleared and rebuilt on each showing, so the league list reflects
      // StatsManager at that moment.
      removeAll();
      add(
        "<html>" +
        "Welcome to FastScout. The fastest way to create scouting reports!<br><br>" +
        "To get started, we need to ask you a few questions about yourself and your team.<br><br>" +
        "First, we need to know what league you are in. It is very important that you select <br>" +
        "the correct league in order to get the right data for your scouts.<br><br>" +
        "<br>", "Please select your league:");
      
      for (String league : StatsManager.getLeagues()) {
        StatsManager.StatsConnection sc = StatsManager.getStatsConnection(league);
        // Leagues with no stats connection are not offered.
        if (sc == null)
          continue;
        // Label combines league name and key, with " *" for leagues flagged by isWellaRelLeague;
        // e.g. name "Metro", key "MBL", flagged gives "Metro (MBL) *". The key becomes the
        // button's value read by getSelectedLeague.
        ValueRadioButton opt = new ValueRadioButton(sc.getLeagueName() + " (" + league + ")" + (sc.isWellaRelLeague() ? " *" : ""), league, false);
        opt.addItemListener(leagueListener);
        opt.setFocusPainted(false);
        opt.setBackground(Colors.light);
        leagueGroup.add(opt);
        add(opt);
      }
      add("<html><br>* Read-only database supplied by Fast Model Technologies<br><br>");

      customLeague.addItemListener(leagueListener);
      customLeague.setFocusPainted(false);

      leagueGroup.add(customLeague);
      add(customLeague);
      add(new FlowPanel(new Object[] {
        customLeague, 5, customLeagueName
      }));
      setButtonStates(false, false, readyForNext(), false);

      // The dialog is resized to the preferred size of the freshly rebuilt content.
      JDialog dialog = wizard.getDialog();
      dialog.setSize(dialog.getPreferredSize());

      Rectangle screen = getGraphicsConfiguration().getBounds();
      setLocation(
        screen.x + ((screen.width - getWidth()) / 2),
        screen.y + ((screen.height - getHeight()) / 2)
        );
    }

    protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
    {
    }

    // Only an explicit Yes moves on.
    protected boolean confirmNext() {
      return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
        "<html>In order to give you the correct Stats, it is important that you select the correct league.<br><br>You selected <b><u>" + getSelectedLeagueName() + "</u></b>.<br><br> Is this your league?",
        Commons.getAppName(), JOptionPane.YES_NO_OPTION);
    }
  };

  Wizard.Page page2 = new Wizard.Page(new LeftSideLayout(), "Your Team") {
    {
      // Replaces the combo's popup with a MultiLevelComboPopup so the grouped team list from
      // DefaultMultiLevelComboModel can be shown.
      teams.setUI(new MetalComboBoxUI() {
        protected ComboPopup createPopup() {
          return new MultiLevelComboPopup(teams);
        }
      });

      teams.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          setButtonStates(false, true, readyForNext(), false);
          // Choosing a team clears the custom checkbox; the -1 guard stops this when the checkbox
          // listener below clears the combo, which would otherwise untick the box it just ticked.
          if (teams.getSelectedIndex() > -1)
            customTeamCheckbox.setSelected(false);
        }
      });
      customTeamCheckbox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          setButtonStates(false, true, readyForNext(), false);
        }
      });
      customTeamName.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          checkChange();
        }
        public void removeUpdate(DocumentEvent e) {
          checkChange();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        private void checkChange() {
          setButtonStates(false, true, readyForNext(), false);
        }
      });        

      add(
        "<html>Next, please select your team.<br><br>");
      add(teams, 5, customTeamCheckbox, new FlowPanel(new Object[] { "Other team name: ", customTeamName }));
      // Second checkbox listener: enables the name field only while ticked, and on ticking moves
      // focus there and clears the combo selection.
      customTeamCheckbox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          customTeamName.setEnabled(customTeamCheckbox.isSelected());
          if (customTeamCheckbox.isSelected()) {
            customTeamName.requestFocus();
            teams.setSelectedIndex(-1);
          }
        }
      });
    }

    protected void notifyPageShown(Wizard wizard) {
      // Remembers the team chosen on an earlier visit before the combo model is replaced.
      String last = getSelectedTeamName();

      // A custom league has no team list, so the combo is emptied and disabled and a custom team
      // name is required.
      if (customLeague.isSelected()) {
        teams.setModel(new DefaultComboBoxModel(new String[] {  }));
        teams.setEnabled(false);
        customTeamCheckbox.setSelected(true);
      } else {
        // Loads the selected league's teams; the checkbox is then unticked and the remembered team
        // is restored only if the item the combo ends up selecting equals it, otherwise the
        // selection is cleared.
        ArrayList2D<TeamInfo> teamlist = StatsManager.getTeams2(getSelectedLeague(), false);

        teams.setEnabled(true);
        teams.setModel(new DefaultMultiLevelComboModel(teamlist));
        customTeamCheckbox.setSelected(false);

        if (last != null)
          teams.setSelectedItem(last);
        if (teams.getSelectedIndex() > -1 && !teams.getSelectedItem().equals(last))
          teams.setSelectedIndex(-1);
      }

      setButtonStates(false, true, readyForNext(), false);

      // Custom team names are only allowed for custom leagues or leagues that are not WellaRel
      // leagues.
      customTeamCheckbox.setEnabled(customLeague.isSelected() || !StatsManager.isWellaRelLeague(getSelectedLeague()));
      if (customTeamCheckbox.isEnabled()) {
        customTeamName.setEnabled(customTeamCheckbox.isSelected());
        if (customTeamCheckbox.isSelected())
          customTeamName.requestFocus();
      }

    }

    // Next needs either a non-blank custom name or a combo selection, depending on whether the
    // checkbox is ticked.
    private boolean readyForNext() {
      if (customTeamCheckbox.isSelected())
        return customTeamName.getText().trim().length() > 0;
      else
        return teams.getSelectedIndex() > -1;
    }

    protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
    {
    }

    protected boolean confirmNext() {
      return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
        "<html>In order to give you the correct Stats, it is important that you select the correct team.<br><br>You selected <b><u>" + getSelectedTeamDisplayName() + "</u></b>.<br><br> Is this your team?",
        Commons.getAppName(), JOptionPane.YES_NO_OPTION);
    }
  };

  Wizard.Page page3 = new Wizard.Page(new LeftSideLayout(), Commons.getConfigValue("Document") + " 'Prepared By'") {
    {
      add(
        "<html>" +
        "Now we would like you to enter your name and the names of other coaches who will be " +
        "creating Scouts.<br><br>" +
        "Enter as many as you can think of, but don't worry if you can't enter them all right now.<br>" +
        "You can always enter more later on.<br><br><br>" +
        "Prepared By: (Please enter one per line)");
      add(new JScrollPane(preparedBy));
      preparedBy.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          // Next is enabled only while the text area holds non-whitespace text; insert and remove
          // events delegate here.
          setButtonStates(false, true, preparedBy.getText().trim().length() > 0, false);
        }
        public void insertUpdate(DocumentEvent e) {
          changedUpdate(e);
        }
        public void removeUpdate(DocumentEvent e) {
          changedUpdate(e);
        }
      });
    }

    protected void notifyPageShown(Wizard wizard) {
      setButtonStates(false, true, preparedBy.getText().trim().length() > 0, false);
    }

    protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
    {
    }
  };

  Wizard.Page page4 = new Wizard.Page(new LeftSideLayout(), "Setup Complete") {

    // Set when the last page is confirmed and read when the wizard finishes to decide whether
    // starter topics are imported.
    private boolean noDefaultTopics = false;

    {
      add(
        "<html>" +
        "Congratulations. You've finished setting up " + Commons.getAppName() + ".<br><br>" +
        "Once you press Done, you will be ready to create your first " + Commons.getConfigValue("Document") + ".<br>"
        );
    }

    protected void notifyPageShown(Wizard wizard) {
      setButtonStates(false, true, true, true);
    }

    // The modifier mask must equal Ctrl plus Alt exactly, so pressing Shift as well leaves
    // noDefaultTopics false.
    protected boolean confirmNext(int modifiers) {
      // Holding Ctrl+Alt while finishing skips importing the starter topics
      noDefaultTopics = (modifiers == (ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
      return true;
    }

    protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
    {
      // Nothing is saved on cancel; setupNewFile runs before the "myteam" subtree is written into
      // Data.data.
      if (wizardDone) {
        Data.setupNewFile();

        DataTree myteam = Data.data.putDataTree("myteam");
        myteam.put("sport", "Basketball");
        myteam.put("league", getSelectedLeague());
        myteam.put("name", getSelectedTeamName());

        // Logo path built from league key and team name, e.g. league "ABC" and team "Tigers" give
        // "logos/ABC/Tigers.png".
        String teamlogo = "logos/" + getSelectedLeague() + "/" + getSelectedTeamName() + ".png";
        ImageManager.register(teamlogo);
        myteam.put("logo", teamlogo);

        // A custom league gets a database named after its trimmed name with the single custom team
        // and 40 as last argument; a custom team in a listed league gets an id of key plus "_"
        // plus team, e.g. "ABC_Tigers", with 48 only when the key equals "NBA".
        if (customLeague.isSelected())
          BasketballLeague.createBasketballDatabase(customLeagueName.getText().trim(),
            customLeagueName.getText().trim(),
            BasketballLeague.getDefaultSeasonList(),
            new String[] { customTeamName.getText().trim() }, 40);
        else if (customTeamCheckbox.isSelected())
          BasketballLeague.createBasketballDatabase(getSelectedLeague() + "_" + customTeamName.getText().trim(),
            "Custom " + customLeagueName.getText().trim() + " database for the " + customTeamName.getText().trim(),
            BasketballLeague.getDefaultSeasonList(),
            new String[] { customTeamName.getText().trim() }, "NBA".equals(getSelectedLeague()) ? 48 : 40);

        // One name per line; each is trimmed, and blank lines reach addPreparedBy as empty
        // strings.
        String[] pb = preparedBy.getText().split("\n");
        for (String p : pb)
          StatsManager.addPreparedBy(p.trim());

        // Flex fields come from the overridable createFlexFields hook.
        Data.setFlexFields(createFlexFields());

        // After importing starter topics, the version is set to "1" before upgradeDataVersion is
        // run on the data.
        if (!noDefaultTopics) {
          Data.importStarterTopics();
          Data.data.put("file.version", "1");
          Data.upgradeDataVersion(Data.data, false, true);
        }
      }
    }
  };

  /**
   * Overridable hook; the default returns the initial flex field list from Data.
   */
  protected ArrayList<FlexField> createFlexFields()
  {
    return Data.createInitialFlexFieldList();
  }

  /**
   * The wizard is populated and shown from within the constructor.
   */
  @Inject
  public SetupProfessionalWizard(JFrame owner)
  {
    super(owner, Commons.getAppName() + " Setup Wizard");
    setup();
    show();
  }

  /**
   * The order of the add calls sets the order in which pages are shown.
   */
  protected void setup()
  {
    add(page1);
    add(page2);
    add(page3);
    add(page4);
  }
}
