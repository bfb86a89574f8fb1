/*
 * Four-page setup wizard that collects the user's team and league, their own name and the teams
 * they scout, and on Done creates a project and a basketball league database from them. The
 * constructor adds the pages in order and shows the wizard, so building the object displays it.
 * Page 1 lets the user go on only when four required fields are filled and the short league name
 * has no stats connection yet; pages 2 and 3 only gather text. All creation work happens in page
 * 4's hide handler, which reads the form fields the pages share.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.text.AlphaNumericDocument;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.google.inject.Inject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SetupBasicWizard extends Wizard {
	JTextField fullname = new JTextField("", 30);
	JTextField shortname = new JTextField(new AlphaNumericDocument(), "", 10);
	/**
	 * At completion this document is cast back to IntegerDocument to read the minutes, so it must
	 * stay that type.
	 */
	JTextField minPergame = new JTextField(new IntegerDocument(), "", 5);
	
	JTextField team = new JTextField(25);
	JTextField logo = new JTextField(25);
	JTextField preparedBy = new JTextField(25);
	JTextArea teams = new JTextArea(10, 25);
	
	JButton browseLogo = new JButton("Browse");
	
	Page page1 = new Page(new LeftSideLayout(), "Welcome to FastScout") {
		{
			add(new Object[] {"<html>Welcome to FastScout. The fastest way to create scouting reports!<br><br>" +
					"To get started, we need to ask you a few questions about your team and the teams that you'll be scouting.<br><br>" +
					"First, please enter the name of your team and the name of the league your team is in.<br><br><br>",
					"Your Team Name:", team,
					"Your League Full Name:", fullname,
					"Your League Short Name:", shortname,
					"Minutes per Game for this league:", minPergame, 30,
					"You may also add an image of your team logo to use in reports:",
					new FlowPanel(logo, 5, browseLogo)});
			
			// The same listener is shared by the four required fields. Every document change
			// re-checks the league name and recomputes the Next state.
			DocumentListener docChangedListener = new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					
					// A non-null connection means the trimmed short name is already taken. A
					// WellaRel league name is reported as reserved, and any other match as
					// already in use.
					StatsManager.StatsConnection sc = StatsManager.getStatsConnection(shortname.getText().trim());
					// Because the listener is shared, editing any of the four fields repeats the
					// lookup and this message while the short name stays taken.
					if (sc != null && sc.isWellaRelLeague()) {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
								"The league name " + shortname.getText().trim() + " is reserved. Please choose a different name.",
								Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					} else if (sc != null) {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
								"The league name " + shortname.getText().trim() + " is already in use. Please choose a different name.",
								Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					}

					// For example, with team, full name and short name filled but minutes empty,
					// enable is false until a digit is typed.
					boolean enable = team.getText().trim().length() > 0 && 
							fullname.getText().trim().length() > 0 && 
							shortname.getText().trim().length() > 0 && 
							minPergame.getText().trim().length() > 0 &&
							sc == null;
					// The third flag is the Next state named in the listener comment; the other
					// three stay off on this first page.
					setButtonStates(false, false, enable, false);
				}
			};
			
			// Attached in the page's initializer, so the check runs from the first keystroke
			// without waiting for the page to be shown.
			team.getDocument().addDocumentListener(docChangedListener);
			fullname.getDocument().addDocumentListener(docChangedListener);
			shortname.getDocument().addDocumentListener(docChangedListener);
			minPergame.getDocument().addDocumentListener(docChangedListener);
			
			browseLogo.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The current trimmed text is passed to the file chooser as the starting path,
					// and whatever browseImage returns replaces the field.
					logo.setText(ImageManager.browseImage("Select a logo image...", logo.getText().trim()));
				}
			});
		}
		
		// Runs the same check when the page appears, for example after Back, but shows no message,
		// so a taken short name just keeps Next disabled.
		protected void notifyPageShown(Wizard wizard) {
			boolean enable = team.getText().trim().length() > 0 && 
					fullname.getText().trim().length() > 0 && 
					shortname.getText().trim().length() > 0 && 
					minPergame.getText().trim().length() > 0 &&
					StatsManager.getStatsConnection(shortname.getText().trim()) == null;
			setButtonStates(false, false, enable, false);
		}
		
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			
		}
	};

	Page page2 = new Wizard.Page(new LeftSideLayout(), "Your Name") {
		{
			add(new Object[] {"<html>Next, please enter your name.<br><br>" +
					"Your name will be used as the 'Prepared By' of the scouting reports.<br>" +
					"(You may enter additional names later.)<br><br><br>",
					"Your name:", preparedBy});
		}
		
		protected void notifyPageShown(Wizard wizard) {
			setButtonStates(false, true, true, false);
		}
		
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			
		}
	};
	
	Page page3 = new Wizard.Page(new LeftSideLayout(), "Teams you are scouting") {
		{
			add(new Object[] {"<html>Now we would like you to enter the names of the teams that you'll be scouting.<br><br>" +
					"Enter as many as you can think of, but don't worry if you can't enter them all right now.<br>" +
					"You can always enter more teams later on.<br><br><br>",
					"Teams you'll be scouting: (Please enter one per line)"});
			add(new JScrollPane(teams));
		}
		
		protected void notifyPageShown(Wizard wizard) {
			setButtonStates(false, true, true, false);
		}
		
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			
		}
	};
	
	Page page4 = new Wizard.Page(new LeftSideLayout(), "Setup Complete") {
		{
			add("<html>Congratulations. You've finished setting up FastScout.<br><br>" +
					"Press Done to create your first Scout.<br>");
		}
		
		protected void notifyPageShown(Wizard wizard) {
			setButtonStates(false, true, true, true);
		}
		
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			// Only a finished wizard creates anything; cancelling or leaving this page for another
			// does nothing.
			if (wizardDone) {
				Project newProject = MainApp.getInstance().createProject();
				// The user's own team is put first in the team list, and the text is split on
				// newlines: team "A" with teams "B\nC" gives ["A", "B", "C"], untrimmed.
				BasketballLeague.createBasketballDatabase(shortname.getText(), fullname.getText(),
						BasketballLeague.getDefaultSeasonList(),
						(team.getText() + "\n" + teams.getText()).split("\n"),
						((IntegerDocument)minPergame.getDocument()).getValue());
				newProject.getDocumentsManager().addPreparedBy(preparedBy.getText().trim());
				newProject.setFlexFields(MainApp.getInstance().createInitialFlexFieldList());
				MyTeamManager myteam = newProject.getMyTeamManager();
				// Each setter returns the manager, which lets the sport, team, league and logo be
				// set in one chain.
				myteam.setSport("Basketball")
					.setTeamName(team.getText().trim())
					.setLeague(shortname.getText().trim())
					.setLogo(logo.getText().trim());
				
				MainApp.getInstance().importStarterTopics(newProject);
				// The project gets version "1", then goes to upgradeDataVersion as both arguments,
				// and only after that becomes the current project.
				newProject.setVersion("1");
				MainApp.getInstance().upgradeDataVersion(newProject, newProject, false, true);
				MainApp.getInstance().setNewProject(newProject);
			}
		}
	};

	/**
	 * Pages are added in display order, and show() runs inside the constructor, so making the
	 * object through injection or new opens the wizard at once.
	 */
	@Inject
	public SetupBasicWizard(JFrame parent) {
		super(parent, "FastScout Basic Setup Wizard");
		
		add(page1);
		add(page2);
		add(page3);
		add(page4);
		
		show();
	}
}
