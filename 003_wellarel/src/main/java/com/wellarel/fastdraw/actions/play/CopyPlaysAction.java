/*
 * Copies plays into the current project under a team label, with optional side-to-side mirroring.
 * copyAll copies every play of one team, copyPlays copies a given list, and copyPlay copies a
 * single play after a modal dialog asks for its name, optionally keeping only one frame's drawing.
 * Mirroring uses FlipFootballPlaysAction when the project sport is football and MirrorPlaysAction
 * otherwise, and it runs on the copies before they join the project. Each successful path adds the
 * copies, marks the project dirty, refreshes the play library view and shows a message.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class		CopyPlaysAction extends Action
{
	private static ResourceBundle
				resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");

	/**
	 * Arguments held for doAction, which passes them unchanged to copyPlays.
	 */
	List<Play>		plays;
	Label			team;
	boolean			mirror;
	
	public CopyPlaysAction(List<Play> plays, Label team, boolean mirror)
	{
		super();
		this.plays = plays;
		this.team = team;
		this.mirror = mirror;
	}

	protected void			doAction()
	{
		copyPlays(plays, team, mirror);
	}
	
	public static void		copyAll(Label fromTeam, Label toTeam)
	{
		ArrayList<Play>		copies = new ArrayList<Play>();
		
		for (Play p : Project.getCurrent().getPlays())
		{
			// Compares team labels by identity, so only plays holding this very Label object are
			// copied.
			if (p.getTeam() != fromTeam)
				continue;

			Play	copy = new Play(p);
			
			copy.setTeam(toTeam);
			copies.add(copy);
		}
		// When no play matched the team, nothing is added and a "no plays" message is shown
		// instead.
		if (copies.size() > 0)
		{
			for (Play c : copies)
				Project.getCurrent().addPlay(c);
			Project.getCurrent().setDirty(true);
			FastDrawController.currentPlayLibrary().updateView();
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("plays.copied"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("there.are.no.plays.to.copy"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void		copyPlays(List<Play> plays, Label toTeam, boolean mirror)
	{
		ArrayList<Play>		copies = new ArrayList<Play>();
		
		for (Play p : plays)
		{
			Play	copy = new Play(p);
			
			copy.setTeam(toTeam);
			copies.add(copy);
		}
		// An empty input list adds nothing and only shows the "no plays" message.
		if (copies.size() > 0)
		{
			// Mirroring is applied to the list of copies, so the source plays passed in are not
			// handed to the mirror actions.
			if (mirror)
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
			// The first copy becomes the selected play in the library view.
			FastDrawController.currentPlayLibrary().setSelectedPlay(copies.get(0));
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("plays.copied"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("there.are.no.plays.to.copy"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static Play		copyPlay(Play p, Label toTeam)
	{
		// A null frame means every frame of the play is copied.
		return(copyPlay(p, toTeam, null));
	}
	
	public static Play		copyPlay(Play p, Label toTeam, Frame thisFrameOnly)
	{
		// Without a target team, the library's operable team is used.
		if (toTeam == null)
			toTeam = (Label)FastDrawController.currentPlayLibrary().getOperableTeam();
		
		// The dialog is modal and made visible in its constructor, so this call blocks until the
		// user presses OK, Cancel or closes it.
		CopyPlayDialog		dialog = 
				new CopyPlayDialog(FastDrawController.getUI().getFrame(), p.getName());
		
		// Cancel or closing the window leaves the name null, and the method returns null without
		// changing the project; OK with an empty field gives an empty name, which is still copied.
		if (dialog.name == null)
			return(null);
		
		Play	copy = new Play(p);
		
		copy.setTeam(toTeam);
		copy.setName(dialog.name);
		if (thisFrameOnly != null)
		{
			// For a single-frame copy, every frame of the copy is cleared along with its
			// description, then the chosen frame's drawing goes into frame 0, so the copy needs at
			// least one frame.
			for (Frame f : copy)
			{
				f.clear();
				f.setDescription("");
			}
			Frame	dest = copy.get(0);
			
			// Each stencil is copied rather than shared, and the frame description is carried
			// over.
			for (Stencil s : thisFrameOnly)
				dest.add((Stencil)s.copy());
			dest.setDescription(thisFrameOnly.getDescription());
		}
		if (dialog.mirror.isSelected())
		{
			if (Project.getCurrent().getSport() == Sport.FOOTBALL)
			{
				FlipFootballPlaysAction		act = new FlipFootballPlaysAction(Arrays.asList(copy));
				
				act.exec();
			}
			else
			{
				MirrorPlaysAction		act = new MirrorPlaysAction(Arrays.asList(copy), true);
				
				act.exec();
			}
		}
		Project.getCurrent().addPlay(copy);
		Project.getCurrent().setDirty(true);
		FastDrawController.currentPlayLibrary().updateView();
		FastDrawController.currentPlayLibrary().setSelectedPlay(copy);
		JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("play.copied"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		return(copy);
	}
	
	/**
	 * Modal naming dialog whose name field stays null unless OK is pressed; the caller reads both
	 * the name and the mirror checkbox once the constructor returns.
	 */
	static class	CopyPlayDialog extends JDialog
	{
		JTextField		nameField = new JTextField("", 25);
		JCheckBox		mirror = new JCheckBox(resourceBundle.getString("mirror.plays.side.to.side"), false);
		JButton			ok = new JButton(resourceBundle.getString("ok"));
		JButton			cancel = new JButton(resourceBundle.getString("cancel"));
		String			name = null;
		
		CopyPlayDialog(java.awt.Frame owner, String name) throws HeadlessException
		{
			super(owner, Commons.getAppName(), true);
			nameField.setText(name);
			mirror.setVisible(true);
			ok.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent e)
				{
					// Only OK stores the typed text; hiding the dialog releases the modal wait in
					// the constructor.
					CopyPlayDialog.this.name = nameField.getText();
					setVisible(false);
				}
			});
			cancel.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
				}
			});
			getContentPane().add(new LeftSidePanel(true,
					resourceBundle.getString("new.play.name"),
					nameField,
					new Integer(10),
					new FlowPanel(1, 10, 0, mirror),
					new Integer(10),
					new FlowPanel(1, 10, 0, ok, cancel)
				).setInsets(10));
			// Closing the window disposes it without setting the name, which callers treat as a
			// cancel.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			Rectangle	screen = getGraphicsConfiguration().getBounds();
			// Centres the dialog on its screen, e.g. a 1920-wide screen at x 0 and a 400-wide
			// dialog give x = 760.
			setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
			setResizable(false);
			// Blocks here until the dialog is hidden, because the dialog is modal.
			setVisible(true);
		}
	}
}
