/*
 * Shows a modal dialog that edits a basketball play's court and, when play fields are shown, its
 * name, team, series, season and type. The constructor picks a starting court from the given
 * frame, the given play, the court last saved in preferences, or a default NBA court, in that
 * order. It then loads the controls from that court and builds the layout. It shows the dialog and
 * returns only after the dialog closes. Each control change goes through updatePreview, which
 * builds a new court from the controls and shows it. OK writes that court to one frame or to the
 * whole play and saves it to preferences, while Cancel sets play to null.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtPreview;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.annotation.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BasketballCourtEditor extends JDialog implements CourtEditor
{
   /**
    * Every visible label and message comes from this one static bundle, including the FIBA prefix
    * tested in enableCheckboxes.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

   public JTextField name = new JTextField("", 25);
   /**
    * Both label combos are filled once here from the current project; the Add buttons later swap
    * in fresh models.
    */
   public JComboBox team = new JComboBox(Project.getCurrent().getTeamSet().getLabels());
   public JComboBox series = new JComboBox(Project.getCurrent().getSeriesSet().getLabels());
   public SeasonComboBox season = new SeasonComboBox(false);
   /**
    * Index 0 means a normal play and index 1 a building block; the constructor and the OK handler
    * both rely on this order.
    */
   public JComboBox type = new JComboBox(new String[] {resourceBundle.getString("play1"), resourceBundle.getString("building.block")});
   public JButton addTeam = new JButton(resourceBundle.getString("add"));
   public JButton addSeries = new JButton(resourceBundle.getString("add"));

   /**
    * Starts empty; the constructor fills it with the league list sorted by display text.
    */
   public JComboBox<BasketballCourt.League> courtType = new JComboBox<>();
   /**
    * Makes the region radio buttons exclusive; leaveAsIsCourt joins the group only in court-only
    * mode.
    */
   ButtonGroup cGroup = new ButtonGroup();
   public JRadioButton foreCourt = new JRadioButton(resourceBundle.getString("forecourt"));
   public JRadioButton backCourt = new JRadioButton(resourceBundle.getString("backcourt"));
   public JRadioButton fullCourt = new JRadioButton(resourceBundle.getString("full.court"));
   /**
    * When this is chosen, the other three region buttons are all unselected, so updatePreview
    * passes false for forecourt, backcourt and full court.
    */
   public JRadioButton leaveAsIsCourt = new JRadioButton(resourceBundle.getString("leave.as.is"));
   /**
    * Always starts unticked; its state is not among the values passed to configure, and
    * enableCheckboxes enables it only while full court is not selected.
    */
   public JCheckBox zoomOnGoal = new JCheckBox(resourceBundle.getString("zoom.on.goal"));
   public JCheckBox includeOOB = new JCheckBox(resourceBundle.getString("include.out.of.bounds"));
   public JCheckBox endOOB = new JCheckBox(resourceBundle.getString("end"));
   public JCheckBox leftOOB = new JCheckBox(resourceBundle.getString("left"));
   public JCheckBox rightOOB = new JCheckBox(resourceBundle.getString("right"));
   public JCheckBox applyToAllFrames = new JCheckBox(resourceBundle.getString("apply.changes.to.all.frames.in.play"), false);

   public JCheckBox showGoal = new JCheckBox(resourceBundle.getString("show.goal"));
   public JCheckBox showNoChargeArea = new JCheckBox(resourceBundle.getString("show.no.charge.area"));
   public JCheckBox showLanes = new JCheckBox(resourceBundle.getString("show.lanes"));
   public JCheckBox showLaneMarkings = new JCheckBox(resourceBundle.getString("show.lane.markings"));
   public JCheckBox show3PtLine = new JCheckBox(resourceBundle.getString("show.3.point.line"));
   public JCheckBox showAdditionalLines = new JCheckBox(resourceBundle.getString("show.additional.court.lines"));
   public JCheckBox showMidcourtCircle = new JCheckBox(resourceBundle.getString("show.midcourt.circle"));

   public CourtPreview preview = new CourtPreview();

   /**
    * Replaced by a freshly built court on every updatePreview call, so it always reflects the
    * current controls rather than the court first read from the play.
    */
   public BasketballCourt court;

   /**
    * The last court accepted with OK is stored here as bytes under LAST_BASKETBALLCOURT and read
    * back when no play is given.
    */
   private static final Preferences prefs = ProgramSettings.getPreferences();
   public static final String LAST_BASKETBALLCOURT = "last.basketballCourt";

   JButton ok = new JButton(resourceBundle.getString("ok"));
   JButton cancel = new JButton(resourceBundle.getString("cancel"));

   /**
    * Null after Cancel, which is how getPlay reports that the edit was abandoned.
    */
   Play play;
   Frame frame;

   /**
    * Opens a dialog for a new play with the play fields shown.
    */
   public BasketballCourtEditor(java.awt.Frame owner)
   {
      this(owner, null, null, true);
   }

   /**
    * Opens a dialog for a new play; passing false gives a court-only editor.
    */
   public BasketballCourtEditor(java.awt.Frame owner, boolean showPlayFields)
   {
      this(owner, null, null, showPlayFields);
   }

   /**
    * A null p means a new play is built here; a given p with null f edits the play's own court;
    * showPlayFields false hides the play fields. The dialog is shown before this returns, so
    * callers read getPlay and getCourt right after construction.
    */
   @Inject public BasketballCourtEditor(@Assisted java.awt.Frame parent, @Assisted @Nullable Play p, @Assisted @Nullable Frame f, @Assisted boolean showPlayFields)
   {
      super(parent, Commons.getAppName(), true);
      // The court-only title overrides the new or edit play title.
      String title = (p == null) ? resourceBundle.getString("new.play") : resourceBundle.getString("edit.play");
      if (!showPlayFields) title = resourceBundle.getString("edit.court");

      team.setMaximumRowCount(30);
      team.setPreferredSize(new Dimension(75, team.getHeight()));
      series.setMaximumRowCount(30);
      series.setPreferredSize(new Dimension(75, series.getHeight()));
      type.setMaximumRowCount(30);
      name.setFont(name.getFont().deriveFont(Font.BOLD));

      // The preview's background fill follows the open play editor, and defaults to true when no
      // play editor is open.
      preview.getRenderProperties().highlightVisibleRectangle = true;
      preview.getRenderProperties().fillColorBackground = (FastDrawController.currentPlayEditor() != null) ? FastDrawController.currentPlayEditor().renderProps.fillColorBackground : true;

      cGroup.add(foreCourt);
      cGroup.add(backCourt);
      cGroup.add(fullCourt);

      // Only in court-only mode does leave-as-is exist, and choosing it disables the out-of-bounds
      // boxes, since it keeps the region unchanged.
      if (!showPlayFields)
      {
         cGroup.add(leaveAsIsCourt);
         leaveAsIsCourt.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               includeOOB.setEnabled(!leaveAsIsCourt.isSelected());
               endOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
               leftOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
               rightOOB.setEnabled(!leaveAsIsCourt.isSelected() && includeOOB.isSelected());
            }
         });
      }

      // A frame's court takes priority over the play's court.
      if (p != null)
      {
         if (f == null)
            court = (BasketballCourt)p.getCourt().copy();
         else
            court = (BasketballCourt)f.getCourt().copy();
      }

      if (court == null)
      {
         // The preference key may be absent, in which case null bytes go to the factory.
         court = (new BasketballCourtFactory().read(prefs.getByteArray(LAST_BASKETBALLCOURT, null)));
      }

      if (court == null)
      {
         // Going by the argument order used in updatePreview, this default is a forecourt with no
         // out-of-bounds area and no side excluded.
         court = (new NBACourt().configure(true, false, false, false, false, false, false, false));
      }


      // A new play takes team, series, season and type from the library's current selection,
      // receives the starting court, and is stamped with generator and author details; its first
      // frame becomes the frame being edited.
      if (p == null)
      {
         p = new Play(Project.getCurrent());
         p.setTeam(FastDrawController.currentPlayLibrary().getOperableTeam());
         p.setSeries(FastDrawController.currentPlayLibrary().getOperableSeries());
         p.setSeason(FastDrawController.currentPlayLibrary().getSelectedOrCurrentSeason());
         p.setBuildingBlock(FastDrawController.currentPlayLibrary().isBuildingBlock());
         p.setCourt(court);
         p.setGenerator(Product.FASTDRAW.getName());
         p.setGeneratorVersion(FastDrawBuildVersion.getVersion());
         p.setAuthorId(License.getInstance().getUser().getUserId());
         p.setAuthorName(License.getInstance().getUser().getDisplayName());

         f = p.get(0);
      }

      play = p;
      frame = f;

      name.setText(play.getName());
      team.setSelectedItem(play.getTeam());
      series.setSelectedItem(play.getSeries());
      season.selectYear(play.getSeason());
      type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);

      // Sorted by display text so the combo lists leagues alphabetically.
      Vector<BasketballCourt.League> leagueVector = BasketballCourt.LeagueList.toVector();
      leagueVector.sort(Comparator.comparing(BasketballCourt.League::toString));
      courtType.setModel(new DefaultComboBoxModel<>(leagueVector));

      courtType.setSelectedItem(court.getLeague());
      foreCourt.setSelected(court.isForeCourt());

      backCourt.setSelected(court.isBackCourt());
      fullCourt.setSelected(court.isFullCourt());
      zoomOnGoal.setSelected(false);

      includeOOB.setSelected(court.isIncludeOOB());
      // The court stores exclusion flags, so each side box is ticked when that side is not
      // excluded.
      endOOB.setSelected(!court.isExcludeEndOOB());
      leftOOB.setSelected(!court.isExcludeLeftOOB());
      rightOOB.setSelected(!court.isExcludeRightOOB());

      showGoal.setSelected(court.isShowGoal());
      showNoChargeArea.setSelected(court.isShowNoChargeArea());
      showLanes.setSelected(court.isShowLanes());
      showLaneMarkings.setSelected(court.isShowLaneMarkings());
      show3PtLine.setSelected(court.isShow3PtLine());
      showAdditionalLines.setSelected(court.isShowAdditionalLines());
      showMidcourtCircle.setSelected(court.isShowMidcourtCircle());

      // The box starts ticked when every used frame already shares one court. It also keeps this
      // value in court-only mode, where it is hidden.
      applyToAllFrames.setSelected(isPlayAllOneCourt(p));

      // Called before any listener is attached, so the setters above fire no rebuilds. This first
      // call already replaces the court with one built only from the controls.
      updatePreview();

      showGoal.addItemListener(updateItemListener);
      showNoChargeArea.addItemListener(updateItemListener);
      showLanes.addItemListener(updateItemListener);
      showLaneMarkings.addItemListener(updateItemListener);
      show3PtLine.addItemListener(updateItemListener);
      showAdditionalLines.addItemListener(updateItemListener);
      showMidcourtCircle.addItemListener(updateItemListener);
      foreCourt.addItemListener(updateItemListener);
      backCourt.addItemListener(updateItemListener);
      fullCourt.addItemListener(updateItemListener);
      zoomOnGoal.addItemListener(updateItemListener);
      // The four out-of-bounds boxes share a listener that keeps them consistent before refreshing
      // the preview.
      includeOOB.addItemListener(updateOutOfBounds);
      endOOB.addItemListener(updateOutOfBounds);
      leftOOB.addItemListener(updateOutOfBounds);
      rightOOB.addItemListener(updateOutOfBounds);
      courtType.addItemListener(updateItemListener);

      //
      // Create Components and Panels
      //

      JPanel fieldsPanel = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));
      fieldsPanel.add(new JLabel(resourceBundle.getString("play.name")));
      fieldsPanel.add(name);
      fieldsPanel.add(new JLabel(resourceBundle.getString("type")));
      fieldsPanel.add(type);
      fieldsPanel.add(new JLabel(resourceBundle.getString("team")));
      fieldsPanel.add(new BorderPanel(10, new Component[]{team, null, null, null, addTeam}));
      fieldsPanel.add(new JLabel(resourceBundle.getString("season")));
      fieldsPanel.add(season);
      fieldsPanel.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
      fieldsPanel.add(new BorderPanel(10, new Component[]{series, null, null, null, addSeries}));
      // The two spacers pad the field grid to twelve cells.
      fieldsPanel.add(new JSpacer(0, 0));
      fieldsPanel.add(new JSpacer(0, 0));

      JInsetPanel courtTypePanel = new MatrixPanel(new Object[]{
         1, 2, 20, 0,
         resourceBundle.getString("court.type"), courtType
      });
      courtTypePanel.setInsets(25, 10, 10, 10);
      courtTypePanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court")));

      // In play mode a spacer takes leave-as-is's cell, so the layout keeps the same shape in both
      // modes.
      JInsetPanel regionPanel = new MatrixPanel(new Object[]{
         0, 2, 20, 0,
         resourceBundle.getString("region"), foreCourt, "",
         backCourt, "",
         fullCourt, new JSpacer(0, 0),
         showPlayFields ? new JSpacer(0, 0) : leaveAsIsCourt,
         resourceBundle.getString("options"), includeOOB, new JSpacer(0, 0),
         new FlowPanel(new Object[]{
            0, 10, 0,
            new JSpacer(0, 0), endOOB, leftOOB, rightOOB
         })
      });
      regionPanel.setInsets(25, 10, 10, 10);
      regionPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("drawing.area")));

      JInsetPanel contentsPanel = new LeftSidePanel(new Object[]{
         showGoal,
         showNoChargeArea,
         showLanes,
         new FlowPanel(new Object[]{new JSpacer(40, 1), showLaneMarkings}),
         show3PtLine,
         showAdditionalLines,
         showMidcourtCircle
      });
      contentsPanel.setInsets(25, 10, 10, 10);
      contentsPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court.contents")));

      // Checks name, team, series and season in that order, but only when the play fields are
      // shown. The first failure shows a message, focuses that field and leaves the dialog open.
      ok.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            if (showPlayFields && name.getText().trim().length() == 0)
            {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.enter.a.play.name"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
               Focus.request(name);
            }
            else if (showPlayFields && team.getSelectedItem() == null)
            {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
               Focus.request(team);
            }
            else if (showPlayFields && series.getSelectedItem() == null)
            {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("please.select.a.0"), SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
               Focus.request(series);
            }
            else if (showPlayFields && season.getSelectedYear() <= 0)
            {
               JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.season"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
               Focus.request(season);
            }
            else
            {
               // When the play fields are hidden, applyToAllFrames is invisible but keeps the
               // value set from isPlayAllOneCourt, so a court-only edit always goes to the whole
               // play. Only a visible, unticked box limits the change to the single frame, and only
               // when a frame was given.
               if (!applyToAllFrames.isSelected() && showPlayFields && frame != null)
               {
                  // The restore manager is called before setCourt, so whatever it records sees the
                  // frame as it was before the change.
                  if (FastDrawController.currentPlayEditor() != null)
                     FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
                  frame.setCourt(court);
               }
               else
               {
                  if (FastDrawController.currentPlayEditor() != null)
                     FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);
                  play.setCourt(court);
               }
               // Play fields are written only when they were shown, so a court-only edit never
               // changes name, team, series, season or type.
               if (showPlayFields)
               {
                  play.setName(name.getText());
                  play.setTeam((LabelSet.Label)team.getSelectedItem());
                  play.setSeries((LabelSet.Label)series.getSelectedItem());
                  play.setSeason(season.getSelectedYear());
                  play.setBuildingBlock(type.getSelectedIndex() == 1);
               }
               // Marks the play modified in every accepted case, including a single-frame court
               // change.
               play.setModified();
               try
               {
                  // Saving the court lets the next new-play dialog start from it; any failure here
                  // is ignored, so OK still closes the dialog.
                  prefs.putByteArray(LAST_BASKETBALLCOURT, court.getBytes());
                  prefs.flush();
               }
               catch (Exception e1)
               {
               }
               dispose();
            }
         }
      });
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The court field is not cleared, so getCourt still returns the last preview court
            // after Cancel.
            play = null;
            dispose();
         }
      });

      addTeam.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Runs the new-team action with this dialog as owner, then reloads the combo so the
            // team just added appears and is selected.
            new NewTeamAction(BasketballCourtEditor.this).exec();

            // Update the combo box with the newly added team

            team.setModel(new DefaultComboBoxModel(Project.getCurrent().getTeamSet().getLabels()));
            team.setSelectedItem(Project.getCurrent().getTeamSet().getLastAdded());
         }
      });

      addSeries.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Same pattern as the team button: run the action, rebuild the model, and select the
            // series just added.
            new NewSeriesAction(BasketballCourtEditor.this).exec();

            // Update the combo box with the newly added series

            series.setModel(new DefaultComboBoxModel(Project.getCurrent().getSeriesSet().getLabels()));
            series.setSelectedItem(Project.getCurrent().getSeriesSet().getLastAdded());
         }
      });

      JPanel buttonPanel = new FlowPanel(new Object[]{1, 10, 10, ok, cancel});
      JPanel previewPanel = new BorderPanel(new Component[]{preview});
      previewPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("preview")));

      // Fields go across the top; the left column holds court type and preview, and the right
      // column holds region, contents, the apply box and the buttons.
      JInsetPanel main = new BorderPanel(10, 10, new Component[]{
         null, fieldsPanel,
         new TopPanel(new Object[]{
            new LeftSidePanel(new Object[]{0, 10, true, courtTypePanel, previewPanel}),
            new LeftSidePanel(new Object[]{0, 10, true, regionPanel, contentsPanel, applyToAllFrames, buttonPanel})
         })
      });
      main.setInsets(8);

      JTitledPanel t1 = new JTitledPanel(title, main);
      JPanel t2 = new BorderPanel(new Component[]{t1});
      t2.setBackground(Color.white);
      t2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      getContentPane().add(t2);

      // The window's close button is routed through the Cancel button, so closing the window
      // behaves exactly like Cancel.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            cancel.doClick();
         }
      });

      // Hidden before pack, so the dialog is sized without the play fields and the apply box.
      if (!showPlayFields)
      {
         fieldsPanel.setVisible(false);
         applyToAllFrames.setVisible(false);
      }

      pack();

      // Centres the dialog on the screen bounds of its own graphics configuration.
      Rectangle screen = this.getGraphicsConfiguration().getBounds();
      setLocation(screen.x + (screen.width - this.getWidth()) / 2, screen.y + (screen.height - this.getHeight()) / 2);

      // Suppress the library's empty-filter prompt while the dialog is open

      boolean bSavedPrompt = FastDrawController.currentPlayLibrary().getPromptUserIfFilterResultIsEmpty();
      // The previous setting is restored once setVisible returns, which for this modal dialog
      // happens after it closes.
      FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(false);

      this.setVisible(true);

      FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(bSavedPrompt);
   }

   /**
    * Compares each used frame's court with the first one using equals. For example, courts A, A, B
    * give false at the third frame. A null play or a play with no used frames gives true.
    */
   private boolean isPlayAllOneCourt(Play p)
   {
      if (p == null) return true;

      Court c = null;
      for (Frame f : p.getUsedFrames())
      {
         if (c == null)
         {
            c = f.getCourt();
         }
         else
         {
            if (!c.equals(f.getCourt()))
            {
               return false;
            }
         }
      }

      return true;
   }

   //
   // Listeners
   //

   private ItemListener updateItemListener = new ItemListener()
   {
      public void itemStateChanged(ItemEvent e)
      {
         updatePreview();
      }
   };

   /**
    * Keeps the rule that when out-of-bounds is ticked, at least one side is ticked too. Ticking it
    * with all sides clear re-ticks all three, and clearing the last side unticks it. The nested
    * setSelected calls re-enter this listener, but they find the rule already met.
    */
   private ItemListener updateOutOfBounds = new ItemListener()
   {
      public void itemStateChanged(ItemEvent e)
      {
         if (includeOOB.isSelected() && !endOOB.isSelected() && !leftOOB.isSelected() && !rightOOB.isSelected())
         {
            if (e.getItemSelectable() == includeOOB)
            {
               endOOB.setSelected(true);
               leftOOB.setSelected(true);
               rightOOB.setSelected(true);
            }
            else
            {
               includeOOB.setSelected(false);
            }
         }
         updatePreview();
      }
   };

   //
   // Private methods
   //

   private void enableCheckboxes()
   {
      showNoChargeArea.setEnabled(court.hasNoChargeArea());
      showLaneMarkings.setEnabled(showLanes.isSelected());

      if (!showLanes.isSelected())
      {
         showLaneMarkings.setSelected(false);
      }
      zoomOnGoal.setEnabled(!fullCourt.isSelected());

      // A league whose display text starts with the localized FIBA text cannot toggle additional
      // lines.
      showAdditionalLines.setEnabled(!court.getLeague().toString().startsWith(resourceBundle.getString("fiba")));

      // The side boxes are usable only when out-of-bounds is both enabled and ticked. It is
      // disabled while leave-as-is is chosen.
      endOOB.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
      leftOOB.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
      rightOOB.setEnabled(includeOOB.isEnabled() && includeOOB.isSelected());
   }

   private void updatePreview()
   {
      // Builds a new court for the selected league on every call. The last three configure
      // arguments invert the side boxes; for example, out-of-bounds ticked with only end ticked
      // passes true, false, true, true.
      court = new BasketballCourtFactory().create((BasketballCourt.League)courtType.getSelectedItem());
      court.configure(foreCourt.isSelected(), backCourt.isSelected(), fullCourt.isSelected(), false, includeOOB.isSelected(), !endOOB.isSelected(), !leftOOB.isSelected(), !rightOOB.isSelected());
      enableCheckboxes();

      court.setShowGoal(showGoal.isSelected());
      court.setShowNoChargeArea(showNoChargeArea.isSelected());
      court.setShowLanes(showLanes.isSelected());
      court.setShowLaneMarkings(showLaneMarkings.isSelected());
      court.setShow3PtLine(show3PtLine.isSelected());
      court.setShowAdditionalLines(showAdditionalLines.isSelected());
      court.setShowMidcourtCircle(showMidcourtCircle.isSelected());

      // The preview shows the rebuilt court over the frame being edited, which is the first frame
      // of a new play.
      preview.setCourt(court);
      preview.setFrame(frame, 0.0, 0.0);
   }

   //
   // Public methods
   //

   @Override public Play getPlay()
   {
      // Null when the dialog was cancelled or closed; otherwise the play the court was applied to.
      return play;
   }

   @Override public Court getCourt()
   {
      // The court most recently built by updatePreview, whether the dialog was accepted or
      // cancelled.
      return court;
   }
}
