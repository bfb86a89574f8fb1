/*
 * Dialog for choosing and configuring a hockey rink, built on CommonCourtEditor with its hooks
 * filled in for this sport. The constructor sets the dialog up from an optional play and then
 * shows it. setupPitch picks the starting rink, the pitch combo box lists HockeyRink.PitchList,
 * createSelectedCourt builds a rink for the chosen pitch through HockeyRinkFactory, and
 * saveSettings stores the current rink in preferences under LAST_HOCKEYRINK so a later dialog can
 * restore it.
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
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.internal.Nullable;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class HockeyRinkEditor extends CommonCourtEditor {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");
    private static final Preferences prefs = ProgramSettings.getPreferences();

    public static final String LAST_HOCKEYRINK = "last.hockeyrink";
    
    @SuppressWarnings("UnusedDeclaration")
    public HockeyRinkEditor(JFrame frame) {
        // Passes no play, so setupPitch falls back to the saved or default rink.
        this(frame, null);
    }

    @Inject
    public HockeyRinkEditor(@Assisted Frame parent, @Assisted @Nullable Play play) {
        super(parent, Commons.getAppName(), true);
        // Setup runs before showDialog so the dialog is fully populated when shown.
        setupDialog(play);
        showDialog();
    }

    @Override
    protected JPanel createCourtOptionsPanel() {
        LeftSidePanel panel = new LeftSidePanel(new JSpacer(10, 10));
        panel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("field.contents")));
        return panel;
    }

    @Override
    protected void enableCheckboxes() {
    }

    @Override
    protected void applyCourtOptions() {
        // nothing to do because no check boxes
    }

    protected String getCourtName() {
        return resourceBundle.getString("hockey.rink");
    }

    protected DefaultComboBoxModel getPitchModel() {
        return new DefaultComboBoxModel(HockeyRink.PitchList.toVector());
    }

    protected void updatePitchChoice() {
        pitchSize.setSelectedItem(getCourt().getPitch());
    }

    @Override
    protected void setupPitch(Play play) {
        // Starting rink by priority: the play's court copy, otherwise the last saved rink,
        // otherwise NCAANominalRink.
        if (play != null) {
            setCourt((HockeyRink) play.getCourt().copy());
        }
        if (getCourt() == null) {
            // With no stored preference, null is passed to read; the null check below covers any
            // case where no rink comes back.
            setCourt(new HockeyRinkFactory().read(prefs.getByteArray(LAST_HOCKEYRINK, null)));
        }
        if (getCourt() == null) {
            // fall back to the default rink
            setCourt(new NCAANominalRink());
        }
    }

    @Override
    protected void saveSettings() throws BackingStoreException {
        // These bytes are what setupPitch reads back through HockeyRinkFactory; flush pushes them
        // to the backing store now and can throw BackingStoreException.
        prefs.putByteArray(LAST_HOCKEYRINK, getCourt().getBytes());
        prefs.flush();
    }

    protected int getPositionScaleFactor() {
        return 1; // position scale units are feet (no conversion)
    }

    @Override
    protected CommonCourt createSelectedCourt() {
        // The cast holds because getPitchModel fills the combo box from PitchList, whose Pitch
        // constants implement CourtType.
        return new HockeyRinkFactory().create((CourtType) pitchSize.getSelectedItem());
    }

    protected HockeyRink getCourt() {
        return (HockeyRink) super.getCourt();
    }
}
