package com.wellarel.fastscout.stats.editor.BoxScore;

import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.util.ArrayList2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;

public class BoxScoreParserDialog extends JDialog {
	
	// Player box score preview table
	private PlayerBoxScoreTable tablePlayerBoxScores;	
	private JButton btnFetchData;			// Fetch Data button
	private JButton btnOk;					// Ok button
	private JButton btnCancel;				// Cancel button
	private JRadioButton rbHome;			// Home radio button
	private JRadioButton rbAway;			// Away radio button
	
	private BoxScore boxScore;				// The box score		
	private IBoxScoreFactory boxScoreFactory;	// Box score factory for creating player box scores
	private IBoxScoreParser boxScoreParser;	// Box score parser for parsing the copied box score data
	private List<PlayerBoxScore> selectedPlayerBoxScores;	// The selected player box scores
	
	private boolean bAllowTeamSelection = true;	// true if the user can choose the team to accept box scores
	private JPanel previewPanel = null;			// The preview panel
	

	/**
	 * Constructor
	 * @throws HeadlessException
	 */
	public BoxScoreParserDialog(Frame owner, BoxScore boxScore, IBoxScoreFactory boxScoreFactory, IBoxScoreParser boxScoreParser) throws HeadlessException {
		// Modal, so showDialog blocks in setVisible until OK or Cancel closes the dialog.
		super(owner, "Paste Data", true);		// Modal
		this.boxScore = boxScore;
		this.boxScoreFactory = boxScoreFactory;
		this.boxScoreParser = boxScoreParser;	
		setup();
	}

