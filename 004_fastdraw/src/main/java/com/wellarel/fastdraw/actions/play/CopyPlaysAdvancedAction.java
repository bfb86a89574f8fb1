/*
 * Duplicates a list of plays, optionally overriding season, team, series and each project flex
 * field on the duplicates and mirroring them, then adds the duplicates to the current project. A
 * modal dialog gathers the choices into the checkbox, combo and text-field members, and doAction
 * reads those members after the dialog closes, with the ok flag telling whether OK was pressed.
 * The dialog preselects values from the play library's selection, from the first play and from
 * sticky preferences saved by the last OK, and it saves them again on OK.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CopyPlaysAdvancedAction extends Action
{
	private static ResourceBundle	resourceBundle				= ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	/**
	 * Preference keys under which the OK button stores the last season, team, series and mirror
	 * choices, so that the next dialog opens with them.
	 */
	private static String			STICKY_TEAM_PREF			= "advanced_copy_team";
	private static String			STICKY_SEASON_PREF			= "advanced_copy_season";
	private static String			STICKY_SERIES_PREF			= "advanced_copy_series";
	private static String			STICKY_MIRROR_PREF			= "advanced_copy_mirror";

	List<Play>					plays;
	JComboBox					teamCombo;
	JComboBox					seriesCombo;
	JComboBox					seasonCombo					= new JComboBox(SeasonComboBox.getSeasonsVector(false));
	/**
	 * Parallel to flexChecks and to the project's flexfields list, so entry i of each belongs to
	 * the same field. The dialog fills both lists while iterating flexfields in order.
	 */
	ArrayList<JTextField>		flexFields					= new ArrayList<JTextField>();
	JCheckBox					teamCheck					= new JCheckBox(resourceBundle.getString("team"), false);
	JCheckBox					seriesCheck					= new JCheckBox(SportModule.getCurrent().getSeriesText()
																	+ ":", false);
	JCheckBox					seasonCheck					= new JCheckBox(resourceBundle.getString("season"), false);
	JCheckBox					mirrorCheck					= new JCheckBox(
																	resourceBundle
																			.getString("mirror.plays.side.to.side"),
																	false);
	ArrayList<JCheckBox>		flexChecks					= new ArrayList<JCheckBox>();

	/**
	 * Set true only by the OK button and false by Cancel. Closing the dialog any other way leaves
	 * it false, so nothing is copied.
	 */
	boolean						ok							= false;
	/**
	 * Initial checked and enabled state of the season, team and series rows; stored preferences
	 * can still check a row afterwards.
	 */
	boolean						preEnableTeamSeries;
	
	public CopyPlaysAdvancedAction(List<Play> plays, boolean preEnableTeamSeries)
	{
		this.plays = plays;
		this.preEnableTeamSeries = preEnableTeamSeries;
		mirrorCheck.setVisible(true);
	}
	
	protected void doAction()
	{
		// The dialog is modal, so its constructor returns only after OK or Cancel disposes it,
		// because setVisible blocks. The member controls then hold the user's choices.
		try{new AdvancedCopyDialog();}catch(NullPointerException x){}
		if(ok)
		{
			ArrayList<Play> copies = new ArrayList<Play>();
			for (Play p : plays)
			{
				// Each copy starts from its source play, and only the checked overrides below are
				// applied to it.
				Play copy = new Play(p);
				if(seasonCheck.isSelected())
				{
					copy.setSeason(SeasonComboBox.getYear(
							(String)seasonCombo.getSelectedItem()));
				}
				if(teamCheck.isSelected())
				{
					copy.setTeam((Label)teamCombo.getSelectedItem());
				}
				if(seriesCheck.isSelected())
				{
					copy.setSeries((Label)seriesCombo.getSelectedItem());
				}
				// Checkbox i and text field i map to flex field i of the current project, so the
				// text is written into that field's slot. Unchecked fields are left as the copy
				// has them.
				for(int i = 0; i < flexChecks.size(); ++i)
				{
					if(flexChecks.get(i).isSelected())
					{
						copy.setField(
								flexFields.get(i).getText(),
								Project.getCurrent().flexfields.get(i).getSlot());
					}
				}
				copies.add(copy);
			}
			
			if(copies.size() > 0)
			{
				// Mirroring runs on the copies before they are added, so the source plays are not
				// flipped. Football goes through the flip action and other sports are mirrored
				// left to right; both actions do nothing when no FrameEditor is current.
				if(mirrorCheck.isSelected())
				{
					if (Project.getCurrent().getSport() == Sport.FOOTBALL)
					{
						new FlipFootballPlaysAction(copies).exec();
					}
					else
					{
						new MirrorPlaysAction(copies, true).exec();
					}
				}
				for(Play c : copies)
				{
					Project.getCurrent().addPlay(c);
				}
				Project.getCurrent().setDirty(true);
				FastDrawController.currentPlayLibrary().updateView();
				// The first copy becomes the library selection once the view has been rebuilt.
				FastDrawController.currentPlayLibrary().setSelectedPlay(copies.get(0));
			}
			else
			{
				JOptionPane.showMessageDialog(
						FastDrawController.getUI().getFrame(),
						resourceBundle.getString("there.are.no.plays.to.copy"),
						Commons.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	class AdvancedCopyDialog extends JDialog
	{
		JButton okButton = new JButton(resourceBundle.getString("ok"));
		JButton cancelButton = new JButton(resourceBundle.getString("cancel"));

		public AdvancedCopyDialog()
		{
			super(FastDrawController.getUI().getFrame(), resourceBundle.getString("advanced.copy"), true);
			
			// The Vectors backing the combos are kept so that the sticky UUID lookups below search
			// the same Label objects the combos hold.
			Vector<Label> teams =
					new Vector<Label>(Project.getCurrent().getTeamSet().getList());
			teamCombo = new JComboBox(teams);
			Vector<Label> series =
					new Vector<Label>(Project.getCurrent().getSeriesSet().getList());
			seriesCombo = new JComboBox(series);
			teamCombo.setMaximumRowCount(30);
			seriesCombo.setMaximumRowCount(30);
			seasonCombo.setMaximumRowCount(30);

			// Each checkbox enables or disables the control beside it whenever its state changes.
			seasonCheck.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){ seasonCombo.setEnabled(seasonCheck.isSelected()); }});
			teamCheck.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){ teamCombo.setEnabled(teamCheck.isSelected()); }});
			seriesCheck.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){ seriesCombo.setEnabled(seriesCheck.isSelected()); }});

			// One row each for season, team and series plus one row per flex field, two columns
			// wide; with two flex fields the grid has 5 rows.
			JInsetPanel table = new JInsetPanel(new MatrixLayout(3+Project.getCurrent().flexfields.size(), 2, 20,10));
			table.add(seasonCheck);
			table.add(seasonCombo);
			table.add(teamCheck);
			table.add(teamCombo);
			table.add(seriesCheck);
			table.add(seriesCombo);

			for(FlexField f : Project.getCurrent().flexfields)
			{
				final JTextField tf = new JTextField(20);
				final JCheckBox chk = new JCheckBox(f.getLabel(), false);
				flexFields.add(tf);
				flexChecks.add(chk);
				chk.addItemListener(new ItemListener(){
					public void itemStateChanged(ItemEvent e){ tf.setEnabled(chk.isSelected()); }});
				// Flex text fields start disabled because their checkboxes start unchecked.
				tf.setEnabled(false);
				table.add(chk);
				table.add(tf);
			}

			// On OK each checked row's value is stored and each unchecked row's key is removed, so
			// the next dialog reopens with the same rows checked. Season is kept as its label
			// text, while team and series are kept by UUID. A flush failure goes to the
			// unhandled-exception handler, and the dialog still closes with ok true.
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent act)
				{
					ok = true;

					Preferences prefs = ProgramSettings.getPreferences();
					try
					{
						if(seasonCheck.isSelected())
						{
							prefs.put(STICKY_SEASON_PREF, seasonCombo.getSelectedItem().toString());
						}
						else { prefs.remove(STICKY_SEASON_PREF); }

						if(seriesCheck.isSelected())
						{
							prefs.put(STICKY_SERIES_PREF, ((Label)seriesCombo.getSelectedItem()).getUUID());
						}
						else { prefs.remove(STICKY_SERIES_PREF); }

						if(teamCheck.isSelected())
						{
							prefs.put(STICKY_TEAM_PREF, ((Label)teamCombo.getSelectedItem()).getUUID());
						}
						else { prefs.remove(STICKY_TEAM_PREF); }

						if(mirrorCheck.isVisible()) prefs.putBoolean(STICKY_MIRROR_PREF, mirrorCheck.isSelected());

						prefs.flush();
					}
					catch (BackingStoreException e)
					{
						new UnhandledExceptionHandler().uncaughtException(e);
					}

					AdvancedCopyDialog.this.dispose();
				}});

			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ok = false;
					AdvancedCopyDialog.this.dispose();
				}});

			JPanel buttonPanel = new LeftSidePanel(new Object[]{
					true,
					new FlowPanel(new Object[]{1, 10, 10, mirrorCheck}),
					new FlowPanel(new Object[]{1, 10, 10, okButton, cancelButton}),});

			JInsetPanel main = new BorderPanel(20, 20, new Component[]{
					table,
					new JLabel(resourceBundle.getString("advanced.copy.i.makes.a.new.copy.of.the.selected.plays")),
					null,
					buttonPanel,
					null,});
			main.setInsets(15);

			Label selectedTeam = FastDrawController.currentPlayLibrary().getSelectedTeam();
			Label selectedSeries = FastDrawController.currentPlayLibrary().getSelectedSeries();
			// Defaults come from the library's selected team and series, or else from the first
			// play, so plays must not be empty here.
			teamCombo.setSelectedItem(selectedTeam == null ? plays.get(0).getTeam() : selectedTeam);
			seriesCombo.setSelectedItem(selectedSeries == null ? plays.get(0).getSeries() : selectedSeries);
			seasonCombo.setSelectedItem(SeasonComboBox.getLabel(FastDrawController.currentPlayLibrary().getSelectedOrCurrentSeason()));

			// Setting the enabled state explicitly matters: the checkboxes start unchecked, so
			// setSelected(false) fires no item event and the listeners would leave the combos
			// enabled.
			seasonCombo.setEnabled(preEnableTeamSeries);
			teamCombo.setEnabled(preEnableTeamSeries);
			seriesCombo.setEnabled(preEnableTeamSeries);
			seasonCheck.setSelected(preEnableTeamSeries);
			teamCheck.setSelected(preEnableTeamSeries);
			seriesCheck.setSelected(preEnableTeamSeries);
			
			Preferences prefs = ProgramSettings.getPreferences();
			// A stored UUID or season that matches an entry selects it and checks its row, which
			// also enables the combo through the listener. Sticky choices therefore win over a
			// false preEnableTeamSeries, and an absent or unknown value changes nothing.
			selectItemById(teamCombo, teamCheck, teams, prefs.get(STICKY_TEAM_PREF, null));
			selectItemById(seriesCombo, seriesCheck, series, prefs.get(STICKY_SERIES_PREF, null));
			selectItemByValue(
					seasonCombo,
					seasonCheck,
					SeasonComboBox.getSeasonsVector(false),
					prefs.get(STICKY_SEASON_PREF, null));

			if(mirrorCheck.isVisible()) { mirrorCheck.setSelected(prefs.getBoolean(STICKY_MIRROR_PREF, false)); }
			
			getContentPane().add(main);
			pack();
			Rectangle screen = getGraphicsConfiguration().getBounds();
			// Centers the packed dialog within the screen bounds of its graphics configuration;
			// for example, a screen width of 1920 at x 0 and a dialog width of 600 give x 660.
			setLocation(screen.x + (screen.width-getWidth())/2, screen.y + (screen.height-getHeight())/2);
			setResizable(false);
			// The title combines the localized base title with the number of plays being copied.
			setTitle(MessageFormat.format(resourceBundle.getString("0.1.plays.selected.for.copying"), getTitle(), plays.size()));
			setVisible(true);
		}

		/**
		 * Selects only the first Label whose UUID equals id; a null id does nothing and a null
		 * checkBox skips the checking step.
		 */
		private void selectItemById(
				JComboBox comboBox,
				JCheckBox checkBox,
				Vector<Label> labels,
				String id)
		{
			if (id != null)
			{
				for(Label label : labels)
				{
					if(label.getUUID().equals(id))
					{
						comboBox.setSelectedItem(label);
						if (checkBox != null) checkBox.setSelected(true);
						break;
					}
				}
			}
		}

		/**
		 * String-equality counterpart of selectItemById, used for the season labels.
		 */
		private void selectItemByValue(
				JComboBox comboBox,
				JCheckBox checkBox,
				Vector<String> labels,
				String value)
		{
			if (value != null)
			{
				for(String label : labels)
				{
					if(label.equals(value))
					{
						comboBox.setSelectedItem(label);
						if (checkBox != null) checkBox.setSelected(true);
						break;
					}
				}
			}
		}
	}
}
