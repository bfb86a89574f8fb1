/*
 * A dialog that lets the user pick a lacrosse pitch and which markings to show, built on
 * CommonCourtEditor's dialog flow. Construction sets the dialog up and shows it at once.
 * setupPitch chooses the starting court, createCourtOptionsPanel mirrors the court's flags into
 * three checkboxes, and applyCourtOptions writes them back. saveSettings keeps the court's bytes
 * in preferences so a later dialog can start from it.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LacrosseFieldEditor extends CommonCourtEditor {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "com.wellarel.fastdraw.sport.lacrosse.Lacrosse");
    private JCheckBox includeFieldLines = new JCheckBox(resourceBundle.getString("include.field.lines"));
    private JCheckBox includeGoal = new JCheckBox(resourceBundle.getString("include.goal.outline"));
    private JCheckBox includeGoalCrease = new JCheckBox(resourceBundle.getString("include.goal.crease"));

    private static final Preferences prefs = ProgramSettings.getPreferences();
    /**
     * This is the preference key for the last court's serialised bytes, and setupPitch reads the
     * same key.
     */
    public static final String LAST_LACROSSEFIELD = "last.lacrossefield";


    public LacrosseFieldEditor(JFrame frame) {
        this(frame, null);
    }

    @Inject
    public LacrosseFieldEditor(@Assisted Frame frame, @Nullable @Assisted Play p) {
        // The dialog is set up and shown from inside the constructor, so creating an editor
        // displays it.
        super(frame, Commons.getAppName(), true);
        setupDialog(p);
        showDialog();
    }

    @Override
    protected String getCourtName() {
        return resourceBundle.getString("lacrosse.field");
    }

    @Override
    protected void saveSettings() throws BackingStoreException {
        // The court's bytes are stored, and flush pushes them to the backing store now, so a
        // failure surfaces here as a BackingStoreException.
        prefs.putByteArray(LAST_LACROSSEFIELD, getCourt().getBytes());
        prefs.flush();
    }

    @Override
    protected int getPositionScaleFactor() {
        return 1;
    }

    @Override
    protected DefaultComboBoxModel getPitchModel() {
        return new DefaultComboBoxModel(LacrosseField.PitchList.toVector());
    }

    @Override
    protected void updatePitchChoice() {
        pitchSize.setSelectedItem(getCourt().getPitch());
    }

    @Override
    protected void setupPitch(Play p) {
        // The fallback order is the play's court, then the court last saved in preferences (null
        // is the default when nothing was stored), then a fresh NCAA field.
        if (p != null) {
            // prefer the current pitch
            setCourt((LacrosseField) p.getCourt().copy());
        }

        if (getCourt() == null) {
            setCourt(new LacrosseFieldFactory().read(prefs.getByteArray(LAST_LACROSSEFIELD, null)));
        }

        if (getCourt() == null) {
            setCourt(new NCAAField());
        }
    }

    @Override
    protected JPanel createCourtOptionsPanel() {
        // The checkboxes take the court's values before listeners are attached, so setting them
        // here does not trigger an update.
        includeFieldLines.setSelected(getCourt().isIncludeCourtLines());
        includeGoal.setSelected(getCourt().isIncludeGoal());
        includeGoalCrease.setSelected(getCourt().isIncludeGoalCrease());

        includeFieldLines.addItemListener(updateItemListener);
        includeGoal.addItemListener(updateItemListener);
        includeGoalCrease.addItemListener(updateItemListener);


        JInsetPanel panel = new LeftSidePanel(0, 5, includeFieldLines, includeGoal, includeGoalCrease);
        panel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("field.contents")));
        return panel;
    }

    @Override
    protected void enableCheckboxes() {
        // nothing to enable or disable
    }

    @Override
    protected void applyCourtOptions() {
        getCourt().setIncludeCourtLines(includeFieldLines.isSelected());
        getCourt().setIncludeGoal(includeGoal.isSelected());
        getCourt().setIncludeGoalCrease(includeGoalCrease.isSelected());
    }

    @Override
    protected CommonCourt createSelectedCourt() {
        // The combo holds Pitch values from getPitchModel, so the cast matches, and the factory
        // builds a new field for that pitch.
        return new LacrosseFieldFactory().create((LacrosseField.Pitch) pitchSize.getSelectedItem());
    }

    @Override
    protected LacrosseField getCourt() {
        return (LacrosseField) super.getCourt();
    }
}
