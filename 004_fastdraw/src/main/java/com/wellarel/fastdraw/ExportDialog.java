/*
 * Shows a modal dialog where the user chooses which plays of the current project to export, then
 * writes them to a .fdb file. The constructor shows a checkbox only for each limit that the
 * current play library or sport module offers (checked plays, active filter, current tab),
 * preselects every one it shows, and shows a warning text when none apply. OK calls exportPlays,
 * which asks for a file, builds a new Project with the current sport and categories, copies the
 * chosen plays into it and writes it out. Success or failure is reported in a message box, and the
 * dialog is hidden either way.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * User interface for exporting plays to a specified file.
 * 
 */
public class ExportDialog extends JDialog
{
	private static ResourceBundle	resourceBundle	= ResourceBundle.getBundle(
															"com.wellarel.fastdraw.FastDraw");

	/**
	 * exportPlays reads these three boxes after the dialog closes. A box that is never shown is
	 * never selected, so exportPlays ignores its limit.
	 */
	JCheckBox						limitCheckedPlays		= new JCheckBox(resourceBundle.getString("only.checked.plays"));
	JCheckBox						limitFilteredPlays		= new JCheckBox(resourceBundle.getString("only.plays.in.the.current.filter"));
	JCheckBox						limitCurrentTab	= new JCheckBox(resourceBundle.getString("only.plays.on.the.current.tab"));

