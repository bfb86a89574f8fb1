/*
 * A Swing dialog that edits a VolleyballCourt and its visible subcourt. setupPitch picks the
 * court: a copy from the play, else the last court saved in preferences, else a standard court.
 * The checkboxes start from the court's options, and applyCourtOptions writes them back, forcing a
 * dependent option off when its parent option is off. validateSubCourt turns zones on when a
 * dragged rectangle reaches more than 20 cm past the field of play, then snaps the rectangle to
 * the half, back-half or full field and selects the matching radio button. saveSettings stores the
 * court's bytes for the next session.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.GridPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CommonCourtEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.annotation.Nullable;

import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog that allows the user to select the court options they desire. Handles the special case of backhalf court rectangle, and the
 * adjustment of the subcourt rectangle based on out-of-bounds option selection.
 */
public class VolleyballCourtEditor extends CommonCourtEditor
{
	/**
	 * This is the same Volleyball bundle the court uses for pitch names.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.fastdraw.sport.volleyball.Volleyball");

	// @formatter:off
	private JRadioButton backHalf = new JRadioButton(resourceBundle.getString("back.half"));

	private JCheckBox includeServiceZone = new JCheckBox(resourceBundle.getString("service.zone"));
	private JCheckBox includeSideZones = new JCheckBox(resourceBundle.getString("side.zones"));
	private JCheckBox showCenterLine = new JCheckBox(resourceBundle.getString("show.center.line"));
	private JCheckBox hashedCenterLine = new JCheckBox(resourceBundle.getString("hashed.center.line"));
	private JCheckBox showNetPosts = new JCheckBox(resourceBundle.getString("show.net.posts"));
	private JCheckBox showAttackLine = new JCheckBox(resourceBundle.getString("show.attack.line"));
	private JCheckBox includeExtensions = new JCheckBox(resourceBundle.getString("include.attack.line.extensions"));
	private JCheckBox includeServiceZoneMarks = new JCheckBox(resourceBundle.getString("include.service.zone"));
	// @formatter:on
	private static final Preferences prefs = ProgramSettings.getPreferences();
	/**
	 * The preferences key written by saveSettings and read back in setupPitch.
	 */
	public static final String LAST_VOLLEYBALLCOURT = "last.volleyballcourt";

	/**
	 * Distance threshold for setting subcourt recangle as out-of-bounds; if beyond the fieldOfPlay by this amount, it's deemed to be
	 * out of bounds.
	 */
	private static final double subCourtThreshold = ConversionToFeet.cm(20);

	/**
	 * Guice assisted injection supplies the window, the optional play and drawing frame, and the
	 * flag, while sportModule comes from the injector. Setup finishes before showDialog is called.
	 */
	@Inject
	public VolleyballCourtEditor(@Assisted Frame jframe, @Nullable @Assisted Play play,
			@Nullable @Assisted com.wellarel.fastdraw.drawing.Frame frame, @Assisted boolean showPlayFields, SportModule sportModule)
	{
		super(jframe, Commons.getAppName(), true);
		setupDialog(play, frame, showPlayFields, sportModule);
		showDialog();
	}

