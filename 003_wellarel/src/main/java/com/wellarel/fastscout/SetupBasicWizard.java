/*
 * A four-page first-run wizard that collects the user's team, league names, minutes per game, an
 * optional logo, the preparer's name and the teams to scout. Page 1 lets the user advance only
 * when the required fields are filled and the league short name has no existing stats connection;
 * pages 2 and 3 always allow it. The input fields are instance fields shared by all pages and read
 * by page 4 when the wizard finishes. Only on Done does page 4 create a new data file, build the
 * league database and write the user's team entry.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.text.AlphaNumericDocument;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.flexfields.FlexField;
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

@SuppressWarnings("serial")
public class SetupBasicWizard extends Wizard {
	
	JTextField fullname = new JTextField("", 30);
	/**
	 * AlphaNumericDocument limits what can be typed into the short name.
	 */
	JTextField shortname = new JTextField(new AlphaNumericDocument(), "", 10);
	/**
	 * The finish step casts this field's document to IntegerDocument to read the minutes, so the
	 * document type must stay as it is.
	 */
	JTextField minPergame = new JTextField(new IntegerDocument(), "", 5);
	JTextField team = new JTextField(25);
	JTextField logo = new JTextField(25);
	JTextField preparedBy = new JTextField(25);
	JTextArea teams = new JTextArea(10, 25);
	JButton browseLogo = new JButton("Browse");

	Page page1 = new Page(new LeftSideLayout(), "Welcome to FastScout") {
		{
			add("<html>Welcome to FastScout. The fastest way to create scouting reports!"
				+ "<br><br>To get started, we need to ask you a few questions about your team and the teams that you'll be scouting."
				+ "<br><br>First, please enter the name of your team and the name of the league your team is in."
				+ "<br><br><br>",
				"Your Team Name:", team,
				"Your League Full Name:", fullname,
				"Your League Short Name:", shortname,
				"Minutes per Game for this league:", minPergame, 30,
				"You may also add an image of your team logo to use in reports:", new FlowPanel(
					logo, 5,
					browseLogo
				)
			);

			DocumentListener docChangedListener = new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				// changedUpdate does the work. Insert and remove events pass on to it, so it runs
				// on every plain text edit.
				public void changedUpdate(DocumentEvent e) {
					// A non-null connection means the trimmed short name is already taken.
					StatsManager.StatsConnection sc = StatsManager.getStatsConnection(shortname.getText().trim());

					// The dialog appears on every edit while the name matches, separating reserved
					// names from names already in use.
					if (sc != null && sc.isWellaRelLeague()) {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
							"The league name " + shortname.getText().trim() + " is reserved. Please choose a different name.",
							Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					} else if (sc != null) {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
							"The league name " + shortname.getText().trim() + " is already in use. Please choose a different name.",
							Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					}
										
					// Next is allowed only when all four required fields have text after trimming
					// and the short name is free; the logo is optional.
					boolean ready = team.getText().trim().length() > 0
							&& fullname.getText().trim().length() > 0
							&& shortname.getText().trim().length() > 0
							&& minPergame.getText().trim().length() > 0
							&& sc == null;

					// The third argument is the one this page ties to readiness.
					setButtonStates(false, false, ready, false);
				};
			};
			
			// logo and preparedBy get no listener, because they do not affect readiness.
			team.getDocument().addDocumentListener(docChangedListener);
			fullname.getDocument().addDocumentListener(docChangedListener);
			shortname.getDocument().addDocumentListener(docChangedListener);
			minPergame.getDocument().addDocumentListener(docChangedListener);

			browseLogo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The current trimmed path is passed as the starting point, and the browse
					// result replaces the field text.
					logo.setText(ImageManager.browseImage("Select a logo image...", logo.getText().trim()));
				}
			});
		}
		// This repeats the readiness check without the error dialogs, so returning to the page
		// does not show messages.
		@Override
		protected void notifyPageShown(Wizard wizard) {
				// When shown, this page enables Next only when all fields are filled and the
				// short name is free.
				boolean ready = team.getText().trim().length() > 0
						&& fullname.getText().trim().length() > 0
						&& shortname.getText().trim().length() > 0
						&& minPergame.getText().trim().length() > 0
						&& StatsManager.getStatsConnection(shortname.getText().trim()) == null;
				setButtonStates(false, false, ready, false);
		}
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
		}
	};
	
	Page page2 = new Page(new LeftSideLayout(), "Your Name") {
		{
			add("<html>Next, please enter your name."
				+ "<br><br>Your name will be used as the 'Prepared By' of the scouting reports."
				+ "<br>(You may enter additional names later.)"
				+ "<br><br><br>",
				"Your name:", preparedBy
			);
		}
		@Override
		protected void notifyPageShown(Wizard wizard) {
			// The name is optional, so this page never blocks.
			setButtonStates(false, true, true, false);
		}
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
		}
	};
	
	Page page3 = new Page(new LeftSideLayout(), "Teams you are scouting") {
		{
			add("<html>Now we would like you to enter the names of the teams that you'll be scouting."
				+ "<br><br>Enter as many as you can think of, but don't worry if you can't enter them all right now."
				+ "<br>You can always enter more teams later on."
				+ "<br><br><br>",
				"Teams you'll be scouting: (Please enter one per line)"
			);
			// The scouted teams are entered one per line in a scrolling text area.
			add(new JScrollPane(teams));
		}
		@Override
		protected void notifyPageShown(Wizard wizard) {
			setButtonStates(false, true, true, false);
		}
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
		}
	};
	
	Page page4 = new Page(new LeftSideLayout(), "Setup Complete") {
		{
			add("<html>Congratulations. You've finished setting up FastScout."
				+ "<br><br>Press Done to create your first Scout."
				+ "<br>"
			);
		}
		@Override
		protected void notifyPageShown(Wizard wizard) {
			setButtonStates(false, true, true, true);
		}
		protected void notifyPageHidden(Wizard wizard, boolean wizardCancelled, boolean wizardDone) {
			// Nothing is created unless the wizard finished with Done; a cancel leaves the data
			// untouched.
			if (wizardDone) {
				// A new file is set up first, because every later step writes into Data.data.
				Data.setupNewFile();
				// The user's team is put before the scouted lines: team "A" with teams "B\nC"
				// gives ["A","B","C"]; lines are not trimmed, and an empty line in the middle
				// becomes an empty name.
				BasketballLeague.createBasketballDatabase(shortname.getText(), fullname.getText(), BasketballLeague.getDefaultSeasonList(), (team.getText() + "\n" + teams.getText()).split("\n"), ((IntegerDocument)minPergame.getDocument()).getValue());
				StatsManager.addPreparedBy(preparedBy.getText().trim());

				Data.data.put("file.flexFields", FlexField.encodeFlexFields(Data.createInitialFlexFieldList()));
				
				// myteam stores trimmed values, while the database call above receives the short
				// and full names untrimmed.
				DataTree myteam = Data.data.putDataTree("myteam");
				myteam.put("sport", "Basketball");
				myteam.put("name", team.getText().trim());
				myteam.put("league", shortname.getText().trim());
				myteam.put("logo", logo.getText().trim());
				
				Data.importStarterTopics();
				
				// The file is stamped version 1 before upgradeDataVersion runs, so the upgrade
				// starts from that value.
				Data.data.put("file.version", "1");
				Data.upgradeDataVersion(Data.data, false, true);
				
			}
		}
	};
		
	@Inject
	public SetupBasicWizard(JFrame owner) {
		super(owner, "FastScout Basic Setup Wizard");
		// Pages appear in the order they are added, and show() is called only after all four are
		// in place.
		add(page1);
		add(page2);
		add(page3);
		add(page4);
		show();
	}
}
