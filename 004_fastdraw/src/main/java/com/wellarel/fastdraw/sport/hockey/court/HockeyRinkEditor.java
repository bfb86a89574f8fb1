/*
 * Dialog for choosing and saving a hockey rink. setupPitch picks the starting rink from the play,
 * then from the last saved preference bytes, then a new NCAANominalRink, and saveSettings writes
 * the chosen rink back under LAST_HOCKEYRINK. The pitch combo box lists HockeyRink.PitchList;
 * updatePitchChoice selects the current rink's pitch, and createSelectedCourt builds a new rink
 * for the chosen one.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.court.CourtType;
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
import javax.swing.JPanel;

public class HockeyRinkEditor extends CommonCourtEditor {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");
  private static final Preferences prefs = ProgramSettings.getPreferences();

  public static final String LAST_HOCKEYRINK = "last.hockeyrink";


  /**
   * Guice assisted injection passes the parent window, play, frame and flag on each call and
   * injects the SportModule; the constructor both sets up and shows the dialog.
   */
  @Inject
  public HockeyRinkEditor(@Assisted Frame parent,
                          @Assisted @Nullable Play play,
                          @Nullable @Assisted com.wellarel.fastdraw.drawing.Frame frame,
                          @Assisted boolean showPlayFields,
                          SportModule sportModule) {
    super(parent, Commons.getAppName(), true);
    setupDialog(play, frame, showPlayFields, sportModule);
    showDialog();
  }

  protected JPanel createCourtOptionsPanel() {
    LeftSidePanel panel = new LeftSidePanel(new Object[] { new JSpacer(10, 10) });
    panel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("field.contents")));
    return panel;
  }

  protected void enableCheckboxes() {
    // no checkboxes yet.
  }

  protected void applyCourtOptions() {
    // NOP
  }

  protected String getCourtName() {
    return resourceBundle.getString("hockey.rink");
  }

  @SuppressWarnings("unchecked")
  protected DefaultComboBoxModel getPitchModel() {
    return new DefaultComboBoxModel(HockeyRink.PitchList.toVector());
  }

  protected void updatePitchChoice() {
    pitchSize.setSelectedItem(getCourt().getPitch());
  }

  protected void setupPitch(Play p) {
    if (p != null) {
      // A play's court must be a HockeyRink or the cast throws ClassCastException; the editor
      // works on the result of copy() rather than on the play's own court object.
      setCourt((HockeyRink)p.getCourt().copy());
    }
    if (getCourt() == null) {
        // The bytes come from the key that saveSettings writes, and the default is null when
        // nothing has been saved yet.
        setCourt(new HockeyRinkFactory().read(prefs.getByteArray(LAST_HOCKEYRINK, null)));
    }
    if (getCourt() == null) {
      // Last fallback, used when neither the play nor the preferences gave a rink.
      setCourt(new NCAANominalRink());
    }
  }

  protected void saveSettings() throws BackingStoreException {
    prefs.putByteArray(LAST_HOCKEYRINK, getCourt().getBytes());
    // flush pushes the stored bytes to the backing store and can throw BackingStoreException,
    // which this method passes to its caller.
    prefs.flush();
  }

  protected int getPositionScaleFactor() {
    return 1;
  }

  protected CommonCourt createSelectedCourt() {
    return new HockeyRinkFactory().create((CourtType)pitchSize.getSelectedItem());
  }

  public HockeyRink getCourt() {
    return (HockeyRink)super.getCourt();
  }

}