	@Override
	protected JPanel createCourtOptionsPanel()
	{
		// The initial checkbox states mirror the court being edited.
		showCenterLine.setSelected(getCourt().isIncludeCenterLine());
		hashedCenterLine.setSelected(getCourt().isHashedCenterLine());
		showNetPosts.setSelected(getCourt().isIncludeNetPosts());
		showAttackLine.setSelected(getCourt().isIncludeAttackLine());
		includeExtensions.setSelected(getCourt().isIncludeExtensions());
		includeServiceZoneMarks.setSelected(getCourt().isIncludeServiceZoneMarks());

		addUpdateItemListenerTo(showCenterLine, hashedCenterLine, showNetPosts, showAttackLine, includeExtensions,
				includeServiceZoneMarks);

		// Each dependent option is indented 20 pixels under its parent option.
		JPanel p4 = new LeftSidePanel(showCenterLine, new FlowPanel(new JSpacer(20, 1), hashedCenterLine), showNetPosts,
				showAttackLine, new FlowPanel(new JSpacer(20, 1), includeExtensions), includeServiceZoneMarks);
		p4.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("court.contents")));
		return p4;
	}

	@Override
	protected JComponent[] initSizeGroup(ButtonGroup sizeGroup)
	{
		sizeGroup.add(full);
		sizeGroup.add(half);
		sizeGroup.add(backHalf);

		includeServiceZone.setSelected(getCourt().isIncludeServiceZone());
		includeSideZones.setSelected(getCourt().isIncludeSideZones());

		// The match uses exact equality with rectangles that depend on the zone flags. Any other
		// subcourt is snapped by validateSubCourt, which also sets the radio button and the zone
		// boxes.
		if (getCourt().getSubCourtRectangle().equals(getCourt().getFieldRectangle()))
			full.setSelected(true);
		else if (getCourt().getSubCourtRectangle().equals(getCourt().getHalfFieldRectangle()))
			half.setSelected(true);
		else if (getCourt().getSubCourtRectangle().equals(getCourt().getBackHalfFieldRectangle()))
			backHalf.setSelected(true);
		else
			getCourt().setSubCourtRectangle(validateSubCourt(getCourt().getSubCourtRectangle()));

		addUpdateItemListenerTo(full, half, backHalf, includeServiceZone, includeSideZones);

		return new JComponent[]
		{ full, half, backHalf,
				new GridPanel(1, 2, 10, 0, includeServiceZone, includeSideZones) };
	}

	/**
	 * Utility method that saves off the current settings that can be used as defaults for initialization.
	 * 
	 * @throws BackingStoreException
	 */
	@Override
	protected void saveSettings() throws BackingStoreException
	{
		// The bytes are read back through VolleyballCourtFactory.read in setupPitch.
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
		return new DefaultComboBoxModel<>(VolleyballCourt.PitchList.toVector());
	}

	@Override
	protected void setupPitch(Play p)
	{
		// The fallbacks go in order: play copy, saved preferences, standard court. Each later step
		// runs only while no court is set.
		if (p != null)
		{
			setCourt((VolleyballCourt) p.getCourt().copy());
		}
		if (getCourt() == null)
		{
			// With nothing saved, getByteArray returns the null default.
			setCourt(new VolleyballCourtFactory().read(prefs.getByteArray(LAST_VOLLEYBALLCOURT, null)));
		}
		if (getCourt() == null)
		{
			setCourt(new StandardVolleyballCourt());
		}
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
		// Posts and extensions are drawn in the side zones, so they need side zones. Service marks
		// need the service zone, and the attack line needs a pitch with a nonzero distance.
		showNetPosts.setEnabled(getCourt().isIncludeSideZones());
		hashedCenterLine.setEnabled(getCourt().isIncludeCenterLine());
		showAttackLine.setEnabled(getCourt().getAttackLine() != 0);
		includeExtensions.setEnabled(getCourt().isIncludeAttackLine() && getCourt().isIncludeSideZones());
		includeServiceZoneMarks.setEnabled(getCourt().isIncludeServiceZone());
	}

	@Override
	protected void applyCourtOptions()
	{
		getCourt().setIncludeCenterLine(showCenterLine.isSelected());
		// Hashing is cleared whenever the center line is hidden, so a stored true never comes with
		// a hidden line.
		getCourt().setHashedCenterLine(showCenterLine.isSelected() && hashedCenterLine.isSelected());
		getCourt().setIncludeNetPosts(getCourt().isIncludeSideZones() && showNetPosts.isSelected());
		getCourt().setIncludeAttackLine(getCourt().getAttackLine() != 0 && showAttackLine.isSelected());
		getCourt().setIncludeExtensions(
				getCourt().isIncludeSideZones() && showAttackLine.isSelected() && includeExtensions.isSelected());
		getCourt().setIncludeServiceZoneMarks(
				getCourt().isIncludeServiceZone() && includeServiceZoneMarks.isSelected());

	}

	@Override
	protected void updateSubCourtRectangle()
	{
		// The zone flags must be set first, because every field rectangle method reads them.
		updateOutOfBounds();

		if (backHalf.isSelected())
		{
			getCourt().setSubCourtRectangle(getCourt().getBackHalfFieldRectangle());
		}
		else
		{
			super.updateSubCourtRectangle();
		}
	}

	private void updateOutOfBounds()
	{
		// Apply out of bounds options
		getCourt().setIncludeServiceZone(includeServiceZone.isSelected());
		getCourt().setIncludeSideZones(includeSideZones.isSelected());
	}

	@Override
	protected Rectangle2D.Double validateSubCourt(Rectangle2D.Double dragRect)
	{
		// out of bounds handling
		Rectangle2D.Double subCourt = super.validateSubCourt(dragRect);

		Rectangle2D.Double fieldOfPlay = getCourt().getFieldOfPlayRectangle();

		// Example: when the subcourt's left edge lies more than 20 cm left of the field-of-play
		// edge, side zones are turned on, and otherwise off.
		includeSideZones.setSelected(subCourt.x < fieldOfPlay.x - subCourtThreshold
				|| subCourt.getMaxX() > fieldOfPlay.getMaxX() + subCourtThreshold);

		includeServiceZone.setSelected(subCourt.y < fieldOfPlay.y - subCourtThreshold
				|| subCourt.getMaxY() > fieldOfPlay.getMaxY() + subCourtThreshold);

		updateOutOfBounds();

		// Radio button behavior
		Rectangle2D.Double result;
		// The assignment inside each test keeps the tested rectangle as the result. Half is tried
		// before back half. A rectangle that crosses the net beyond the post margin fits neither
		// and becomes the full field.
		if ((result = getCourt().getHalfFieldRectangle()).contains(subCourt))
			half.setSelected(true);
		else if ((result = getCourt().getBackHalfFieldRectangle()).contains(subCourt))
			backHalf.setSelected(true);
		else
		{
			full.setSelected(true);
			result = getCourt().getFieldRectangle();
		}

		return result;
	}

	@Override
	public VolleyballCourt getCourt()
	{
		return (VolleyballCourt) super.getCourt();
	}

	@Override
	protected CommonCourt createSelectedCourt()
	{
		// Builds a fresh court for the pitch chosen in the combo box.
		return new VolleyballCourtFactory().create((VolleyballCourt.Pitch) pitchSize.getSelectedItem());
	}

	@Override
	protected String getCourtName()
	{
		return resourceBundle.getString("volleyball.court");
	}
}
