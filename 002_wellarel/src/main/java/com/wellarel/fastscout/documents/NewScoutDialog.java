/*
 * A modal Swing dialog that creates a new document, copies the current one, or edits it in place,
 * using the open project's flex fields as its form. The constructor builds one FlexEditor per flex
 * field and gives special layout to the team, conference, league, season, statSeason and
 * preparedBy fields. It seeds each value from the mode, the previous document or stored last
 * values, then lays out, sizes, centers and shows the dialog. Listeners on the league, conference,
 * team and season combos keep dependent editors and the logo preview in step. OK writes every
 * editor value into the target document, then stores the logo and updates the document through the
 * documents manager.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.OpponentLogoDialog;
import com.wellarel.fastscout.flexfields.FlexContainer;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;
import com.wellarel.fastscout.stats.editor.NewTeamWizard;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>Title: NewScoutDialog</p>
 * <p>Description: Dialog used to create a new draft board/scout report</p>
 */
public class NewScoutDialog extends JDialog implements FlexContainer
{
  /**
   * Chooses the title, whether OK writes into previousDoc or into a newly created document, and
   * how the date, scout name and team are seeded.
   */
  public enum DialogMode
  {New, Copy, Edit}

  /**
   * Holds every flex editor, some wrapped in BottomPanels; saveFlexFields and persistSelections
   * walk it recursively, so editors inside those wrappers are reached too.
   */
  private JInsetPanel flexFieldPanel = new LeftSidePanel(0, 10, true);

  /**
   * Captured once, when the dialog is built: Edit writes changes back into this document, and Copy
   * copies its content into the new one; both modes read its name, date, team and logo.
   */
  private Document previousDoc = MainApp.getCurrentDocument();
  /**
   * League used for defaults and the conference lookup; without a current document it comes from
   * my team manager.
   */
  private String previousDocLeague = (previousDoc != null) ? previousDoc.getLeague() :
      MainApp.getInstance().getMyTeamManager().getLeague();
  private DialogMode myMode = DialogMode.New;

  /**
   * The conference editor is built from this field rather than from the project's list, and it is
   * placed directly before the team row.
   */
  private static final FlexField conference = new FlexField("conference", FlexField.LIST, "conferences", true);

  //Buttons
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");

  JButton addTeamButton = new JButton("Add Team...");
  JButton addPreparedByButton = new JButton("Add Prepared By...");
  JButton chooseLogo = new JButton("Change...");
  /**
   * Each stays null when the project has no flex field with the matching label; later code checks
   * teamList and statSeasonList for null before wiring them.
   */
  FlexEditor leagueList = null;
  FlexEditor teamList = null;
  FlexEditor conferenceList = null;
  FlexEditor seasonList = null;
  FlexEditor statSeasonList = null;
  FlexEditor preparedByList = null;

  FlowPanel buttonBar = new FlowPanel(1, 10, 0,
                                        okButton,
                                        cancelButton);

  /**
   * Replaces the label of the "scout" field editor.
   */
  String documentType = Commons.getConfigValue("Document");
  JTextField logoTextField = new JTextField(10);
  JLabel teamLogo = new JLabel();
  /**
   * Added to the form and preselected only in Copy mode; when checked, OK rebuilds the tables for
   * the topic tree's document node.
   */
  JCheckBox updateStatChkBox = new JCheckBox("Rebuild Tables and Update Stats");

  /**
   * Width and height in pixels of the logo preview label and of the icons loaded for it.
   */
  public static final int LOGO_PREVIEW_SIZE = 50;

  /**
   * Copy gives "Copy " plus the configured document word, Edit gives "Edit " plus it, and New or
   * any other mode falls to "Create New ".
   */
  private static String getDialogTitle(DialogMode mode)
  {
    String dialogTitle;
    switch(mode)
    {
      case Edit :
        dialogTitle = "Edit "+Commons.getConfigValue("Document"); break;
      case Copy :
        dialogTitle = "Copy "+Commons.getConfigValue("Document"); break;
      default :
        dialogTitle = "Create New "+Commons.getConfigValue("Document"); break;
    }
    return dialogTitle;
  }

