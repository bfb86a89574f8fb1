/*
 * Dialog for choosing a volleyball court and its line options; the constructor picks the starting
 * court, builds the dialog and shows it. The checkboxes mirror the court's five flags, dependent
 * boxes are enabled only while their parent line is shown, and applyCourtOptions writes the boxes
 * back into the court. The last court used is kept in user preferences as its serialized bytes and
 * serves as a fallback starting court.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VolleyballCourtEditor extends CommonCourtEditor
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "com.wellarel.fastdraw.sport.volleyball.Volleyball");

    private JCheckBox showCenterLine = new JCheckBox(resourceBundle.getString("show.center.line"));
    private JCheckBox hashedCenterLine = new JCheckBox(resourceBundle.getString("hashed.center.line"));
    private JCheckBox showAttackLine = new JCheckBox(resourceBundle.getString("show.attack.line"));
    private JCheckBox includeExtensions = new JCheckBox(resourceBundle.getString("include.attack.line.extensions"));
    private JCheckBox includeServiceZone = new JCheckBox(resourceBundle.getString("include.service.zone"));

    private static final Preferences prefs = ProgramSettings.getPreferences();
    /**
     * Preference key under which saveSettings stores the court bytes and setupPitch reads them
     * back.
     */
    public final static String LAST_VOLLEYBALLCOURT = "last.volleyballcourt";

    @Inject
    public VolleyballCourtEditor(@Assisted JFrame jframe, @Nullable @Assisted Play play)
    {
        super(jframe, Commons.getAppName(), true);
        setupDialog(play);
        showDialog();
    }

    @Override
    protected JPanel createCourtOptionsPanel()
    {
        // The boxes are set from the court before any listeners are attached, so these first
        // setSelected calls trigger no updates.
        showCenterLine.setSelected(getCourt().isIncludeCenterLine());
        hashedCenterLine.setSelected(getCourt().isHashedCenterLine());
        showAttackLine.setSelected(getCourt().isIncludeAttackLine());
        includeExtensions.setSelected(getCourt().isIncludeExtensions());
        includeServiceZone.setSelected(getCourt().isIncludeServiceZone());

        showCenterLine.addItemListener(updateItemListener);
        hashedCenterLine.addItemListener(updateItemListener);
        showAttackLine.addItemListener(updateItemListener);
        includeExtensions.addItemListener(updateItemListener);
        includeServiceZone.addItemListener(updateItemListener);

        // Dependent boxes sit behind a 20-wide spacer, under the line they refine.
        JPanel optionsPanel = new LeftSidePanel(
                showCenterLine,
                new FlowPanel(new JSpacer(20, 1), hashedCenterLine),
                showAttackLine,
                new FlowPanel(new JSpacer(20, 1), includeExtensions),
                includeServiceZone
        );

        optionsPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court.contents")));

        return optionsPanel;
    }


    @Override
    protected void saveSettings()
            throws BackingStoreException
    {
        // flush forces the write to the backing store now; a failure reaches the caller as
        // BackingStoreException.
        prefs.putByteArray(LAST_VOLLEYBALLCOURT, getCourt().getBytes());
        prefs.flush();
    }

    @Override
    protected int getPositionScaleFactor()
    {
        return 2;
    }

    @Override
    protected DefaultComboBoxModel getPitchModel()
    {
        return new DefaultComboBoxModel<VolleyballCourt.Pitch>(VolleyballCourt.PitchList.toVector());
    }

    @Override
    protected void setupPitch(Play play)
    {
        // The fallback chain is a copy of the play's court, so dialog edits change the copy rather
        // than the play's own court; otherwise the court saved in preferences; and if that still
        // leaves none, a new NCAA court.
        if (play != null)
            setCourt((VolleyballCourt)play.getCourt().copy());
        if (getCourt() == null)
            setCourt(new VolleyballCourtFactory().read(prefs.getByteArray(LAST_VOLLEYBALLCOURT, null)));
        if (getCourt() == null)
            setCourt(new NCAAVolleyballCourt());
    }

    @Override
    protected void updatePitchChoice()
    {
        pitchSize.setSelectedItem(getCourt().getPitch());
    }

    @Override
    protected void enableCheckboxes()
    {
        showCenterLine.setEnabled(true);
        // Sub-options can only be changed while their parent line is shown.
        hashedCenterLine.setEnabled(getCourt().isIncludeCenterLine());
        showAttackLine.setEnabled(true);
        includeExtensions.setEnabled(getCourt().isIncludeAttackLine());
        includeServiceZone.setEnabled(true);
    }

    @Override
    protected void applyCourtOptions()
    {
        getCourt().setIncludeCenterLine(showCenterLine.isSelected());
        // ANDed with the parent box, so a hidden center line or attack line never keeps a stored
        // hashed or extensions flag, even if the sub-box stays ticked.
        getCourt().setHashedCenterLine(showCenterLine.isSelected() && hashedCenterLine.isSelected());
        getCourt().setIncludeAttackLine(showAttackLine.isSelected());
        getCourt().setIncludeExtensions(showAttackLine.isSelected() && includeExtensions.isSelected());
        getCourt().setIncludeServiceZone(includeServiceZone.isSelected());
    }

    @Override
    protected VolleyballCourt getCourt()
    {
        return (VolleyballCourt)super.getCourt();
    }

    @Override
    protected CommonCourt createSelectedCourt()
    {
        // Creates a fresh court of the selected pitch; the cast assumes the combo box holds only
        // Pitch values, as getPitchModel supplies.
        return new VolleyballCourtFactory().create((VolleyballCourt.Pitch)pitchSize.getSelectedItem());
    }

    @Override
    protected String getCourtName()
    {
        return resourceBundle.getString("volleyball.court");
    }
}
