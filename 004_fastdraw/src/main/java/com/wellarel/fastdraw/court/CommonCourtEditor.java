/*
 * Provides a dialog that edits a play's court and, when play fields are shown, the play's name,
 * type, team, series, season and category. Subclasses supply the court-specific parts: the
 * pitch-size model, the court options panel, the position scale factor, the court built for a
 * chosen pitch size, and settings persistence. The constructor only builds the JDialog, so a
 * subclass must call setupDialog and then showDialog. setupDialog calls setupPitch before anything
 * reads getCourt, so a court must exist by the time the panels are built. Widget listeners call
 * updatePreview or updateCourt, which copy widget state onto the current court and redraw the
 * preview. OK writes everything onto the play, while Cancel and window closing set play to null,
 * so getPlay returns null.
 */
package com.wellarel.fastdraw.court;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.MouseMultiAdapter;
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
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class CommonCourtEditor extends JDialog implements CourtEditor {
   /**
    * Shared by every instance and loaded once, when the class initialises; all labels, titles and
    * messages in the dialog come from it.
    */
   private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.fastdraw.court.Court");
   /**
    * Smallest width and height that validateSubCourt allows, in the same units as the court
    * rectangles, which the preview reaches through toFeet.
    */
   public static final int MIN_FIELD_SIZE = 10;
   private JTextField name = new JTextField("", 25);
   /**
    * The team, series and category lists are filled from Project.getCurrent() when the dialog
    * object is created, so a current project must already exist; the add buttons later rebuild the
    * team and series models.
    */
   private JComboBox team = new JComboBox(Project.getCurrent().getTeamSet()
      .getLabels());
   private JComboBox series = new JComboBox(Project.getCurrent()
      .getSeriesSet().getLabels());
   private JComboBox category = new JComboBox(Project.getCurrent()
      .getCategorySet().getLabels());
   public SeasonComboBox season = new SeasonComboBox(false);
   /**
    * Index 0 means an ordinary play and index 1 a building block; updatePlay and
    * createPlayInfoPanel both depend on this order.
    */
   private JComboBox type = new JComboBox(new String[]{
      resourceBundle.getString("play1"),
      resourceBundle.getString("building.block") });
   private JButton addTeam = new JButton(resourceBundle.getString("add"));
   private JButton addSeries = new JButton(resourceBundle.getString("add"));
   /**
    * Orientation and pitch size start with empty models until createCourtInfoPanel installs real
    * ones.
    */
   protected JComboBox orientation = new JComboBox();
   protected JComboBox pitchSize = new JComboBox();
   /**
    * The selected SCALE's value divided by getPositionScaleFactor becomes the court's position
    * scale.
    */
   protected JComboBox positionScale = new JComboBox(PositionStencil.SCALE
      .values());
   /**
    * Half, full and custom are made mutually exclusive in initSizeGroup; custom means the
    * rectangle came from a mouse drag in the preview.
    */
   protected JRadioButton half = new JRadioButton(resourceBundle
      .getString("half"));
   protected JRadioButton full = new JRadioButton(resourceBundle
      .getString("full"));
   private JRadioButton custom = new JRadioButton(resourceBundle
      .getString("custom"));
   private ButtonGroup sizeGroup = new ButtonGroup();
   private JLabel sizeLabel = new JLabel("");
   protected CourtPreview preview = new CourtPreview();
   /**
    * Replaced as a whole by updateCourt whenever the pitch size changes.
    */
   private CommonCourt court;
   private JButton ok = new JButton(resourceBundle.getString("ok"));
   private JButton cancel = new JButton(resourceBundle.getString("cancel"));
   /**
    * Becomes null when the dialog is cancelled or closed.
    */
   private Play play;
   private Frame frame;
   private boolean showPlayFields;
   private SportModule sportModule;
   /**
    * Lets the user drag a sub-court rectangle on the preview: press starts it, drag resizes it
    * live, and release clamps it with validateSubCourt.
    */
   MouseMultiAdapter previewMouseAdapter = new MouseMultiAdapter() {
      Point startPoint;
      Point endPoint;
      Rectangle2D.Double dragRect = new Rectangle2D.Double();

      public void mousePressed(MouseEvent e) {
         // Both points start at the press, so the mouseDragged call right after builds a
         // zero-sized rectangle there. Selecting custom fires the item listener, and
         // updateSubCourtRectangle then leaves the dragged rectangle alone.
         startPoint = endPoint = e.getPoint();
         mouseDragged(e);
         custom.setSelected(true);
      }

      public void mouseReleased(MouseEvent e) {
         // Clamping happens only on release, so while dragging the rectangle may be smaller than
         // the minimum or outside the court. For example, a click with no drag gives a 0 by 0
         // rectangle, which becomes MIN_FIELD_SIZE square at the press point.
         dragRect = validateSubCourt(dragRect);
         getCourt().setSubCourtRectangle(dragRect);
         preview.repaint();

         endPoint = startPoint = null;
      }

      public void mouseDragged(MouseEvent e) {
         endPoint = e.getPoint();
         // setFrameFromDiagonal accepts the corners in any order, so dragging up or to the left
         // also gives a positive width and height.
         dragRect.setFrameFromDiagonal(preview.toFeet(startPoint), preview
            .toFeet(endPoint));
         getCourt().setSubCourtRectangle(dragRect);
         preview.repaint();
      }
   };
   /**
    * Item listeners fire for both the deselected and the selected item, so one change can run
    * updatePreview twice; each run recomputes from the widgets, so the result is the same.
    */
   protected ItemListener updateItemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         updatePreview();
      }
   };

   protected void addUpdateItemListenerTo(ItemSelectable... components) {
      for (ItemSelectable component : components) {
         component.addItemListener(updateItemListener);
      }
   }

   private ChangeListener updateChangeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         updatePreview();
      }
   };

   /**
    * Builds only an empty JDialog; the content comes from setupDialog.
    */
   public CommonCourtEditor(java.awt.Frame owner, String title, boolean modal)
      throws HeadlessException {
      super(owner, title, modal);
   }

   /**
    * The order matters: setupPitch runs first with the caller's play, which may be null, and
    * createPlay and createContents read getCourt afterwards.
    */
   protected void setupDialog(Play play, Frame frame, boolean showPlayFields,
      SportModule sportModule) {
      this.sportModule = sportModule;
      this.showPlayFields = showPlayFields;
      setupPitch(play);
      this.play = play;
      // With no play given, a new one is built with library defaults and the current court.
      if (this.play == null)
         this.play = createPlay();
      this.frame = frame;
      if (this.frame == null)
         this.frame = this.play.get(0);

      // Takes the caller's argument rather than this.play, so the title still says new play when a
      // play was created above.
      JPanel contentPanel = createContents(play);
      getContentPane().add(contentPanel);
      // The preview is refreshed once after all panels exist, because the listeners were added
      // after the initial selections.
      enableCheckboxes();
      updatePreview();
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      // Closing the window is routed through the Cancel button, so it also clears play.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancel.doClick();
         }
      });
   }

   /**
    * If the dialog is modal, setVisible blocks until OK or Cancel hides it, and the caller can
    * then read getPlay.
    */
   protected void showDialog() {
      pack();
      setLocationRelativeTo(getParent());
      setVisible(true);
   }

   private JPanel createContents(Play play) {
      JPanel playInfoPanel = createPlayInfoPanel();
      playInfoPanel.setVisible(showPlayFields);
      JInsetPanel courtInfoPanel = createCourtInfoPanel();
      JInsetPanel drawingAreaPanel = createDrawingAreaPanel();
      JPanel courtOptionsPanel = createCourtOptionsPanel();
      JPanel buttonPanel = createButtonPanel();
      JPanel previewPanel = createPreviewPanel();
      // The title is "new play" when none was passed in, "edit play" when play fields show, and
      // otherwise "edit" with the sport's term for a court.
      String title = (play == null) ? resourceBundle.getString("new.play")
         : (showPlayFields ? resourceBundle.getString("edit.play") : MessageFormat
            .format(resourceBundle.getString("edit.0"), sportModule
               .getTerm("court")));
      JInsetPanel main = new BorderPanel(10, 10, null, playInfoPanel,
         new TopPanel(new LeftSidePanel(0, 10, true, courtInfoPanel,
            previewPanel), new LeftSidePanel(0, 10, true, drawingAreaPanel,
            courtOptionsPanel, buttonPanel)));
      main.setInsets(8);
      JTitledPanel titledPanel = new JTitledPanel(title, main);
      JPanel contentPanel = new BorderPanel(titledPanel);
      contentPanel.setBackground(Color.white);
      contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      return contentPanel;
   }

   protected abstract JPanel createCourtOptionsPanel();

   private JInsetPanel createDrawingAreaPanel() {
      JComponent[] components = initSizeGroup(sizeGroup);
      JInsetPanel drawingAreaPanel = new LeftSidePanel(0, 0, true);
      drawingAreaPanel.add(components);
      drawingAreaPanel.setBorder(BorderFactory
         .createTitledBorder(resourceBundle.getString("drawing.area")));
      return drawingAreaPanel;
   }

   /**
    * Selects the radio button that matches the court's current sub-court rectangle. Listeners are
    * added only after that, so this first selection does not trigger a preview update during
    * setup.
    */
   protected JComponent[] initSizeGroup(ButtonGroup sizeGroup) {
      sizeGroup.add(half);
      sizeGroup.add(full);
      sizeGroup.add(custom);

      // Exact rectangle equality decides; any rectangle matching neither the field nor its half
      // counts as custom.
      if (getCourt().getSubCourtRectangle().equals(getCourt().getFieldRectangle())) {
         full.setSelected(true);
      } else if (getCourt().getSubCourtRectangle().equals(
         getCourt().getHalfFieldRectangle())) {
         half.setSelected(true);
      } else
         custom.setSelected(true);
      fillSizeLabel();

      addUpdateItemListenerTo(half, full, custom);
      return new JComponent[]{half, full, custom};
   }

   private JInsetPanel createCourtInfoPanel() {
      // The models must be installed before the current orientation and pitch can be selected from
      // them.
      orientation.setModel(getOrientationModel());
      pitchSize.setModel(getPitchModel());

      orientation.setSelectedItem(getCourt().getOrientation());
      updatePitchChoice();
      // The court stores the scale already divided by the factor, so it is multiplied back to find
      // the matching SCALE entry. For example, with factor 2 a stored 0.5 looks up 1.0.
      positionScale.setSelectedIndex(PositionStencil.SCALE.get(
         getCourt().getPositionScale() * getPositionScaleFactor()).ordinal());
      addUpdateItemListenerTo(orientation, positionScale);
      // A pitch size change builds a new court through updateCourt instead of just refreshing the
      // preview.
      pitchSize.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            updateCourt();
         }
      });
      JInsetPanel matrixPanel = new MatrixPanel(3, 2, 20, 0,
         resourceBundle.getString("size"), pitchSize, resourceBundle
         .getString("orientation"), orientation, resourceBundle
         .getString("position.size"), positionScale);
      matrixPanel.setBorder(BorderFactory.createTitledBorder(getCourtName()));
      return matrixPanel;
   }

   protected abstract String getCourtName();

   protected abstract void updatePitchChoice();

   private JPanel createPreviewPanel() {
      preview.getRenderProperties().highlightVisibleRectangle = true;
      preview.getRenderProperties().fillColorBackground = true;
      preview.setCourt(getCourt());
      // One adapter serves both press and release events and drag motion.
      preview.addMouseListener(previewMouseAdapter);
      preview.addMouseMotionListener(previewMouseAdapter);
      JPanel previewPanel = new BorderPanel(preview);
      previewPanel.setBorder(BorderFactory
         .createTitledBorder(resourceBundle.getString("preview")));
      return previewPanel;
   }

   private JPanel createButtonPanel() {
      ok.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // validatePlayInfo returns true when it has reported a problem, so OK then leaves the
            // dialog open.
            if (validatePlayInfo())
               return;
            // The sub-court is clamped once more before it is written to the play.
            getCourt().setSubCourtRectangle(
               validateSubCourt(getCourt().getSubCourtRectangle()));

            updatePlay();

            // Failing to save settings does not stop the dialog from closing.
            try {
               saveSettings();
            } catch (Exception e1) {
               // ignore
            }
            setVisible(false);
         }
      });
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // A null play tells the caller that nothing was accepted.
            play = null;
            setVisible(false);
         }
      });
      JPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 10, 10, ok, cancel);
      return buttonPanel;
   }

   protected abstract void saveSettings() throws BackingStoreException;

   private void updatePlay() {
      // The restore manager is told about the play before any of its fields change.
      FastDrawController.currentPlayEditor().getPlayComponent()
         .getRestoreManager().modifyingPlay(play);
      if (showPlayFields) {
         play.setName(name.getText());
         play.setTeam((LabelSet.Label)team.getSelectedItem());
         play.setSeries((LabelSet.Label)series.getSelectedItem());
         play.setSeason(season.getSelectedYear());
         play.setCategory((LabelSet.Label)category.getSelectedItem());
         // Index 1 of the type box means building block.
         play.setBuildingBlock(type.getSelectedIndex() == 1);
      }
      play.setCourt(getCourt());
      play.setModified();
   }

   /**
    * Returns true when input is missing. It checks the name, then the team, then the series,
    * reports only the first gap and moves focus to that field; a name of only spaces counts as
    * empty. Season and category are not checked, and with play fields hidden it always returns
    * false.
    */
   private boolean validatePlayInfo() {
      if (!showPlayFields)
         return false;
      if (name.getText().trim().length() == 0) {
         JOptionPane.showMessageDialog(FastDrawController.getUI()
            .getFrame(), resourceBundle
            .getString("please.enter.a.play.name"), Commons.getAppName(),
            JOptionPane.INFORMATION_MESSAGE);
         Focus.request(name);
         return true;
      }
      if (team.getSelectedItem() == null) {
         JOptionPane.showMessageDialog(FastDrawController.getUI()
            .getFrame(), resourceBundle.getString("please.select.a.team"),
            Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
         Focus.request(team);
         return true;
      }
      if (series.getSelectedItem() == null) {
         JOptionPane.showMessageDialog(FastDrawController.getUI()
            .getFrame(), MessageFormat.format(resourceBundle
            .getString("please.select.a.0"), SportModule.getCurrent()
            .getSeriesText()), Commons.getAppName(),
            JOptionPane.INFORMATION_MESSAGE);
         Focus.request(series);
         return true;
      }
      return false;
   }

   private JPanel createPlayInfoPanel() {
      team.setMaximumRowCount(30);
      team.setPreferredSize(new Dimension(75, team.getHeight()));
      series.setMaximumRowCount(30);
      series.setPreferredSize(new Dimension(75, series.getHeight()));
      category.setMaximumRowCount(30);
      type.setMaximumRowCount(30);
      name.setFont(name.getFont().deriveFont(Font.BOLD));
      // play is not null here, since setupDialog gives it a default before building the contents.
      name.setText(play.getName());

      team.setSelectedItem(play.getTeam());
      series.setSelectedItem(play.getSeries());
      season.selectYear(play.getSeason());
      category.setSelectedItem(play.getCategory());
      type.setSelectedIndex(play.isBuildingBlock() ? 1 : 0);
      addTeam.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // After the new-team action runs, the model is rebuilt from the project's team set and
            // the last added team is selected.
            new NewTeamAction(CommonCourtEditor.this).exec();
            team.setModel(new DefaultComboBoxModel(Project.getCurrent()
               .getTeamSet().getLabels()));
            team.setSelectedItem(Project.getCurrent().getTeamSet()
               .getLastAdded());
         }
      });

      addSeries.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Works the same way for series: rebuild the model from the project, then select the
            // last added entry.
            new NewSeriesAction(CommonCourtEditor.this).exec();
            series.setModel(new DefaultComboBoxModel(Project.getCurrent()
               .getSeriesSet().getLabels()));
            series.setSelectedItem(Project.getCurrent().getSeriesSet()
               .getLastAdded());
         }
      });


      // Five label and field pairs fill ten of the twelve cells of a 3 by 4 matrix, and the two
      // spacers fill the rest.
      JPanel infoPanel = new JInsetPanel(new MatrixLayout(3, 4, 10, 0));

      infoPanel.add(new JLabel(resourceBundle.getString("play.name")));
      infoPanel.add(name);
      infoPanel.add(new JLabel(resourceBundle.getString("type")));
      infoPanel.add(type);
      infoPanel.add(new JLabel(resourceBundle.getString("team")));
      infoPanel.add(new BorderPanel(10, team, null, null, null, addTeam));
      infoPanel.add(new JLabel(resourceBundle.getString("season")));
      infoPanel.add(season);
      infoPanel.add(new JLabel(SportModule.getCurrent().getSeriesText() + ":"));
      infoPanel
         .add(new BorderPanel(10, series, null, null, null, addSeries));
      infoPanel.add(new JSpacer(0, 0));
      infoPanel.add(new JSpacer(0, 0));

      return infoPanel;
   }

   protected abstract int getPositionScaleFactor();

   protected abstract DefaultComboBoxModel getPitchModel();

   private DefaultComboBoxModel getOrientationModel() {
      return new DefaultComboBoxModel(Court.OrientationList.toVector());
   }


   /**
    * Takes team, series, category and building-block defaults from the current play library. The
    * season is -1 when the sport does not require one, otherwise the current season.
    */
   private Play createPlay() {
      Play newPlay = new Play(Project.getCurrent());
      newPlay.setTeam(FastDrawController.currentPlayLibrary().getOperableTeam());
      newPlay.setSeries(FastDrawController.currentPlayLibrary()
         .getOperableSeries());
      newPlay.setSeason(sportModule.isSeasonRequired() ? SeasonComboBox
         .getCurrentSeason() : -1);
      newPlay.setCategory(FastDrawController.currentPlayLibrary()
         .getCategory());
      newPlay.setBuildingBlock(FastDrawController.currentPlayLibrary()
         .isBuildingBlock());
      newPlay.setCourt(getCourt());
      newPlay.setGenerator(Product.FASTDRAW.getName());
      newPlay.setGeneratorVersion(FastDrawBuildVersion.getVersion());
      newPlay.setAuthorId(License.getInstance().getUser().getUserId());
      newPlay.setAuthorName(License.getInstance().getUser().getDisplayName());
      return newPlay;
   }

   protected abstract void setupPitch(Play play);

   private void fillSizeLabel() {
      Rectangle2D.Double rect = getCourt().getSubCourtRectangle();
      sizeLabel.setText(MessageFormat.format(resourceBundle
         .getString("x.0.y.1.width.2.height.3"), rect.x, rect.y, rect.width,
         rect.height));
   }

   /**
    * Changes the given rectangle in place and returns it. It first fixes the size between
    * MIN_FIELD_SIZE and the full court's width and height, then moves it inside the court from
    * zero. Example: on a 100 by 50 court, x=95, y=-5, w=20, h=8 gives h=10, then x=80 because 115
    * exceeds 100, then y=0.
    */
   protected Rectangle2D.Double validateSubCourt(Rectangle2D.Double dragRect) {
      if (dragRect.getWidth() < MIN_FIELD_SIZE)
         dragRect.setRect(dragRect.getX(), dragRect.getY(), MIN_FIELD_SIZE,
            dragRect.getHeight());
      if (dragRect.getHeight() < MIN_FIELD_SIZE)
         dragRect.setRect(dragRect.getX(), dragRect.getY(),
            dragRect.getWidth(), MIN_FIELD_SIZE);
      if (dragRect.getWidth() > getCourt().getFullCourtRectangle().getWidth())
         dragRect.setRect(dragRect.getX(), dragRect.getY(),
            getCourt().getFullCourtRectangle().getWidth(), dragRect
               .getHeight());
      if (dragRect.getHeight() > getCourt().getFullCourtRectangle().getHeight())
         dragRect.setRect(dragRect.getX(), dragRect.getY(), dragRect
            .getWidth(), getCourt().getFullCourtRectangle().getHeight());
      // The size checks come first, so width is at most the court width, and moving the rectangle
      // back from the far edge can never push x below zero.
      if (dragRect.getMaxX() > getCourt().getFullCourtRectangle().getWidth())
         dragRect.setRect(getCourt().getFullCourtRectangle().getWidth()
            - dragRect.getWidth(), dragRect.getY(), dragRect.getWidth(),
            dragRect.getHeight());
      if (dragRect.getMaxY() > getCourt().getFullCourtRectangle().getHeight())
         dragRect.setRect(dragRect.getX(), getCourt().getFullCourtRectangle()
            .getHeight()
            - dragRect.getHeight(), dragRect.getWidth(), dragRect.getHeight());
      if (dragRect.getX() < 0)
         dragRect.setRect(0, dragRect.getY(), dragRect.getWidth(),
            dragRect.getHeight());
      if (dragRect.getY() < 0)
         dragRect.setRect(dragRect.getX(), 0, dragRect.getWidth(),
            dragRect.getHeight());

      return dragRect;
   }

   /**
    * Keeps the old sub-court bounds, swaps in the court for the newly chosen pitch, and clamps the
    * old bounds to the new court's extent.
    */
   private void updateCourt() {
      Rectangle2D.Double bounds = getCourt().getSubCourtRectangle();
      setCourt(createSelectedCourt());
      bounds = validateSubCourt(bounds);
      getCourt().setSubCourtRectangle(bounds);
      enableCheckboxes();
      updatePreview();
   }

   protected abstract void enableCheckboxes();

   protected abstract CommonCourt createSelectedCourt();

   /**
    * Copies the sub-court choice, orientation and position scale onto the court, lets the subclass
    * apply its options and enable its checkboxes, then hands the court and frame to the preview.
    */
   protected void updatePreview() {
      updateSubCourtRectangle();
      getCourt().setOrientation(
         (Court.Orientation)orientation.getSelectedItem());
      getCourt().setPositionScale(
         ((PositionStencil.SCALE)positionScale.getSelectedItem()).getScale()
            / getPositionScaleFactor());
      applyCourtOptions();
      enableCheckboxes();
      preview.setCourt(getCourt());
      preview.setFrame(frame, 0.0, 0.0);
   }

   /**
    * With custom selected, nothing changes here, so the dragged rectangle stays.
    */
   protected void updateSubCourtRectangle() {
      if (full.isSelected()) {
         getCourt().setSubCourtRectangle(getCourt().getFieldRectangle());
      } else if (half.isSelected()) {
         getCourt().setSubCourtRectangle(getCourt().getHalfFieldRectangle());
      }
   }

   /**
    * Returns the edited or newly created play after OK, and null after Cancel or window close.
    */
   public Play getPlay() {
      return play;
   }

   public CommonCourt getCourt() {
      return court;
   }

   protected void setCourt(CommonCourt court) {
      this.court = court;
   }

   protected abstract void applyCourtOptions();

}
