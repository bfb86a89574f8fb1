/*
 * Runs a four-page first-run setup wizard that asks for the league, the user's team and the people
 * who prepare reports, then builds a new project from the answers. The pages are anonymous Page
 * subclasses that share the outer Swing fields, so later pages read earlier choices through the
 * getSelected* methods; page 2, for instance, rebuilds its team list from the league picked on
 * page 1. Each page recomputes its button states whenever one of its inputs changes, and pages 1
 * and 2 ask for a Yes before moving on. Only when the wizard finishes on page 4 is the project
 * created, filled and handed to the main application.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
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
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.Project;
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
     * Selected when the league is typed in rather than picked from a listed connection; page 2 and
     * page 4 both branch on it.
     */
    JRadioButton customLeague = new JRadioButton("Other:", false);
    /**
     * While Other is selected, this text serves as both the league key and the league name.
     */
    JTextField customLeagueName = new JTextField(new AlphaNumericDocument(), "", 30);
    JTextField customTeamName = new JTextField(30);
    ButtonGroup leagueGroup = new ButtonGroup();
    JComboBox teams = new JComboBox();
    /**
     * When ticked, customTeamName replaces the combo choice in both team getters, and page 4
     * creates a one-team database for that team.
     */
    JCheckBox customTeamCheckbox = new JCheckBox("My team is not listed", false);
    /**
     * Holds the 'Prepared By' names, one per line; page 3 needs non-blank text here before Next is
     * enabled.
     */
    JTextArea preparedBy = new JTextArea(10, 25);


    /**
     * Returns the league key stored in the chosen radio button's model. It returns the typed text
     * for Other, or "UNKNOWN" when no button in the group is selected yet.
     */
    public String getSelectedLeague() {
        if (customLeague.isSelected()) {
            return customLeagueName.getText();
        }
        else if (leagueGroup.getSelection() != null) {
            return ((ValueRadioButton.Model)leagueGroup.getSelection()).getValue();
        }
        else {
            return "UNKNOWN";
        }
    }

    /**
     * Uses the same branches as getSelectedLeague but returns the button title. Page 1's
     * confirmation message shows this title.
     */
    public String getSelectedLeagueName() {
        if (customLeague.isSelected()) {
            return customLeagueName.getText();
        }
        else if (leagueGroup.getSelection() != null) {
            return ((ValueRadioButton.Model)leagueGroup.getSelection()).getTitle();
        }
        else {
            return "UNKNOWN";
        }
    }


    /**
     * Returns the internal team name used for the logo path and the project settings. With no
     * combo selection it returns an empty string rather than null.
     */
    public String getSelectedTeamName() {
        if (customTeamCheckbox.isSelected()) {
            return customTeamName.getText();
        }
        else {
            TeamInfo teamInfo = (TeamInfo)teams.getSelectedItem();
            return teamInfo != null ? teamInfo.getInternalName() : "";
        }
    }

    /**
     * Returns the display form of the team for page 2's confirmation and mirrors
     * getSelectedTeamName.
     */
    public String getSelectedTeamDisplayName() {
        if (customTeamCheckbox.isSelected()) {
            return customTeamName.getText();
        }
        else {
            TeamInfo teamInfo = (TeamInfo)teams.getSelectedItem();
            return teamInfo != null ? teamInfo.getDisplayName() : "";
        }
    }


    Page page1 = new Page(new LeftSideLayout(), "Welcome to " + Commons.getAppName())
    {
        // Shared by every league button, including Other, so any change of selection re-evaluates
        // whether Next may be enabled.
        ItemListener leagueListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                setButtonStates(false, false, readyForNext(), false);
            }
        };

        {
            // Registered once in the page's initializer, so it survives the removeAll in
            // notifyPageShown.
            customLeagueName.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e) { checkChange(); }
                public void removeUpdate(DocumentEvent e) { checkChange(); }
                public void changedUpdate(DocumentEvent e) { }

                private void checkChange()
                {
                    setButtonStates(false, true, readyForNext(), false);
                    // Typing any character selects Other. The resulting item event runs
                    // leagueListener, which recomputes the button states with Other now selected.
                    customLeague.setSelected(customLeagueName.getText().length() > 0);
                }
            });
        }

        private boolean readyForNext()
        {
            // Example: with Other selected and only spaces typed, the trimmed length is 0, so this
            // returns false. Any listed league is enough on its own.
            return leagueGroup.getSelection() != null && (!customLeague.isSelected() || customLeagueName.getText().trim().length() > 0);
        }

        protected void notifyPageShown(Wizard wizard)
        {
            // The page is rebuilt each time it is shown, so the list matches the league
            // connections available at that moment.
            removeAll();
            add(new Object[]{
                "<html>Welcome to FastScout. The fastest way to create scouting reports!<br><br>" +
                "To get started, we need to ask you a few questions about yourself and your team.<br><br>" +
                "First, we need to know what league you are in. It is very important that you select <br>" +
                "the correct league in order to get the right data for your scouts.<br><br><br>",
                "Please select your league:",
            });
            for (String league : StatsManager.getLeagues()) {
                StatsManager.StatsConnection sc = StatsManager.getStatsConnection(league);
                // Leagues without a connection are left out of the choices.
                if (sc == null) {
                    continue;
                }
                // Label example: a connection named "Big League" for key "BL" flagged as WellaRel
                // shows "Big League (BL) *"; the key, not the label, is the button's value.
                ValueRadioButton opt = new ValueRadioButton(sc.getLeagueName() + " (" + league + ")" + (sc.isWellaRelLeague() ? " *" : ""), league, false);
                opt.addItemListener(leagueListener);
                opt.setFocusPainted(false);
                opt.setBackground(Colors.light);
                leagueGroup.add(opt);
                add(opt);
            }
            add("<html><br>* Read-only database supplied by Example Corp.<br><br>");
            customLeague.addItemListener(leagueListener);
            customLeague.setFocusPainted(false);
            leagueGroup.add(customLeague);
            add(customLeague);
            add(new FlowPanel(new Object[] { customLeague, 5, customLeagueName }));

            // Evaluated after all buttons are added, so a selection still held in leagueGroup from
            // an earlier visit counts.
            setButtonStates(false, false, readyForNext(), false);

            JDialog dialog = wizard.getDialog();
            // Resizes the dialog to its preferred size for the rebuilt content.
            dialog.setSize(dialog.getPreferredSize());
            Rectangle screen = getGraphicsConfiguration().getBounds();
            // Centres using the screen bounds and this component's size. For example, width 600 on
            // a 1920-pixel screen at x 0 gives x = 660.
            setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
        {
        }

        protected boolean confirmNext()
        {
            // Returns true only for Yes; No or closing the dialog returns false.
            return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                "<html>In order to give you the correct Stats, it is important that you select the correct league.<br><br>" +
                "You selected <b><u>" + getSelectedLeagueName() + "</u></b>.<br><br> Is this your league?",
                Commons.getAppName(),
                JOptionPane.YES_NO_OPTION);
        }
    };

    Page page2 = new Page(new LeftSideLayout(), "Your Team")
    {
        {
            // Swaps in a popup that can display the multi-level team model built in
            // notifyPageShown.
            teams.setUI(new MetalComboBoxUI() {
                protected ComboPopup createPopup() {
                    return new MultiLevelComboPopup(teams);
                }
            });

            teams.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setButtonStates(false, true, readyForNext(), false);
                    // Choosing a team clears the checkbox. The -1 index set when the checkbox is
                    // ticked fails this test, so the two listeners do not undo each other.
                    if (teams.getSelectedIndex() > -1) {
                        customTeamCheckbox.setSelected(false);
                    }
                }
            });

            customTeamCheckbox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    setButtonStates(false, true, readyForNext(), false);
                }
            });

            customTeamName.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e) { checkChange(); }
                public void removeUpdate(DocumentEvent e) { checkChange(); }
                public void changedUpdate(DocumentEvent e) { }

                private void checkChange()
                {
                    setButtonStates(false, true, readyForNext(), false);
                }
            });

            add("<html>Next, please select your team.<br><br>");
            add(new Object[]
            {
                teams,
                5,
                customTeamCheckbox,
                new FlowPanel(new Object[] { "Other team name: ", customTeamName }),
            });
            // A second checkbox listener. Ticking enables the name field, moves focus to it and
            // clears the combo; unticking disables the field.
            customTeamCheckbox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    customTeamName.setEnabled(customTeamCheckbox.isSelected());
                    if (customTeamCheckbox.isSelected()) {
                        customTeamName.requestFocus();
                        teams.setSelectedIndex(-1);
                    }
                }
            });
        }

        protected void notifyPageShown(Wizard wizard)
        {
            // Read before the model is replaced, so a team chosen on an earlier visit can be
            // restored.
            String last = getSelectedTeamName();
            if (customLeague.isSelected()) {
                // A typed league has no team list, so the combo is emptied and disabled and the
                // custom team name becomes the only way forward.
                teams.setModel(new DefaultComboBoxModel(new String[] { }));
                teams.setEnabled(false);
                customTeamCheckbox.setSelected(true);
            }
            else {
                // Loads the team list for the league key chosen on page 1.
                ArrayList2D<TeamInfo> teamlist = StatsManager.getTeams2(getSelectedLeague(), false);
                teams.setEnabled(true);
                teams.setModel(new DefaultMultiLevelComboModel(teamlist));
                customTeamCheckbox.setSelected(false);
                if (last != null) {
                    teams.setSelectedItem(last);
                }
                // If restoring the earlier name left a selected item that is not equal to it, the
                // selection is cleared instead of keeping an unintended team.
                if (teams.getSelectedIndex() > -1 && !teams.getSelectedItem().equals(last)) {
                    teams.setSelectedIndex(-1);
                }
            }
            setButtonStates(false, true, readyForNext(), false);
            // For a WellaRel league the listed teams are the only choice, so the checkbox is
            // disabled; for a custom league or any other league it stays enabled.
            customTeamCheckbox.setEnabled(customLeague.isSelected() || !StatsManager.isWellaRelLeague(getSelectedLeague()));
            // Re-syncs the name field with the checkbox, whose state may have been set in code
            // above.
            if (customTeamCheckbox.isEnabled()) {
                customTeamName.setEnabled(customTeamCheckbox.isSelected());
                if (customTeamCheckbox.isSelected()) {
                    customTeamName.requestFocus();
                }
            }
        }

        private boolean readyForNext()
        {
            // Example: with the checkbox ticked and '  ' typed this gives false; with it unticked
            // and no combo selection (index -1) it is also false.
            if (customTeamCheckbox.isSelected()) {
                return customTeamName.getText().trim().length() > 0;
            }
            else {
                return teams.getSelectedIndex() > -1;
            }
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
        {
        }

        protected boolean confirmNext()
        {
            return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                "<html>In order to give you the correct Stats, it is important that you select the correct team.<br><br>" +
                "You selected <b><u>" + getSelectedTeamDisplayName() + "</u></b>.<br><br> Is this your team?",
                Commons.getAppName(),
                JOptionPane.YES_NO_OPTION);
        }
    };

    /**
     * The title begins with the configured "Document" value.
     */
    Page page3 = new Page(new LeftSideLayout(), Commons.getConfigValue("Document") + " 'Prepared By'")
    {
        {
            add("<html>Now we would like you to enter your name and the names of other coaches who will be creating Scouts." +
                "<br><br>Enter as many as you can think of, but don't worry if you can't enter them all right now." +
                "<br>You can always enter more later on." +
                "<br><br><br>Prepared By: (Please enter one per line)");
            add(new JScrollPane(preparedBy));
            // Insert and remove both delegate to changedUpdate, so any edit re-evaluates whether
            // there is non-blank text.
            preparedBy.getDocument().addDocumentListener(new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e) { setButtonStates(false, true, preparedBy.getText().trim().length() > 0, false); }
                public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
                public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
            });
        }

        protected void notifyPageShown(Wizard wizard)
        {
            // Also evaluated on showing, because text typed on an earlier visit keeps Next
            // enabled.
            setButtonStates(false, true, preparedBy.getText().trim().length() > 0, false);
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
        {
        }
    };

    Page page4 = new Page(new LeftSideLayout(), "Setup Complete")
    {
        // Set by confirmNext and read when the wizard finishes. While false, the starter topics
        // are imported.
        private boolean noDefaultTopics = false;

        {
            add("<html>Congratulations. You've finished setting up " + Commons.getAppName() + "." +
                "<br><br>Once you press Done, you will be ready to create your first " + Commons.getConfigValue("Document") + ".<br>");
        }

        protected void notifyPageShown(Wizard wizard)
        {
            setButtonStates(false, true, true, true);
        }

        // Only the exact Ctrl+Alt mask counts. Ctrl+Alt+Shift gives a different value and leaves
        // noDefaultTopics false.
        protected boolean confirmNext(int modifiers) {
            // Ctrl+Alt on Done skips importing the starter topics
            noDefaultTopics = modifiers == (ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK);
            return true;
        }

        protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone)
        {
            // Nothing is created on cancel; only finishing the wizard builds the project.
            if (wizardDone) {
                Project newProject = MainApp.getInstance().createProject();
                MyTeamManager myteam = newProject.getMyTeamManager();
                // Example: league key XL with team Hawks gives logos/XL/Hawks.png, which is
                // registered before it is stored as the logo.
                String teamlogo = "logos/" + getSelectedLeague() + "/" + getSelectedTeamName() + ".png";
                ImageManager.register(teamlogo);
                myteam.setSport("Basketball").setLeague(getSelectedLeague())
                        .setTeamName(getSelectedTeamName()).setLogo(teamlogo);
                if (customLeague.isSelected()) {
                    // A typed league gets its own database, named and described by the trimmed
                    // league text and holding only the custom team, with 40 as the last argument.
                    BasketballLeague.createBasketballDatabase(
                            customLeagueName.getText().trim(),
                            customLeagueName.getText().trim(),
                            BasketballLeague.getDefaultSeasonList(),
                            new String[] { customTeamName.getText().trim() },
                            40);
                }
                else if (customTeamCheckbox.isSelected()) {
                    // A custom team in a listed league gets a database keyed by league and team,
                    // for example XL_Hawks. The last argument is 48 for one specific league key
                    // and 40 otherwise.
                    BasketballLeague.createBasketballDatabase(
                            getSelectedLeague() + '_' + customTeamName.getText().trim(),
                            "Custom " + getSelectedLeague() + " database for the " + customTeamName.getText().trim(),
                            BasketballLeague.getDefaultSeasonList(),
                            new String[] { customTeamName.getText().trim() },
                            "NBA".equals(getSelectedLeague()) ? 48 : 40);
                }
                // Each line is trimmed and stored, including the empty strings that blank lines
                // produce.
                for (String p : preparedBy.getText().split("\n")) {
                    newProject.getDocumentsManager().addPreparedBy(p.trim());
                }

                // Goes through the protected createFlexFields, so a subclass can supply a
                // different field list.
                newProject.setFlexFields(createFlexFields());

                if (!noDefaultTopics) {
                    MainApp.getInstance().importStarterTopics(newProject);
                    // The version is set to 1 before upgradeDataVersion runs, and the project is
                    // passed as both of its first two arguments.
                    newProject.setVersion("1");
                    MainApp.getInstance().upgradeDataVersion(newProject, newProject, false, true);
                }

                // Hands the project to the main application last, after its topics and fields are
                // set.
                MainApp.getInstance().setNewProject(newProject);
            }
        }
    };

    /**
     * Returns the main application's initial field list by default; subclasses may override it.
     */
    protected ArrayList<FlexField> createFlexFields() {
        return MainApp.getInstance().createInitialFlexFieldList();
    }

    @Inject
    public SetupProfessionalWizard(JFrame owner) {
        super(owner, Commons.getAppName() + " Setup Wizard");
        // Pages are added before show, so they exist when the wizard is displayed.
        setup();
        show();
    }

    protected void setup()
    {
        // Insertion order is the page order, which matters because each page reads the choices
        // made on earlier ones.
        add(page1);
        add(page2);
        add(page3);
        add(page4);
    }
}
