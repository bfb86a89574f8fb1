/*
 * A modal dialog that adds a team to a league's stats database and lets the user enter its name,
 * logo and initial roster. The constructor opens a connection for the league nick, looks up the
 * season id by name and inserts a placeholder team at once, so the roster editor can attach
 * players to a real team id while the dialog is open. OK writes the typed name onto that
 * placeholder and copies the chosen logo file into the league's team image folder. Cancel or
 * closing the window deletes the team's PlayerSeason rows and then the team. showDialog returns
 * the trimmed name only when saving succeeded.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewTeamWizard extends JDialog {

	/**
	 * Static, so every wizard opened later starts its image browser in the folder of the last
	 * image picked in any instance.
	 */
	private static String currentImagePath;
	private JButton btnOk, btnCancel;

	private JPanel previewPanel = null;
	private JTextField teamName = null;
	private JButton teamImageButton = null;
	JLabel teamLogo = new JLabel(); 
	private String teamLogoPath = null;
	private String leagueName = null;
	
	PlayerTableEditor players = null;
	
	Connection conn = null;
	UUID seasonId, teamId;
	
	/**
	 * Set by closeDialog and read by showDialog after the modal setVisible call returns; it stays
	 * false unless OK completes without an SQL error.
	 */
	boolean success = false;
	
	public NewTeamWizard(Frame owner,
						 String leagueName,
						 String leagueNick,
						 String seasonName) {
		
		super(owner, "Create New Team", true);
		try{
			// Order matters: conn must be set before the two lookups that use it, and the ids must
			// exist before setup, because createControls hands conn, teamId and seasonId to the
			// roster editor. A failure skips the remaining steps, leaving the later fields null,
			// but setup still runs.
			conn = StatsManager.getConnection(leagueNick);
			seasonId = lookupSeasonId(seasonName);
			teamId = createPlaceHolderTeam();
			this.leagueName = leagueName;
		}catch(Exception e){
			e.printStackTrace();
		}
		setup();
	}
	
	private void setup() {
		getContentPane().add(createContentPane());

		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Routing the title-bar close through Cancel makes it delete the placeholder team, just as
		// the Cancel button does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnCancel.doClick();
			}
		});
		
		pack();
		setLocationRelativeTo(null);

	}

	private Component createContentPane() {
		
		createControls();
		JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));
		
		GridBagHelper pos = new GridBagHelper();

		panel.add(createHeaderPanel(), pos.nextRow());

		panel.add(previewPanel = createPreviewPanel(),
				pos.nextRow().expandW().expandH());

		panel.add(pos.makeGap(5), pos.nextRow());
		
		panel.add(createButtonPanel(), pos.nextRow());
		
		
		return panel;
	}
	
	private void createControls() {
		
		btnOk = new JButton("OK");
		btnCancel = new JButton("Cancel");
		
		teamName = new JTextField(30);
		teamImageButton = new JButton("Set Logo");
		teamLogo = new JLabel();
		teamLogo.setPreferredSize(new Dimension(50, 50));
		
		// The editor works on the placeholder team and the looked-up season, so players typed in
		// are stored against that team while the dialog is open.
		players = new PlayerTableEditor(conn, null, false, false, true, null);
		players.setTeamAndSeason(teamId, seasonId);
		
		btnOk.setAction(new AbstractAction(btnOk.getText()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog closes only when both checks return true; otherwise it stays open and
				// nothing is written.
				if (isDataValid() && doConfirmMsgDlg()) {
					closeDialog(true);
				}
			}
		});

		btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeDialog(false);
			}
		});
		
		teamImageButton.setAction(new AbstractAction(
				teamImageButton.getText()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setImage();
			}
		});
	}
	
	// -------------------------------------------------------------------------
	// editor pane creation methods

	private JPanel createHeaderPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		
		String strExplaination = "<html>Use this dialog to setup a new team and to initially input its roster.<br>" +
				"<br>" +
				"You can always make changes and additions later by going into the Stats menu and choosing Edit Stats.";
		JLabel lblExplaination = new JLabel(strExplaination);
		lblExplaination.setFont(lblExplaination.getFont().deriveFont(Font.PLAIN));
		
		panel.add(lblExplaination, pos.nextRow());
		panel.add(pos.makeGap(15), pos.nextRow().expandW());
		panel.add(createHeaderControlPanel(), pos.nextRow().expandW());

		return panel;
	}
	
	private JPanel createHeaderControlPanel() {
		
		return new FlowPanel(0, new JLabel("Team Name: "),
								5, teamName,
								5, teamImageButton,
								5, teamLogo);
	}

	private JPanel createPreviewPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 0));
		panel.setBorder(BorderFactory.createTitledBorder(" Roster "));
		
		panel.add(new JScrollPane(players), BorderLayout.CENTER);
		
		panel.setPreferredSize(new Dimension(800,300));
		
		return panel;
	}
	
	private JPanel createButtonPanel() {
		
		JPanel centerP = new JPanel();
        centerP.add(btnOk);
        centerP.add(btnCancel);
        
		JPanel panel = new JPanel(new BorderLayout(3, 3));
		panel.add(centerP, BorderLayout.CENTER);
		
		return panel;
	}
	
	private void closeDialog(boolean success) {
		this.success = success;
		try {
			
			if (success) {
				
				// The same trimmed name goes into Name, Nick and DisplayName of the placeholder
				// row, replacing the 'New Team' values set on insert.
				String sql1 = "update \"Team\" set \"Name\" = ?, \"Nick\" = ?, \"DisplayName\" = ? where Id = ?";
					PreparedStatement ps1 = conn.prepareStatement(sql1);
				ps1.setString(1, teamName.getText().trim());
				ps1.setString(2, teamName.getText().trim());
				ps1.setString(3, teamName.getText().trim());
				ps1.setObject(4, teamId);
				ps1.executeUpdate();
				ps1.close();
				
				//copy the image to the team's image path
				if (teamLogoPath != null) {
					
					File file = new File(teamLogoPath);
					if (file.exists()) {
						
						// The target path is built from the league name and the final team name,
						// so the logo is stored under the name just saved; missing parent folders
						// are created and any existing file is deleted before the copy. A failed
						// copy is only printed and does not clear success.
						String targetPath = ImageManager.getTeamImagePath(leagueName, teamName.getText().trim());
						
						try {
							
							File targetFile = new File(targetPath);
							if (!targetFile.getParentFile().exists())
								targetFile.getParentFile().mkdirs();
							FileUtil.delete(targetFile);
							FileUtil.copy(new File(teamLogoPath), targetFile);
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				
			} else {
				
				// Player rows tied to the team are removed first, then the team row, so no
				// PlayerSeason row is left pointing at a deleted team.
				String sql1 = "delete from \"PlayerSeason\" where TeamId = ?";
					PreparedStatement ps1 = conn.prepareStatement(sql1);
				ps1.setObject(1, teamId);
				ps1.executeUpdate();
				ps1.close();
				
				String sql2 = "delete from \"Team\" where Id = ?";
					PreparedStatement ps2 = conn.prepareStatement(sql2);
				ps2.setObject(1, teamId);
				ps2.executeUpdate();
				ps2.close();
				
			}
			// The connection is closed on both paths, so the dialog cannot be reused after
			// closing. Any SQL failure above skips this close, is printed, and clears success.
			conn.close();
		} catch (Exception e) {
			this.success = false;
			e.printStackTrace();
		}
			
		// Hiding the modal dialog is what lets the blocked setVisible call in showDialog return.
		setVisible(false);
		dispose();
	}
	
	private boolean isDataValid() {
		return true;
	}
	
	/**
	 * Show the wizard. The wizard blocks execution, until the show call
	 * returns. Wizard can be canceled. In that case, the return value will be
	 * null;
	 * 
	 * @return	The trimmed name of the new team, or <code>null</code> if
	 * 			canceled.
	 */
	public String showDialog() {
		
		setVisible(true);
		// setVisible blocks here until closeDialog hides the dialog, so success already holds the
		// outcome when it is read.
		return success ? teamName.getText().trim() : null;
	}
	
	/**
	 * Confirmation step before creating the team.
	 * 
	 * @return	always <code>true</code>.
	 */
	private boolean doConfirmMsgDlg() {
		
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	
	private UUID lookupSeasonId(String seasonName){
		// Returns null when no season has that name or when the query throws, since the exception
		// is swallowed; with several matches only the first row's id is used.
		UUID seasonId = null;
		try{
			String sql = "select * from \"Season\" where \"Name\" = ?";
				PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, seasonName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()){
				seasonId = (UUID)rs.getObject("id");
			}
			ps.close();
		}catch(Exception e){
			
		}
		
		return seasonId;
	}

	private UUID createPlaceHolderTeam(){
		UUID teamId = null;
		try{
			// Inserts a row named 'New Team' whose LeagueId is whichever League row the subquery
			// returns first; the new id is read as the first generated key and cast to UUID, and
			// stays null if anything fails.
			String sql = "insert into \"Team\" (\"Name\", \"Nick\", \"LeagueId\") values ('New Team', 'New Team', (select Id from \"League\" limit 1))";
				PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			teamId = (UUID)rs.getObject(1);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return teamId;
	}
	
	private void setImage(){
		String imagePath = ImageManager.browseImage(String.format("Select an image for this new team..."),
					currentImagePath, true);
			// A path is accepted only if the file exists; its folder is remembered for the next
			// browse. The icon is scaled to 50 to fit the 50x50 label, and if it cannot be loaded
			// the label keeps its old look while teamLogoPath is still set, so OK still copies the
			// file.
			File file = new File(imagePath);
			if (file.exists()){
				currentImagePath = file.getParentFile().getPath();
				teamLogoPath = imagePath;
				Icon logoImage = ImageManager.getImageIcon(teamLogoPath, 50);
				if (logoImage != null){
					teamLogo.setIcon(logoImage);
					teamLogo.setText("");
				}
			}
	}

}