	/**
	 * Setup the dialog
	 */
	private void setup() {
		getContentPane().add(createContentPane());
		setResizable(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Routes the window close through Cancel so it behaves the same as pressing the
				// button.
				btnCancel.doClick();	// Cancel dialog
			}
		});
		// Selected after createContentPane, because the radio buttons are built there.
		rbHome.setSelected(true);	// Select the home team by default
		pack();
		setLocationRelativeTo(null);	// Center dialog
	}
	
	/**
	 * Create the content pane
	 * @return A panel for the contents of the dialog
	 */
	private Component createContentPane() 
	{
		createControls();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));
		GridBagHelper pos = new GridBagHelper();
		panel.add(createHeaderPanel(), pos.nextRow());
		// Kept in a field so setTeamSelection can retitle its border later.
		panel.add(previewPanel = createPreviewPanel(), pos.nextRow().expandW().expandH());
		panel.add(pos.makeGap(5), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow());
		return panel;
	}
	
	/**
	 * Create controls on the dialog
	 */
	private void createControls() 
	{
		// Starts as an empty table; fetchData later swaps in the model of a newly built table
		// rather than replacing this component.
		tablePlayerBoxScores = boxScoreFactory.createPlayerBoxScoreTable(null);
		btnFetchData = new JButton("Fetch Data");
		btnOk = new JButton("OK");
		btnCancel = new JButton("Cancel");
		
		tablePlayerBoxScores.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Checked in both pressed and released because platforms differ on which event is
				// the popup trigger.
				if (e.isPopupTrigger()) {
					showPopup(e.getPoint());
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getPoint());
				}
			}
		});
		
		btnOk.setAction(new AbstractAction(btnOk.getText()) {
			public void actionPerformed(ActionEvent e) {
				// isDataValid must run first because it fills selectedPlayerBoxScores, which
				// doConfirmMsgDlg reads.
				if (isDataValid() && doConfirmMsgDlg()) {
					closeDialog();
				} else {
					// Cleared so that a rejected or cancelled OK never leaves showDialog reporting
					// success.
					selectedPlayerBoxScores = null;
				}
			}
		});
		
		btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		
		btnFetchData.setAction(new AbstractAction(btnFetchData.getText()) {
			public void actionPerformed(ActionEvent e) {
				fetchData();
			}
		});
		
		// Teams
		rbHome = new JRadioButton(boxScore.getHomeTeam().getDisplayName());
		rbAway = new JRadioButton(boxScore.getAwayTeam().getDisplayName());
		
		// Button group for home/away
		ButtonGroup btnGrpSelectPlays = new ButtonGroup();
		btnGrpSelectPlays.add(rbHome);
		btnGrpSelectPlays.add(rbAway);
		rbHome.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				changeTeamId(boxScore.getHomeTeam());
			}
		});
		
		rbAway.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				changeTeamId(boxScore.getAwayTeam());
			}
		});

		// Make the OK button the same size as the Cancel button
		btnOk.setPreferredSize(btnCancel.getPreferredSize());
	}	
	
	/**
	 * Create the header panel.
	 * @return  A panel for the header
	 */
	private JPanel createHeaderPanel() 
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper();
		String strExplaination = "<html>If the preview is empty, or it looks wrong, try copying the boxscore table to your clipboard again, then click 'Fetch Data'.<br><br>"
								+ "<b>IMPORTANT:</b><br>"
								+ "   For correct data import, please select the title row and the player rows from the source, " 
								+ " but don't include the TEAM or Totals row.<br>"
								+ "If non-player rows make it into the table, you can right-click and use the delete command to remove the bad row.<br><br>"
								+ "Players marked in <font color=\"red\">red</font> are unknown to the system and a new player will be created for each row.  <br>"
								+ "You can manually reconcile an unknown/different player name spelling by right-clicking on a red row and selecting the player from "
								+ "<br>this team's roster for use (instead of creating a redundant new player.)";
		
		JLabel lblExplaination = new JLabel(strExplaination);
		lblExplaination.setFont(lblExplaination.getFont().deriveFont(Font.PLAIN));
		
		// Add components to the panel
		panel.add(lblExplaination, pos.nextRow());
		
		panel.add(pos.makeGap(15), pos.nextRow().expandW());
		
		// Add the player and team controls panel
		panel.add(createHeaderControlPanel(), pos.nextRow().expandW());
		return panel;
	}
	
	/**
	 * Create the header controls panel
	 * @return A panel for the header controls
	 */
	private JPanel createHeaderControlPanel() 
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagHelper pos = new GridBagHelper(); 

		// Add components to the panel
		panel.add(rbHome, pos.nextRow());
		panel.add(pos.makeGap(5), pos.nextCol());
		panel.add(rbAway, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextCol().expandW());
		panel.add(btnFetchData, pos.nextCol());
		panel.add(pos.makeGap(5), pos.nextCol());
		return panel;
	}

	/**
	 * Create the preview panel
	 * @return A panel holding the player box score preview table
	 */
	private JPanel createPreviewPanel() 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 0));
		panel.setBorder(BorderFactory.createTitledBorder(" Preview "));
		panel.add(new JScrollPane(tablePlayerBoxScores), BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(800, 300));
		return panel;
	}
	
	/**
	 * Create the button panel
	 * @return A panel for the button controls
	 */
	private JPanel createButtonPanel() 
	{
		JPanel centerP = new JPanel();
		centerP.add(btnOk);
		centerP.add(btnCancel);
		
		JPanel panel = new JPanel(new BorderLayout(3, 3));
		panel.add(centerP, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Close the dialog
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Fetch data from the clipboard.
	 */
	private void fetchData() {
		
		// Hide table
		tablePlayerBoxScores.setVisible(false);
		
		// Fetch data
		ArrayList2D<String> clipboardData = boxScoreParser.fetchClipboardDataForPlayerBoxScores();

		// See if we got any data
		if (clipboardData != null) 
		{
			// Parse the data into player box scores
			List<PlayerBoxScore> playerBoxScores = boxScoreParser.parsePlayerBoxScores(clipboardData);
			
			// See if the user can select teams for box scores
			if (bAllowTeamSelection) {
				// Check player box scores to see which team they belong to
				checkPlayerBoxScores(playerBoxScores, boxScore.getHomeTeam(), boxScore.getAwayTeam());
			}
			
			// Create a new table with the player box score data
			JTable table = boxScoreFactory.createPlayerBoxScoreTable(playerBoxScores);
			
			// Assign the table model
			tablePlayerBoxScores.setModel(table.getModel());
			
			// A listener is added to each freshly fetched model, so edits to the name column
			// rematch the players against the selected roster.
			tablePlayerBoxScores.getModel().addTableModelListener(new TableModelListener() {
				
				@Override
				public void tableChanged(TableModelEvent e) {
					if (e.getType() == TableModelEvent.UPDATE) {
						int colIndex = e.getColumn();
						if (colIndex == tablePlayerBoxScores.getPlayerNameColumnIndex()) {
							// Check player names
							checkPlayerNames();
						}
					}
				}
			});
			
			// Check player names
			checkPlayerNames();
			
		}
		
		// Display table
		tablePlayerBoxScores.setVisible(true);
	}
	
	/**
	 * Verifies that the data for this dialog is valid.
	 * @return true if the data for this dialog is valid
	 */
	private boolean isDataValid() {
		
		// Takes the table's current rows, which may differ from what was parsed if rows were
		// deleted.
		this.selectedPlayerBoxScores = tablePlayerBoxScores.getPlayerBoxScores();
		return this.selectedPlayerBoxScores.size() > 0;
	}
	
	/**
	 * Set the team selection based on the specified boolean.
	 */
	public void setTeamSelection(boolean bSelectHomeTeam, boolean bAllowTeamSelection) {
		
		this.bAllowTeamSelection = bAllowTeamSelection;
		
		// Select the home or away team
		JRadioButton rbSelect = bSelectHomeTeam ? rbHome : rbAway;
		rbSelect.setSelected(true);
		
		//  Show/hide team selection
		rbHome.setVisible(bAllowTeamSelection);
		rbAway.setVisible(bAllowTeamSelection);
		
		// Update the titles
		String title = bAllowTeamSelection ? "Paste Data for " + rbAway.getText() + " @ " + rbHome.getText() : "Paste Data for " + rbSelect.getText();
		previewPanel.setBorder(BorderFactory.createTitledBorder(bAllowTeamSelection ? "Boxscore Preview for " + rbAway.getText() + " @ " + rbHome.getText() : "Boxscore Preview for  " + rbSelect.getText()));
		setTitle(title);
	}
	
	/**
	 * Fetch data for the dialog.
	 */
	public void doFetch() {
		fetchData();
	}
	
	/**
	 * Show the dialog.
	 * @return true if the dialog was closed by pressing the OK button, false if pressing Cancel button.
	 */
	public boolean showDialog() {
		setVisible(true);
		// Returns false after Cancel, the window close button, or a refused confirmation, because
		// selectedPlayerBoxScores is then null or empty.
		return (selectedPlayerBoxScores != null && selectedPlayerBoxScores.size() > 0);
	}
	
	public Boolean isHomeTeamSelected() {
		return rbHome.isSelected();
	}
	
	public List<PlayerBoxScore> getPlayerBoxScoresSelected() {
		return selectedPlayerBoxScores;
	}

	/**
	 * Check the player box scores to determine if they're for the home or away team.
	 * @param playerBoxScores
	 * @param homeTeam
	 * @param awayTeam
	 */
	private void checkPlayerBoxScores(List<PlayerBoxScore> playerBoxScores, TeamInfoEx homeTeam, TeamInfoEx awayTeam) 
	{
		// See which team these player box scores belong to
		int foundHomePlayers = getFoundPlayerCount(playerBoxScores, homeTeam);
		int foundAwayPlayers = getFoundPlayerCount(playerBoxScores, awayTeam);
		TeamInfoEx teamInfo = null;
		
		// Check if the player box scores matched another team's players
		if (foundHomePlayers > 0 && foundAwayPlayers == 0) {
			teamInfo = homeTeam;
		} else if (foundAwayPlayers > 0 && foundHomePlayers == 0) {
			teamInfo = awayTeam;
		} else {
			JOptionPane.showMessageDialog(this, "Cannot determine which team to apply box scores.");
			// On a tie, including no matches at all, teamInfo stays null and the current radio
			// choice is kept.
			if (foundHomePlayers != foundAwayPlayers) {
				teamInfo = foundHomePlayers > foundAwayPlayers ? homeTeam : awayTeam;
			}
		}
			
		// We may not be able to determine which team is which, so keep the currently selected team.
		if (teamInfo == null) {
			teamInfo = rbHome.isSelected() ? homeTeam : awayTeam;
		}
		
		// Select the corresponding team radio button based on the team info
		if (teamInfo == homeTeam) {
			rbHome.setSelected(true);
		} else {
			rbAway.setSelected(true);
		}
	}
	
	/**
	 * Get the number of players found
	 * @param playerBoxScores
	 * @param teamInfo
	 * @return The number of players found
	 */
	private int getFoundPlayerCount(List<PlayerBoxScore> playerBoxScores, TeamInfoEx teamInfo) 
	{
		int foundCount = 0;
		
		// Get players from the team info
		List<PlayerInfoEx> players = teamInfo.getPlayers();		
		
		// Iterate through the player box scores
		for (PlayerBoxScore playerBoxScore : playerBoxScores) {
			
			// Get the player info from the player box score
			PlayerInfoEx playerInfo = playerBoxScore.getPlayerInfo();

			// Counts rows whose full name matches a roster name ignoring case; duplicate rows each
			// count.
			PlayerInfoEx foundIt = findPlayerInfo(playerInfo.getFullname(), players);
			
			if (null != foundIt)
			{
				foundCount += 1;
			}		
		}
		
		
		
		// Return the number of players found
		return foundCount;

	}

	private PlayerInfoEx findPlayerInfo(String playerFullname, List<PlayerInfoEx> allKnownTeamPlayers)
	{		
		// search by full name
		for (PlayerInfoEx playerInfo : allKnownTeamPlayers)
		{
			// Returns the first case-insensitive match; a null playerFullname would throw here.
			if (playerFullname.equalsIgnoreCase(playerInfo.getFullname()))
			{
				return playerInfo;
			}
		}
		
		return null;
	}
	
	private boolean isValidID(int id)
	{
		// Zero counts as valid; changeTeamId stores -1 for players not found on the roster.
		return(id >= 0);
	}

	/**
	 * Reassigns every row to the team and resets its player id: the roster id when the name
	 * matches, otherwise -1, which marks the row as a new player.
	 */
	private void changeTeamId(TeamInfoEx teamInfo)
	{
		List<PlayerBoxScore> playerBoxScores = tablePlayerBoxScores.getPlayerBoxScores();
		List<PlayerInfoEx> allKnownPlayers = teamInfo.getPlayers();
		
		for (PlayerBoxScore playerBoxScore : playerBoxScores)
		{
			PlayerInfoEx playerInfo = playerBoxScore.getPlayerInfo();
			// setSelected does not fire action listeners, so rows follow a programmatic team
			// change only when checkPlayerNames runs.
			playerInfo.setTeamId(teamInfo.getTeamId());

			// look up the fullname and see if you can find it on the team roster
			PlayerInfoEx foundPlayerInfo = findPlayerInfo(playerInfo.getFullname(), allKnownPlayers);
			
			// found ?
			playerInfo.setPlayerId((foundPlayerInfo != null) ? foundPlayerInfo.getPlayerId() : -1);			
		}
		tablePlayerBoxScores.repaint();
	}
	
	private void checkPlayerNames()
	{
		// look up the fullname and see if you can find it in this selected list
		TeamInfoEx teamInfo = rbHome.isSelected() ? boxScore.getHomeTeam() : boxScore.getAwayTeam();
		changeTeamId(teamInfo);
	}
	
	private void showPopup(Point point)
	{
		// check if this is the displayed name field
		TableColumnModel tableColumnModel = tablePlayerBoxScores.getColumnModel();
		int columnIndex = tableColumnModel.getColumnIndexAtX(point.x);
		// Converts the view column to the model column so the check still works after columns are
		// reordered.
		final int realColumnIndex = tableColumnModel.getColumn(columnIndex).getModelIndex();
		
		// is this the player fullname column ?
		if (realColumnIndex != tablePlayerBoxScores.getPlayerNameColumnIndex())
		{
			return;
		}
		
        // The JTable that dispatched the event. Get the row's index
        final int rowIndex = tablePlayerBoxScores.rowAtPoint(point);
        // Converts to the model row because getPlayerBoxScores is indexed in model order, not
        // sorted view order.
        final int realRowIndex = tablePlayerBoxScores.convertRowIndexToModel(rowIndex);
        
        tablePlayerBoxScores.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
        
        List<PlayerBoxScore> playerBoxScores = tablePlayerBoxScores.getPlayerBoxScores();
        
        final PlayerBoxScore selectedPlayerBoxScore = playerBoxScores.get(realRowIndex);        
        
        final PlayerInfoEx selectedPlayerInfo = (selectedPlayerBoxScore != null) 
        			? selectedPlayerBoxScore.getPlayerInfo() : null;
        		
        // does this need to be prompted ? 
        if ((selectedPlayerInfo == null) || isValidID(selectedPlayerInfo.getPlayerId()))
        {
        	return;
        }
        
        // valid target team 
        TeamInfoEx teamInfo = rbHome.isSelected() ? boxScore.getHomeTeam() : boxScore.getAwayTeam();        
        // Players already matched to other rows are removed from this map, so they are not offered
        // twice.
        Map<Integer, PlayerInfoEx> mapPlayerId2PlayerInfo = teamInfo.getMapPlayeId2Info();
        
        // create a list of known players, then filter out the ones that are already being used ...players without IDs are OK
        for (PlayerBoxScore playerBoxScore : playerBoxScores)
        {
        	PlayerInfoEx playerInfo = playerBoxScore.getPlayerInfo();
        	
        	if (isValidID(playerInfo.getPlayerId()))
        	{
        		mapPlayerId2PlayerInfo.remove(playerInfo.getPlayerId());
        	}
        }
        
        final List<PlayerInfoEx> allKnownTeamPlayers = new ArrayList<PlayerInfoEx>(mapPlayerId2PlayerInfo.values());
        
        final JPopupMenu popup = new JPopupMenu();
        final JMenu menu = new JMenu("Change player from " + selectedPlayerInfo.getFullname() + " to");
        
        for (final PlayerInfoEx player : allKnownTeamPlayers) 
        { 
        	// create the menu action item for the popup menu 
        	menu.add(new AbstractAction(player.getFullname()) {
        		
        		public void actionPerformed(ActionEvent e) 
        		{
        			// Changes the existing player info in place, giving the row the roster
        			// player's name and id.
        			selectedPlayerInfo.setFullname(player.getFullname());
        			selectedPlayerInfo.setPlayerId(player.getPlayerId());
        			selectedPlayerBoxScore.setPlayerInfo(selectedPlayerInfo);
        			
        			// signal model update
        			((AbstractTableModel)tablePlayerBoxScores.getModel()).fireTableCellUpdated(realRowIndex, realColumnIndex);
        		}
        	});
        }
        
        // allow for the deletion of a row ... just in case
        final JMenuItem menuDeleteRow = new JMenuItem(new AbstractAction("Delete " + selectedPlayerInfo.getFullname()) 
        {        			
        			public void actionPerformed(ActionEvent e) 
        			{
        				String msg = "Are you sure you want to delete row: " + selectedPlayerInfo.getFullname();
        				String title = "Delete Confirmation";
        				int result = JOptionPane.showConfirmDialog(BoxScoreParserDialog.this, msg, title, JOptionPane.OK_CANCEL_OPTION, 
        															JOptionPane.QUESTION_MESSAGE);
        				// OK ?
        				if (result == JOptionPane.OK_OPTION)
        				{
        					tablePlayerBoxScores.removeRow(realRowIndex);
        				}
        			}
        		});
        
    	popup.add(menuDeleteRow);
        popup.add(menu);
    
        popup.show(tablePlayerBoxScores, point.x, point.y);		 

	}
	
	private boolean doConfirmMsgDlg()
	{
		List<String> newPlayers = new ArrayList<String>();
		
		// Build the list of new players
		for (PlayerBoxScore playerBoxScore : selectedPlayerBoxScores)
		{
			PlayerInfoEx player = playerBoxScore.getPlayerInfo();
			String fullname = player.getFullname();
			
			// Rows with an empty name are not listed as new players.
			if ( (!isValidID(player.getPlayerId())) && (!StringUtils.isEmpty(fullname))
					// allow for there to be sub-total rows on the import set						
				)
			{
				newPlayers.add(player.getFullname());
			}			
		}
		
		int newPlayerCount = newPlayers.size();
		
		// figure out the confirmation message
		String teamName = rbHome.isSelected() ? rbHome.getText() : rbAway.getText();
		String areYouSureMsg = String.format("Are you sure you want to update box scores for <u>%s</u> ?", teamName);
		// For example, 1 gives "The following player", while 3 gives "The following 3 players".
		String newPlayersMsg = String.format("The following %s will be added:", (newPlayerCount == 1) ? "player" : newPlayerCount + " players");		
		String confirmMsg = String.format("<html>%s<p></p><p>%s</p></html>", areYouSureMsg, ((newPlayerCount == 0) ? "" : newPlayersMsg));
		String instructionMsg = String.format("<html>If some of these entries look like players that you think are already on the %s roster,<br>"
				+ "press Cancel and map the red players before trying again", teamName);
		
		JScrollPane playerList = null;
	
		if (newPlayerCount > 0)
		{
			JList list = new JList(newPlayers.toArray());
			playerList = new JScrollPane(list);			
		}
		
		JPanel panel = new JPanel(new BorderLayout(5,5));		
		
		panel.add(new JLabel(confirmMsg), BorderLayout.NORTH);
		if (playerList != null)
		{
			panel.add(playerList, BorderLayout.CENTER);
			panel.add(new JLabel(instructionMsg), BorderLayout.SOUTH);			
		}
		
		int result = JOptionPane.showConfirmDialog(this, panel, "Box Score Confirmation", JOptionPane.OK_CANCEL_OPTION, 
																JOptionPane.QUESTION_MESSAGE);		
		return (result == JOptionPane.OK_OPTION);
	}
	
	
}
