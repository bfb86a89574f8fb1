/*
 * Creates a team in a league's stats database and lets the user enter its roster before naming it.
 * The constructor opens a connection for the league, finds the season id by name and inserts a
 * placeholder team row. The roster editor is bound to that team and season, so players go straight
 * into the database. OK renames the placeholder to the entered name and copies any chosen logo
 * into place. Cancel, or closing the window, deletes the placeholder's PlayerSeason rows and then
 * the team. Either way the connection is closed, and showDialog returns the trimmed team name on
 * success or null.
 */
package com.wellarel.fastscout.stats.editor;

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

public class NewTeamWizard extends JDialog 
{
	/**
	 * Remembers the folder of the last chosen logo image, so the next browse in any instance
	 * starts there.
	 */
	private static String currentImagePath;	// Used across instances of this dialog
	
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel previewPanel = null;
	private JTextField teamName = null;
	private JButton teamImageButton = null;
	JLabel teamLogo = new JLabel();
	
	/**
	 * Full path of the chosen logo file. It stays null when no logo is set, and then no image is
	 * copied on OK.
	 */
	private String teamLogoPath = null;
	private String leagueName = null;
	
	PlayerTableEditor players = null;
	
	Connection conn = null;
	int seasonId;
	int teamId;
	
	/**
	 * Set by closeDialog and read by showDialog after the modal dialog returns.
	 */
	boolean success = false;

    public NewTeamWizard(Frame owner, String leagueName, String leagueNick, String seasonName)
    {
        super(owner, "Create New Team", true);
        
        // Any failure here is logged, which leaves conn null or the ids at 0. setup still runs
        // either way, but showDialog does not open the dialog without a connection.
        try
        {
        	conn = StatsManager.getConnection(leagueNick);
        	seasonId = lookupSeasonId(seasonName);
            teamId = createPlaceHolderTeam();
            this.leagueName = leagueName;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        setup();
    }

	private void setup() 
	{
		getContentPane().add(createContentPane());
		setResizable(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
 		
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window runs the Cancel path, so the placeholder team is deleted
                // rather than left in the database.
                btnCancel.doClick();
            }
        });
        
