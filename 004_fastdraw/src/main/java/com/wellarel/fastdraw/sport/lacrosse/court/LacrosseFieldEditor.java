/*
 * A dialog for choosing and editing a lacrosse field, built by Guice assisted injection; the
 * constructor itself sets the dialog up and shows it. setupPitch picks the starting field: the
 * play's court if a play is given, otherwise the field saved in preferences, otherwise a new
 * NCAAField. Three checkboxes mirror the field's drawing flags, and applyCourtOptions writes them
 * back. saveSettings stores the field's bytes so the next dialog can start from them.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.annotation.Nullable;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LacrosseFieldEditor extends CommonCourtEditor {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.lacrosse.Lacrosse");

  private JCheckBox includeFieldLines = new JCheckBox( resourceBundle.getString("include.field.lines") );
  private JCheckBox includeGoal = new JCheckBox( resourceBundle.getString("include.goal.outline"));
  private JCheckBox includeGoalCrease = new JCheckBox( resourceBundle.getString("include.goal.crease") );

  private static final Preferences prefs = ProgramSettings.getPreferences();
  public static final String LAST_LACROSSEFIELD = "last.lacrossefield";

  /**
   * All the work happens inside construction: setupDialog runs before showDialog.
   */
  @Inject
  public LacrosseFieldEditor(@Assisted Frame parent, @Nullable @Assisted Play play, @Nullable @Assisted com.wellarel.fastdraw.drawing.Frame frame, @Assisted boolean showPlayFields, SportModule sportModule) {
    super( parent, Commons.getAppName(), true );
    setupDialog(play, frame, showPlayFields, sportModule );
    showDialog();
  }

  protected String getCourtName() {
    return resourceBundle.getString("lacrosse.field");
  }

  /**
   * Saves the serialized field under LAST_LACROSSEFIELD; flush pushes it to the backing store and
   * can throw BackingStoreException.
   */
  protected void saveSettings() throws BackingStoreException {
    prefs.putByteArray(LAST_LACROSSEFIELD, getCourt().getBytes() );
    prefs.flush();
  }

  protected int getPositionScaleFactor() {
    return 1;
  }

  protected DefaultComboBoxModel getPitchModel() {
    return new DefaultComboBoxModel(LacrosseField.PitchList.toVector());
  }

  protected void updatePitchChoice() {
    pitchSize.setSelectedItem(getCourt().getPitch());
  }

  /**
   * The checks run in order, each only while no court is set yet; the last one always supplies a
   * field.
   */
  protected void setupPitch(Play p) {

    if( p != null ){
      // Throws ClassCastException if the play holds a court other than a lacrosse field.
      setCourt( (LacrosseField) p.getCourt().copy() );
    }

    if( getCourt() == null ){
      // If nothing is saved, the null default goes on to the factory, and the next check covers a
      // null result.
      setCourt( new LacrosseFieldFactory().read( prefs.getByteArray( LAST_LACROSSEFIELD,null ) ) );
    }

    if( getCourt() == null ){
      setCourt( new NCAAField() );
    }

  }

  /**
   * The checkboxes take their state before the listeners are added, so setting it does not fire
   * updates.
   */
  protected JPanel createCourtOptionsPanel() {

    includeFieldLines.setSelected( getCourt().isIncludeCourtLines() );
    includeGoal.setSelected( getCourt().isIncludeGoal() );
    includeGoalCrease.setSelected( getCourt().isIncludeGoalCrease() );

    includeFieldLines.addItemListener( updateItemListener );
    includeGoal.addItemListener( updateItemListener );
    includeGoalCrease.addItemListener( updateItemListener );

    JInsetPanel panel = new LeftSidePanel(
      new Object[]{
        0, 5,
        includeFieldLines,
        includeGoal,
        includeGoalCrease
      }
    );

    panel.setBorder(
      BorderFactory.createTitledBorder(resourceBundle.getString("field.contents")));

    return panel;
  }

  protected void enableCheckboxes() {

  }

  protected void applyCourtOptions() {
    getCourt().setIncludeCourtLines( includeFieldLines.isSelected() );
    getCourt().setIncludeGoal( includeGoal.isSelected() );
    getCourt().setIncludeGoalCrease( includeGoalCrease.isSelected() );
  }

  protected CommonCourt createSelectedCourt() {

    // The combo box model comes from PitchList, so every item is a LacrosseField.Pitch.
    return new LacrosseFieldFactory().create( (LacrosseField.Pitch) pitchSize.getSelectedItem() );

  }

  /**
   * Narrows the base court so callers can reach the lacrosse flags without casting.
   */
  public LacrosseField getCourt(){
    return (LacrosseField) super.getCourt();
  }
}