  /**
   * Because the dialog is modal and the constructor ends with setVisible(true), the constructor
   * returns only after the dialog is disposed.
   */
  public NewScoutDialog(JFrame owner, DialogMode mode)
  {
    super(owner, getDialogTitle(mode), true);
    myMode = mode;
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        NewScoutDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // doc stays null in Edit mode; currentDoc is the document that every later step writes to.
        Document doc = null;
        Document currentDoc = null;
        // Read before any document is created, because newDocument takes the season.
        String season = (String) NewScoutDialog.this.seasonList.getValue();
        switch (myMode)
        {
          case Edit :
            currentDoc = previousDoc;
            break;
          case Copy :
            // The copy runs before saveFlexFields, so the values entered in the dialog overwrite
            // the ones copied from the previous document.
            doc = MainApp.getInstance().getDocumentsManager().newDocument(null,
                                                                          season);
            currentDoc=doc;
            if (previousDoc != null)
            {
              currentDoc.getFullDocument().copyFrom(
                  previousDoc.getFullDocument());
            }
            break;
          default :
            doc = MainApp.getInstance().getDocumentsManager().newDocument(null, season);
            currentDoc=doc;
            break;
        }
        // Flex values are written before updateDocument, so the update includes them.
        saveFlexFields(flexFieldPanel.getComponents(), currentDoc);

        ImageManager.register(logoTextField.getText());
        currentDoc.getFullDocument().setLogo(logoTextField.getText());
        // Only New and Copy call saveValue on each editor; Edit leaves the stored selections
        // unchanged.
        if (myMode != DialogMode.Edit)
        {
          persistSelections(flexFieldPanel.getComponents());
        }
        MainApp.getInstance().getDocumentsManager().updateDocument(currentDoc);

        if(updateStatChkBox.isSelected())
        {
          // The restore below acts on the topic tree's document node, so this checks that
          // currentDoc is now the current document; it runs only when assertions are enabled.
          assert Objects.equals(MainApp.getCurrentDocument().getUid(),currentDoc.getUid());
          // Restores tables only, with no prompt, and then reloads the topic tree with currentDoc.
          new RestoreDefaultsAction().setPromptUser(false).setTablesOnly(true).setRestoreNode(ApplicationFrame.getTopicTree().getDocumentNode()).actionPerformed(null);
          ApplicationFrame.getTopicTree().setDocument(currentDoc);
        }
        NewScoutDialog.this.dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        NewScoutDialog.this.dispose();
      }
    });
    addTeamButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String league = (String)leagueList.getValue();
        String season = (String)seasonList.getValue();
        // The wizard gets the selected league in both league arguments, plus the selected season.
        NewTeamWizard wizard =
          new NewTeamWizard(ApplicationFrame.getInstance(), league,
                            league, season);
        String newTeamKey = wizard.showDialog();
        if (newTeamKey != null)
        {
          // Caches are cleared before refreshField so the refreshed team list can include the new
          // team; a null key leaves the list as it was.
          StatsManager.invalidateAllCaches();
          teamList.refreshField();

          // Selects the first TeamInfo whose name matches the returned key, ignoring case.
          for(int i=0; i<=((JComboBox)teamList.getEditor()).getItemCount()-1;i++)
          {
            TeamInfo ti = (TeamInfo)((JComboBox)teamList.getEditor()).getItemAt(i);
            if(ti.getName().equalsIgnoreCase(newTeamKey))
            {
              teamList.setValue(ti);
              break;
            }
          }

          // Runs whether or not the loop found a match, and passes the key string rather than a
          // TeamInfo.
          teamList.setValue(newTeamKey);
        }
      }
    });
    addPreparedByButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e) {
          String s = (String) JOptionPane.showInputDialog(
              ApplicationFrame.getInstance(),
              "Please enter the new Prepared By name:",
              "Add Prepared By",
              JOptionPane.PLAIN_MESSAGE,
              null, null, "");

          // A cancelled dialog (null) or blank input is ignored; otherwise the trimmed name is
          // added, the library view updated, and the refreshed list selects that name.
          if ((s != null) && (s.trim().length() > 0)) {
            MainApp.getInstance().getDocumentsManager().addPreparedBy(s.trim());
            ApplicationFrame.getDocumentLibrary().updateView();
            preparedByList.refreshField();
            preparedByList.setValue(s.trim());
          }
        }
      }
    );

    chooseLogo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        changeLogo();
      }
    });

    // With no league from the previous document or my team manager, the first league StatsManager
    // returns is used.
    String docLeague = previousDocLeague != null? previousDocLeague:StatsManager.getLeagues().get(0);
    // With no open project the list is empty, so no flex editors are created.
    List<FlexField> flexFieldList =
        MainApp.getInstance().isProjectOpen() ?
                                                         MainApp.getProject().
                                                             getFlexFields() :
                                                     Collections.emptyList();
    for (FlexField ff : flexFieldList)
    {
      // A field whose list is "teams" gets type 3 before its editor is built, so the editor is
      // created with that type.
      if(ff.getList().equals("teams"))
        ff.setType(3);

      FlexEditor fe = new FlexEditor(ff, this);

      if ("team".equals(ff.getLabel()))
      {
        teamList = fe;
        JComboBox teamCombo = (JComboBox)teamList.getEditor();
        // Any item event, select or deselect, resets the preview to the default logo path, so
        // changing the team discards a custom logo.
        teamCombo.addItemListener(new ItemListener()
        {
          @Override
          public void itemStateChanged(ItemEvent e)
          {
            updateTeamLogo(defaultLogo());
          }
        });
        // Looks up the conference of the previous document's team, or of my team when no document
        // is current, in previousDocLeague, and preselects it.
        String prevDocConf = StatsManager.getConference(previousDocLeague, previousDoc == null ? MainApp.getInstance().getMyTeamManager().getTeamName() : previousDoc.getTeam());
        conferenceList = new FlexEditor(conference, this);
        conferenceList.setValue(prevDocConf);
        flexFieldPanel.add(conferenceList);

        teamList.setPreferredSize(new Dimension(220, 42));
        teamLogo.setPreferredSize(new Dimension(NewScoutDialog.LOGO_PREVIEW_SIZE, NewScoutDialog.LOGO_PREVIEW_SIZE));


        // The team editor, Add Team button, logo preview and Change button share one row.
        flexFieldPanel.add(new BottomPanel(0, 5, false, teamList, addTeamButton, teamLogo, chooseLogo));
      }
      else if ("conference".equals(ff.getLabel()))
      {
        // Reuses the editor built in the team branch instead of the one just created, so the value
        // and visibility set below apply to it and it is not added again.
        fe = conferenceList;
      }
      else if ("league".equals(ff.getLabel()))
      {
        flexFieldPanel.add(fe);
        leagueList = fe;
      }
      else if ("season".equals(ff.getLabel()))
      {
        flexFieldPanel.add(fe);
        seasonList = fe;
        // The first field labeled "statSeason" is looked up so its editor sits directly after the
        // season editor.
        Optional<FlexField> statSeason = flexFieldList.stream().filter(field -> field.getLabel().equals("statSeason")).findFirst();
        if (statSeason.isPresent())
        {
          if (statSeasonList == null)
            statSeasonList = new FlexEditor(statSeason.get(), this);
          flexFieldPanel.add(statSeasonList);
        }
      }
      else if ("statSeason".equals(ff.getLabel()))
      {
        // Reuses the editor placed after the season so it is not added twice. When the stat season
        // comes first, its editor is kept here and placed once the season is reached.
        if (statSeasonList == null)
          statSeasonList = fe;
        fe = statSeasonList;
      }
      else if ("preparedBy".equals(ff.getLabel()))
      {
        preparedByList = fe;
        preparedByList.setPreferredSize(new Dimension(220, 42));
        flexFieldPanel.add(new BottomPanel(0, 5, false, preparedByList, addPreparedByButton));
      }
      else
      {
        flexFieldPanel.add(fe);
      }

      // This second chain sets each editor's starting value; the chain above only placed the
      // editors.
      if ("league".equals(ff.getLabel()))
      {
        // The league is seeded from docLeague in every mode.
        fe.setValue(docLeague);
      }
      else if ("date".equals(ff.getLabel()))
      {
        // Edit keeps the document's date; New and Copy start from today.
        switch (myMode)
        {
          case Edit :
            fe.setValue(previousDoc.getDate());
            break;
          default :
            fe.setValue(new Date());
        }
      }
      else if ("scout".equals(ff.getLabel()))
      {
        // For example, a previous name "Week 3" becomes "Copy of Week 3" in Copy mode, stays "Week
        // 3" in Edit, and New starts empty.
        switch (myMode)
        {
          case Edit :
            fe.setValue(previousDoc.getName());
            break;
          case Copy :
            fe.setValue("Copy of "+previousDoc.getName());
            break;
          default :
            fe.setValue("");
        }
        fe.setLabel(documentType);
      }
      else if ("team".equals(ff.getLabel()))
      {
        switch(myMode)
        {
          case Copy:
          case Edit:
            // Builds a TeamInfo from the previous team key; New leaves the combo at its initial
            // selection.
            TeamInfo teamInfo = new TeamInfo(previousDoc.getTeam());
            teamList.setValue(teamInfo);
            break;
          default:
            break;
        }
      }
      else
      {
        Object value;
        // Edit reads every field from previousDoc; New and Copy with a previous document take its
        // conference as is, while other fields use getLastValue; with no previous document every
        // field takes that path.
        if (previousDoc==null || (myMode!=DialogMode.Edit && !"conference".equals(ff.getLabel())))
        {
          Object def=null;
          if("season".equals(ff.getLabel())||"statSeason".equals(ff.getLabel()))
          {
            try
            {
              // Uses the first season StatsManager lists for the league; any exception falls back
              // to SeasonComboBox's current season.
              def = StatsManager.getSeasons(docLeague).get(0);
            }
            catch(Exception e)
            {
              def = SeasonComboBox.getCurrentSeason();
            }
          }
          else if(previousDoc!=null)
          {
            def = previousDoc.getFlexFieldData(ff.getLabel());
          }
          // getLastValue receives the default computed above, which stays null for a non-season
          // field when there is no previous document.
          value = ff.getLastValue(def);
        }
        else
          value = previousDoc.getFlexFieldData(ff.getLabel());
        fe.setValue(value);
      }

      // The conference editor's visibility set here is overridden by the league listener and by
      // the deferred setup below.
      fe.setVisible(ff.isVisible());
    }
    // Only Copy shows the checkbox, preselected, so a copy rebuilds its tables by default.
    if(mode == DialogMode.Copy)
    {
      updateStatChkBox.setSelected(true);
      flexFieldPanel.add(updateStatChkBox);
    }
    JLabel helpLabel = new JLabel(Commons.getConfigValue("NewDocumentHelp"));
    helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));

    ((JComboBox)leagueList.getEditor()).addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // Only SELECTED events act, so a league change is handled once rather than also for the
        // deselected item.
        if(e.getStateChange()==ItemEvent.SELECTED)
        {
          String league = (String)leagueList.getValue();
          if (teamList!=null)
          {
            // The conference chooser shows only when the league has more than 50 teams; with 48 it
            // is hidden and getConference returns null.
            conferenceList.setVisible(StatsManager.getTeams(league).size()>50);
            if(conferenceList.isVisible())
            {
              conferenceList.refreshField();
            }
            teamList.refreshField();
          }
          seasonList.refreshField();
          if (statSeasonList!=null)
          {
            statSeasonList.refreshField();
          }
          updateTeamLogo(defaultLogo());
          // Adding teams is allowed only for leagues that are not WellaRel leagues.
          addTeamButton.setEnabled(! StatsManager.getStatsConnection(league).isWellaRelLeague());
        }
      }
    });


    // Wired only when a team field exists, because conferenceList is created only in the team
    // branch.
    if(teamList!=null)
    {
      ((JComboBox)conferenceList.getEditor()).addItemListener(new ItemListener()
      {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
          if(e.getStateChange()==ItemEvent.SELECTED)
          {
            teamList.refreshField();
            updateTeamLogo(defaultLogo());
          }
        }
      });


      // Queued on the event thread; the modal setVisible(true) below keeps handling events, so
      // this runs while the dialog is open, after the values above are set.
      SwingUtilities.invokeLater(new Runnable()
        {
        @Override
        public void run()
        {

          String league = (String)leagueList.getValue();

          addTeamButton.setEnabled(! StatsManager.getStatsConnection(league).isWellaRelLeague());

          // Uses previousDocLeague rather than the league now selected.
          conferenceList.setVisible(StatsManager.getTeams(previousDocLeague).size()>50);

          teamList.refreshField();
          // Edit and Copy show the previous document's logo; New shows the default logo only when
          // a team is selected.
          switch(myMode)
          {
            case Edit:
              updateTeamLogo(previousDoc.getLogo());
              break;
            case Copy:
              updateTeamLogo(previousDoc.getLogo());
              break;
            case New:
              if (teamList.getValue()!=null)
                  updateTeamLogo(defaultLogo());
              break;
            default: break;
          }
        }
      });
    }
    if (statSeasonList!=null)
    {
      final JComboBox statSeasonCombo = (JComboBox)statSeasonList.getEditor();

      // keep the stat season in step with the season while they match
      ((JComboBox)seasonList.getEditor()).addItemListener(new ItemListener()
      {
        // Swing fires DESELECTED for the old item before SELECTED for the new one, so this holds
        // the old season when SELECTED arrives.
        private String prevSeason = null;
        @Override
        public void itemStateChanged(ItemEvent itemEvent)
        {
          if (itemEvent.getStateChange() == ItemEvent.SELECTED)
          {
            // With season and stat season both S1, choosing S2 stores S1 on deselect, then sees
            // that the stat season equals S1 and moves it to S2; a stat season set to S0 stays
            // put.
            if (prevSeason != null && prevSeason.equals(statSeasonCombo.getSelectedItem()))
            {
              statSeasonCombo.setSelectedItem(itemEvent.getItem());
            }
          }

          else
          {
            prevSeason = itemEvent.getItem().toString();
          }
        }
      });
    }

    JTitledPanel main = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
    main.setInset(10);
    main.add(helpLabel, BorderLayout.NORTH);
    main.add(flexFieldPanel, BorderLayout.CENTER);
    main.add(buttonBar, BorderLayout.SOUTH);

    // The help label gets the panel's preferred width, so its height covers the wrapped lines.
    setLabelPreferredSize(helpLabel, flexFieldPanel.getPreferredSize().width);

    BorderPanel p = new BorderPanel(main);
    p.setBackground(Color.white);
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    getContentPane().setBackground(Color.white);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(p, BorderLayout.CENTER);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setResizable(false);
    pack();

    Rectangle screen = getGraphicsConfiguration().getBounds();
    Insets screenInsets =
        Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
    // When the packed height exceeds the screen height minus the insets, such as a taskbar, the
    // spacing is tightened and the fields scroll.
    if (getHeight() > screen.height - screenInsets.top - screenInsets.bottom)
    {
      //compress the space between the fields
      flexFieldPanel.setInsets(5);
      //add a scroll pane if there are too many fields
      JScrollPane scrollPane =
          new JScrollPane(flexFieldPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // The scroll pane replaces the panel in CENTER; the width grows by the scrollbar width plus
      // 10 pixels and the height is clamped to the usable height.
      main.add(scrollPane, BorderLayout.CENTER);
      setSize(getWidth() +
              (int)scrollPane.getVerticalScrollBar().getPreferredSize().
              getWidth() + 10, screen.height - screenInsets.top -
              screenInsets.bottom);
    }
    // Centered on the full screen bounds, not on the area inside the insets.
    setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
    setVisible(true);
  }

  /**
   * Descends into any Container that is not a FlexEditor; hidden editors, such as a hidden
   * conference, are saved too, and a repeated label keeps the last editor's value.
   */
  private void saveFlexFields(Component[] fields, Document doc)
  {
    for (Component c : fields)
    {
      if (c instanceof FlexEditor)
      {
        FlexEditor fe = (FlexEditor) c;
        doc.getFullDocument().setFlexFieldData(fe.getField().getLabel(), fe.getValue());
      }
      else if (c instanceof Container)
      {
        saveFlexFields(((Container) c).getComponents(), doc);
      }
    }
  }

  /**
   * Same walk as saveFlexFields, but calls saveValue on each editor.
   */
  private void persistSelections(Component[] fields)
  {
    for (Component c : fields)
    {
      if (c instanceof FlexEditor)
      {
        FlexEditor fe = (FlexEditor) c;
        fe.saveValue();
      }
      else if (c instanceof Container)
      {
        persistSelections(((Container) c).getComponents());
      }
    }
  }

  /**
   * Returns the league currently selected using this dialog
   * @return League matching the selection
   */
  public String getLeague()
  {
    // Falls back to previousDocLeague when the project has no league field.
    if (leagueList!=null)
      return (String)leagueList.getValue();
    return previousDocLeague;
  }

  /**
   * Returns the conference currently selected using this dialog
   * @return Conference matching the selection; null, if none is selected
   */
  public String getConference()
  {
    // Returns null when the conference chooser is missing, hidden, or set to "< All >".
    if(conferenceList != null && conferenceList.isVisible() && !conferenceList.getValue().equals("< All >"))
      return (String)conferenceList.getValue();
    return null;
  }

  public void changeLogo()
  {
    DataTree dataTree = new DataTree();
    // OpponentLogoDialog gets the logo, league and team in a DataTree; the "logo" entry is read
    // back once its constructor returns and applied to the preview.
    dataTree.put("logo", logoTextField.getText());
    dataTree.put("league", leagueList.getValue());
    dataTree.put("team", teamList.getValue());
    new OpponentLogoDialog(ApplicationFrame.getInstance(), dataTree);
    updateTeamLogo(dataTree.getString("logo"));
  }

  private String defaultLogo()
  {
    // Example: league L and team T give "logos/L/T.png", using each value's string form; below
    // ADVANCED, or without a league or team editor, the path is empty.
    if(leagueList != null && teamList != null)
      return License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) ? "logos/"+leagueList.getValue()+"/"+ teamList.getValue()+".png" : "";
    return "";
  }

  private void updateTeamLogo(String logo)
  {
    // Set first, because imageReady reads the path from the text field, not from the argument.
    logoTextField.setText(logo);
    teamLogo.setIcon(null);
    // When prepImage returns false, "(Loading Logo...)" is shown until the task's callbacks
    // replace it.
    if (!ImageManager.prepImage(new ImageManager.ImageTask(logo) {
      public void imageReady(boolean deferred) {
        Icon logoImage;
          logoImage = ImageManager.getImageIcon(logoTextField.getText(), NewScoutDialog.LOGO_PREVIEW_SIZE);
        if (logoImage != null)
        {
          teamLogo.setIcon(logoImage);
          teamLogo.setText("");
        }
        else
        {
          imageUnavailable();
        }

      }
      public void imageUnavailable()
      {
        // The failure text is shown only when samePath accepts the path now in the text field.
        if (samePath(logoTextField.getText()))
        {
          teamLogo.setIcon(null);
          teamLogo.setText("(Logo Not Found)");
        }
      }
    }))
    {
      teamLogo.setText("(Loading Logo...)");
    }
  }



  private void setLabelPreferredSize(JLabel label, int labelWidth)
  {
    Font labelFont = label.getFont();
    int fontHeight = label.getFontMetrics(labelFont).getHeight();
    int stringWidth = label.getFontMetrics(labelFont).stringWidth(label.getText());
    // Example: text 900 px wide in a 400 px width gives 900/400 = 2 by integer division, plus 1,
    // so 3 lines of fontHeight+2 each; the width of 1 leaves the real width to the layout.
    int linesCount = (int) Math.floor(stringWidth / labelWidth) + 1;
    label.setPreferredSize(new Dimension(1,(fontHeight+2) * linesCount));
  }
}