	/**
	 * Constructor.
	 * 
	 * @param appWindow
	 */
	public ExportDialog(Frame appWindow)
	{
		super(appWindow, resourceBundle.getString("export"), true);

		JInsetPanel mainPanel = new LeftSidePanel(new Object[] { 0, 10 });
		mainPanel.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("export.plays")));
		mainPanel.setInsets(10);
		mainPanel.add(Integer.valueOf(10));

		boolean hasOptions = false;
		IPlayLibraryPanel library = FastDrawController.currentPlayLibrary();
		
		// Checked plays take precedence. While this box is selected the other two are disabled,
		// and exportPlays uses the checked list without applying the tab or filter limits. The
		// label gets the count appended, e.g. " (3)".
		if(library.arePlaysChecked())
		{
			limitCheckedPlays.setSelected(true);
			limitCheckedPlays.setText(limitCheckedPlays.getText()+" ("+library.getCheckedPlayCount()+")");
			limitFilteredPlays.setEnabled(false);
			limitCurrentTab.setEnabled(false);
			mainPanel.add(limitCheckedPlays);
			hasOptions = true;
			// Unchecking re-enables the tab and filter boxes so they can be used instead.
			limitCheckedPlays.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					limitFilteredPlays.setEnabled(!limitCheckedPlays.isSelected());
					limitCurrentTab.setEnabled(!limitCheckedPlays.isSelected());
				}
			});
		}
		else
			limitCheckedPlays.setVisible(false);

		// A null filter description means no filter is active. Otherwise the description is
		// appended to the label.
		if(library.getFilterDescription() != null)
		{
			limitFilteredPlays.setSelected(true);
			limitFilteredPlays.setText(limitFilteredPlays.getText()+ " ("+library.getFilterDescription()+")");
			mainPanel.add(limitFilteredPlays);
			hasOptions = true;
		}
		else
			limitFilteredPlays.setVisible(false);
		
		// The label is built as " (" + category + " " + block-or-plays label + ")". When only
		// categories are used, a space remains before ")".
		if(SportModule.getCurrent().isBuildingBlocksUsed() || SportModule.getCurrent().isCategoryUsed())
		{
			StringBuilder sb = new StringBuilder(limitCurrentTab.getText());
			sb.append(" (");
			if(SportModule.getCurrent().isCategoryUsed())
				sb.append(library.getCategory().toString()).append(" ");
			if(SportModule.getCurrent().isBuildingBlocksUsed())
				sb.append(library.isBuildingBlock() ? Project.BUILDINGBLOCKS : Project.PLAYS);
			sb.append(")");
			limitCurrentTab.setText(sb.toString());
			
			limitCurrentTab.setSelected(true);
			mainPanel.add(limitCurrentTab);
			hasOptions=true;
		}
		else
			limitCurrentTab.setVisible(false);
		
		// With no limits available, the user is told that the whole project will be exported.
		if(!hasOptions)
		{
			mainPanel.add(resourceBundle.getString("you.are.preparing.to.export.all.plays.in.the.current.project"));
			mainPanel.add(resourceBundle.getString("if.this.was.not.your.intention.please.return.to.the.play.library.and.specify.the.appropriate.filter"));
		}
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		JButton okButton = new JButton(resourceBundle.getString("ok"));
		JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The success message appears only when exportPlays returns true, which means a
				// file was chosen. Any exception, including an IOException from writing, shows the
				// error box and is passed to UnhandledExceptionHandler.
				try
				{
					if(exportPlays())
						JOptionPane.showMessageDialog(getOwner(),
							resourceBundle.getString("specified.plays.exported.successfully"), 
							resourceBundle.getString("export"),
							JOptionPane.INFORMATION_MESSAGE);
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(
							getOwner(),
							resourceBundle.getString("export.did.not.complete"),
							resourceBundle.getString("export.error"),
							JOptionPane.ERROR_MESSAGE);
					UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
					uh.uncaughtException(ex);
				}
				// The dialog hides after success, failure or a cancelled file choice.
				setVisible(false);
			}
		});
		
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		
		getContentPane().setLayout(new BorderLayout(5,  5));
		getContentPane().add(
				new JInsetPanel(new BorderLayout(), new Object[] {mainPanel}).setInsets(10), "Center");
		getContentPane().add(buttonPanel, "Last");
		pack();

		// Centres on the screen of this dialog's graphics configuration. For example, a screen
		// 1920 wide at x 0 and a dialog 400 wide give x = 760.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x+(screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
	}

	/**
	 * Attempt to export the specified plays to a user-specified location.
	 * @return <b>true</b> if the plays were exported, otherwise <b>false</b>.
	 * @throws IOException 
	 */
	private boolean exportPlays() throws IOException
	{
		FileDialog fd =  new FileDialog((JFrame)getOwner(), resourceBundle.getString("save.export.as"), FileDialog.SAVE);
		fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
		fd.setFile("*.fdb");
		fd.setFilenameFilter(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(".fdb");
			}
		});
		// FileDialog is modal, so this blocks until the user closes it. A null getFile then means
		// the user cancelled.
		fd.setVisible(true);
		
		if(fd.getFile() != null)
		{
			String name = fd.getDirectory() + fd.getFile();
			// Adds the extension when it is missing: "plays" becomes "plays.fdb", while
			// "Plays.FDB" is kept as it is.
			if(!name.toLowerCase().endsWith(".fdb"))
				name = name + ".fdb";

			Project current = Project.getCurrent();
			// The export project starts with the current project's sport and category list before
			// any play is added.
			Project exportProject = new Project();
			exportProject.setSport(current.getSport());
			exportProject.categorySet.getList().addAll(current.categorySet.getList());
			
			List<Play> plays;
			IPlayLibraryPanel library = FastDrawController.currentPlayLibrary();
			// Without the checked limit, each project play is kept if it passes the tab test (when
			// that box is selected) and both the global and column filters (when the filter box is
			// selected). With neither box selected, every play is kept.
			if(limitCheckedPlays.isSelected())
				plays = library.getCheckedPlays();
			else
			{
				plays = new ArrayList<Play>();
				
				for(Play p : current.plays)
					if(   (!limitCurrentTab.isSelected() || library.isPlayInTab(p)) && 
							(!limitFilteredPlays.isSelected() || (library.isPlayInGlobalFilter(p) && library.isPlayInColumnFilter(p))))
						plays.add(p);
			}
			
			current.sortPlays(4, true);

			for(Play play : plays)
			{
				// Each play is copied into the export project, and its fields are replaced by a
				// one-element array holding only its notes.
				Play copy = new Play(play, exportProject);
				copy.setFields(new String[]{copy.getNotes()});
				exportProject.addPlay(copy);
			}
			
			exportProject.write(new DataOutputStream(new FileOutputStream(name)));

			return true;
		}
		return false;
	}
}