 		pack();
 		setLocationRelativeTo(null);
	}
	
	private Component createContentPane()
	{
		createControls();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));

		GridBagHelper pos = new GridBagHelper();
		
		panel.add(createHeaderPanel(), pos.nextRow());
		panel.add(previewPanel = createPreviewPanel(), pos.nextRow().expandW().expandH());
		panel.add(pos.makeGap(5), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow());
		
		return panel;
	}
	
	private void createControls()
	{
		btnOk = new JButton("OK");
		btnCancel = new JButton("Cancel");
		teamName = new JTextField(30);
		teamImageButton = new JButton("Set Logo");
		teamLogo = new JLabel();
		teamLogo.setPreferredSize(new Dimension(50,50));
		// Created after the constructor's try block has set conn and the ids, so the roster works
		// on the placeholder team in the found season.
		players = new PlayerTableEditor(conn, false, false, true, null);
		players.setTeamAndSeason(teamId, seasonId);

		// Wire controls
		btnOk.setAction(new AbstractAction(btnOk.getText())
		{
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Both checks return true as written, so OK always reaches closeDialog(true).
                if (isDataValid())
                	if (doConfirmMsgDlg())
                		closeDialog(true);
            }
		});
		
		btnCancel.setAction(new AbstractAction(btnCancel.getText())
		{
            @Override
            public void actionPerformed(ActionEvent e)
            {
                closeDialog(false);
            }
		});

		teamImageButton.setAction(new AbstractAction(teamImageButton.getText())
		{
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	setImage();
            }
		});
	}

	private JPanel createHeaderPanel()
    {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
	
		String strExplaination = "<html>Use this dialog to setup a new team and to initially input its roster." +
				"<br><br>You can always make changes and additions later by going into the Stats menu and choosing Edit Stats.";
		JLabel lblExplaination = new JLabel(strExplaination);
		lblExplaination.setFont(lblExplaination.getFont().deriveFont(Font.PLAIN));
		panel.add(lblExplaination, pos.nextRow());

		panel.add(pos.makeGap(15), pos.nextRow().expandW());
		
		panel.add(createHeaderControlPanel(), pos.nextRow().expandW());
		
		return panel;
    }

    private JPanel createHeaderControlPanel()
    {
    	return new FlowPanel(new Object[]
			{
			   0,
			   new JLabel("Team Name: "), 5, teamName, 5, teamImageButton, 5, teamLogo
			});
    }

    private JPanel createPreviewPanel()
    {
    	JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout(0, 0));
    	panel.setBorder(BorderFactory.createTitledBorder(" Roster "));
    
    	panel.add(new JScrollPane(players), BorderLayout.CENTER);

    	panel.setPreferredSize(new Dimension(800, 300));
    	
    	return panel;
    }

    private JPanel createButtonPanel()
    {
        JPanel centerP = new JPanel();
        centerP.add(btnOk);
        centerP.add(btnCancel);

        JPanel panel = new JPanel(new BorderLayout(3, 3));
        panel.add(centerP, BorderLayout.CENTER);
        
        return panel;
    }
    
	private void closeDialog(boolean success)
	{
		this.success = success;
		
		try
		{
			if (this.success)
			{
				// Name, Nick and DisplayName all receive the same trimmed text.
				String sql1 = "update Team set Name = ?, Nick = ?, DisplayName = ? where Id = ?";
			    PreparedStatement ps1 = conn.prepareStatement(sql1);
			    ps1.setString(1, teamName.getText().trim());
			    ps1.setString(2, teamName.getText().trim());
			    ps1.setString(3, teamName.getText().trim());
			    ps1.setInt(4, teamId);
			    ps1.executeUpdate();
			    ps1.close();
			
			    if (teamLogoPath != null)
			    {
			    	File file = new File(teamLogoPath);
			    	if (file.exists())
			    	{
			    		// The target path comes from the league and the new team name, so the logo
			    		// is filed under the renamed team. Any file already there is deleted
			    		// before the copy. A failed copy is logged and does not undo the rename.
			    		String targetPath = ImageManager.getTeamImagePath(leagueName, teamName.getText().trim());
			    		try
			    		{
			    			File targetFile = new File(targetPath);
			    			if (!targetFile.getParentFile().exists())
			    				targetFile.getParentFile().mkdirs();
			    			FileUtil.delete(targetFile);
			    			FileUtil.copy(new File(teamLogoPath), targetFile);
			    		}
			    		catch (Exception x)
			    		{
			    			x.printStackTrace();
			    		}
			    	}
			    }
			}
			else
			{
				// Roster rows that point at the team are removed before the team row itself.
				String sql1 = "delete from PlayerSeason where TeamId = ?";
			    PreparedStatement ps1 = conn.prepareStatement(sql1);
			    ps1.setInt(1, teamId);
			    ps1.executeUpdate();
			    ps1.close();
		
			    String sql2 = "delete from Team where Id = ?";
			    PreparedStatement ps2 = conn.prepareStatement(sql2);
			    ps2.setInt(1, teamId);
			    ps2.executeUpdate();
			    ps2.close();		}
			// The connection is closed on both paths. An exception before this line skips the
			// close; it is logged and the dialog reports no success.
			conn.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.success = false;
		}
	    
		this.setVisible(false);
		this.dispose();
	}
		
	private boolean isDataValid() 
	{
		return true;
	}

	/**
	 * A null connection means the constructor failed, so the dialog is disposed without opening.
	 * Otherwise the modal setVisible blocks until closeDialog hides the dialog.
	 */
	public String showDialog()
	{
		if (conn == null)
		{
			dispose();
			return null;
		}
		setVisible(true);
		// Returns the trimmed name only when closeDialog succeeded. Cancel, closing the window, or
		// a database error gives null.
		return success ? teamName.getText().trim() : null;
	}

	private boolean doConfirmMsgDlg()
	{
		return true;
	}
	
	/**
	 * Returns the id of the first Season row with that name, or 0 when none matches or the query
	 * fails; errors are not logged here.
	 */
	private int lookupSeasonId(String seasonName)
	{
		int seasonId = 0;
		
		try
		{
			String sql = "select * from Season where Name = ?";
		    PreparedStatement ps = conn.prepareStatement(sql);
		    ps.setString(1, seasonName);
		    ResultSet rs = ps.executeQuery();
		    if (rs.next())
		    	seasonId = rs.getInt("id");
		    ps.close();
		}
		catch (Exception e)
		{
		}
		
		return seasonId;
	}

	private int createPlaceHolderTeam()
	{
		int teamId = 0;
		
		try
		{
			// The new team gets the placeholder name New Team and the id of the first League row
			// the database returns.
			String sql = "insert into Team (Name, Nick, LeagueId) values ('New Team', 'New Team', (select Id from League limit 1))";
		    PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		    ps.executeUpdate();
		    ResultSet rs = ps.getGeneratedKeys();
		    rs.next();
		    
		    // Reads the generated key. Any failure is logged and leaves 0 as the team id.
		    teamId = rs.getInt(1);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return teamId;
	}
	
	private void setImage()
	{
        String imagePath = ImageManager.browseImage(String.format("Select an image for this new team..."), currentImagePath, true);
        File file = new File(imagePath);
        // Only an existing file is taken, and its folder becomes the start folder for later
        // browses.
        if (file.exists())
        {
        	currentImagePath = file.getParentFile().getPath();
        	teamLogoPath = imagePath;
        	Icon logoImage = ImageManager.getImageIcon(teamLogoPath, 50);
        	// The icon is scaled to 50 to match the 50 by 50 label, and it replaces any label
        	// text.
        	if (logoImage != null)
        	{
        		teamLogo.setIcon(logoImage);
        		teamLogo.setText("");
        	}
        }
	}
}
