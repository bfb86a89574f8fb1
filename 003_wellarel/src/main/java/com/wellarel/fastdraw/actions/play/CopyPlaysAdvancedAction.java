/*
 * Makes copies of selected plays while letting the user override chosen attributes. The override
 * options are season, team, series and each project flex field, plus optional mirroring. doAction
 * opens a modal dialog, which builds the team and series combos and fills the outer class's
 * checkboxes, text fields and ok flag. After the dialog closes, each play is copied, every checked
 * attribute is written onto the copy, the copies are mirrored if asked and then added to the
 * project. The flex checkbox and text field lists are filled in the same order as the project's
 * flex fields, so index i refers to the same field in all three.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;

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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class		CopyPlaysAdvancedAction extends Action
{
	private static ResourceBundle
				resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

	List<Play>		plays;
	/**
	 * Created only inside the dialog constructor, so they are null until the dialog has been
	 * built.
	 */
	JComboBox		teamCombo, seriesCombo;
	JComboBox		seasonCombo = new JComboBox(SeasonComboBox.getSeasonsVector(false));
	ArrayList<JTextField>
					flexFields = new ArrayList<JTextField>();
	JCheckBox		teamCheck = new JCheckBox(resourceBundle.getString("team"), false),
					seriesCheck = new JCheckBox(SportModule.getCurrent().getSeriesText() + ":", false),
					seasonCheck = new JCheckBox(resourceBundle.getString("season"), false),
					mirrorCheck = new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side"), false);
	ArrayList<JCheckBox>
					flexChecks = new ArrayList<JCheckBox>();
	/**
	 * Becomes true only through the OK button; doAction copies nothing while it is false.
	 */
	boolean			ok = false;
	/**
	 * When true, season, team and series start checked and preset to the library's current
	 * selection.
	 */
	boolean			preEnableTeamSeries;
	
	public CopyPlaysAdvancedAction(List<Play> plays, boolean preEnableTeamSeries)
	{
		super();
		this.plays = plays;
		this.preEnableTeamSeries = preEnableTeamSeries;
		mirrorCheck.setVisible(true);
	}

	protected void			doAction()
	{
		try
		{
			// The modal dialog blocks until OK or Cancel; a NullPointerException during
			// construction is swallowed, leaving ok false so no copy is made.
			new AdvancedCopyDialog();
		}
		catch (NullPointerException x)
		{
		}
		if (ok)
		{
			ArrayList<Play>		copies = new ArrayList<Play>();
			
			for (Play p : plays)
			{
				Play	copy = new Play(p);
				
				if (seasonCheck.isSelected())
					copy.setSeason(SeasonComboBox.getYear((String)seasonCombo.getSelectedItem()));
				if (teamCheck.isSelected())
					copy.setTeam((Label)teamCombo.getSelectedItem());
				if (seriesCheck.isSelected())
					copy.setSeries((Label)seriesCombo.getSelectedItem());
				// A checked flex field writes its text, even empty text, into that field's slot on
				// the copy.
				for (int i = 0; i < flexChecks.size(); ++i)
				{
					if (flexChecks.get(i).isSelected())
						copy.setField(flexFields.get(i).getText(), Project.getCurrent().flexfields.get(i).getSlot());
				}
				copies.add(copy);
			}
			// The list is empty only when no plays were passed in.
			if (copies.size() > 0)
			{
				if (mirrorCheck.isSelected())
				{
					if (Project.getCurrent().getSport() == Sport.FOOTBALL)
					{
						FlipFootballPlaysAction		act = new FlipFootballPlaysAction(copies);
						
						act.exec();
					}
					else
					{
						MirrorPlaysAction		act = new MirrorPlaysAction(copies, true);
						
						act.exec();
					}
				}
				for (Play c : copies)
					Project.getCurrent().addPlay(c);
				Project.getCurrent().setDirty(true);
				FastDrawController.currentPlayLibrary().updateView();
				// The first copy becomes the selected play; unlike CopyPlaysAction, no
				// confirmation message follows a successful copy.
				FastDrawController.currentPlayLibrary().setSelectedPlay(copies.get(0));
			}
			else
				JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("there.are.no.plays.to.copy"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	class	AdvancedCopyDialog extends JDialog
	{
		JButton		okButton = new JButton(resourceBundle.getString("ok")), cancelButton = new JButton(resourceBundle.getString("cancel"));
		
		public AdvancedCopyDialog()
		{
			super(FastDrawController.getUI().getFrame(), resourceBundle.getString("advanced.copy"), true);
			// Team and series labels are copied into Vectors so the combos can be built from them.
			Vector<Label>		teams = new Vector<Label>(Project.getCurrent().getTeamSet().getList());
			
			teamCombo = new JComboBox(teams);
			Vector<Label>		series = new Vector<Label>(Project.getCurrent().getSeriesSet().getList());
			
			seriesCombo = new JComboBox(series);
			teamCombo.setMaximumRowCount(30);
			seriesCombo.setMaximumRowCount(30);
			seasonCombo.setMaximumRowCount(30);
			// Each checkbox enables its own editor, so a value can be picked only while its
			// override is switched on.
			seasonCheck.addItemListener(new ItemListener()
			{	public void itemStateChanged(ItemEvent e)
				{
					seasonCombo.setEnabled(seasonCheck.isSelected());
				}
			});
			teamCheck.addItemListener(new ItemListener()
			{	public void itemStateChanged(ItemEvent e)
				{
					teamCombo.setEnabled(teamCheck.isSelected());
				}
			});
			seriesCheck.addItemListener(new ItemListener()
			{	public void itemStateChanged(ItemEvent e)
				{
					seriesCombo.setEnabled(seriesCheck.isSelected());
				}
			});
			// One row each for season, team and series, plus one per flex field, with a checkbox
			// and its editor side by side; the add order below must match this row count.
			JInsetPanel		table = new JInsetPanel(new MatrixLayout(3 + Project.getCurrent().flexfields.size(), 2, 20, 10));

			table.add(seasonCheck);
			table.add(seasonCombo);
			table.add(teamCheck);
			table.add(teamCombo);
			table.add(seriesCheck);
			table.add(seriesCombo);
			for (FlexField f : Project.getCurrent().flexfields)
			{
				final JTextField		tf = new JTextField(20);
				final JCheckBox			chk = new JCheckBox(f.getLabel(), false);
				
				flexFields.add(tf);
				flexChecks.add(chk);
				// Flex text fields start disabled and follow their checkbox, as the fixed rows do.
				chk.addItemListener(new ItemListener()
				{	public void itemStateChanged(ItemEvent e)
					{
						tf.setEnabled(chk.isSelected());
					}
				});
				tf.setEnabled(false);
				table.add(chk);
				table.add(tf);
			}
			okButton.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent act)
				{
					ok = true;
					// Disposing the dialog ends the modal wait in doAction, which then reads ok.
					dispose();
				}
			});
			cancelButton.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent e)
				{
					ok = false;
					dispose();
				}
			});
			JPanel			buttonPanel = new LeftSidePanel(true,
					new FlowPanel(1, 10, 10, mirrorCheck),
					new FlowPanel(1, 10, 10, okButton, cancelButton)
				);
			JInsetPanel		main = new BorderPanel(20, 20,
					table,
					new JLabel(resourceBundle.getString("advanced.copy.i.makes.a.new.copy.of.the.selected.plays")),
					null,
					buttonPanel,
					null
				);
			
			main.setInsets(15);
			// setSelected fires item events only when the state changes, so in the else branch,
			// where the boxes are already unchecked, the combos must be disabled directly.
			if (preEnableTeamSeries)
			{
				seasonCombo.setEnabled(true);
				teamCombo.setEnabled(true);
				seriesCombo.setEnabled(true);
				seasonCheck.setSelected(true);
				teamCheck.setSelected(true);
				seriesCheck.setSelected(true);
				teamCombo.setSelectedItem(FastDrawController.currentPlayLibrary().getSelectedTeam());
				seriesCombo.setSelectedItem(FastDrawController.currentPlayLibrary().getSelectedSeries());
				seasonCombo.setSelectedItem(SeasonComboBox.getLabel(FastDrawController.currentPlayLibrary().getSelectedSeason()));
			}
			else
			{
				seasonCheck.setSelected(false);
				teamCheck.setSelected(false);
				seriesCheck.setSelected(false);
				seasonCombo.setEnabled(false);
				teamCombo.setEnabled(false);
				seriesCombo.setEnabled(false);
			}
			getContentPane().add(main);
			pack();
			Rectangle	screen = getGraphicsConfiguration().getBounds();
			setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
			setResizable(false);
			// The title is formatted from the existing dialog title and the number of plays, e.g.
			// 4 for four selected plays.
			setTitle(MessageFormat.format(resourceBundle.getString("0.1.plays.selected.for.copying"), getTitle(), new Integer(plays.size())));
			// Blocks here until OK or Cancel disposes the dialog.
			setVisible(true);
		}
	}
}
