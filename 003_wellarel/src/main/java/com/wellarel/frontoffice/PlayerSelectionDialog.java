/*
 * Modal dialog for choosing the players tracked by a document, using the league database that
 * StatsManager connects to. The upper table lists players filtered by team, season, position and
 * active flag. The lower table lists the players held in a PlayerSet. Add, Remove or a
 * double-click moves rows between the two, and each change re-queries the lower table. OK saves
 * the PlayerSet into the document and then closes through the Cancel path; disposing closes both
 * table models.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.editor.SQLChoice;
import com.wellarel.fastscout.stats.model.SQLColumn;
import com.wellarel.fastscout.stats.model.SQLTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
* Player Selection Dialog.
 */

public class PlayerSelectionDialog extends JDialog
	{
	private Document document;
	/**
	 * Working selection; edits change only this set until OK saves it into the document.
	 */
	private PlayerSet playerSet;
	private SQLChoice teamChoice;
	private SQLChoice seasonChoice;
	private SQLChoice positionChoice;
	private JCheckBox activeOnlyCheckBox;
	private JTable availablePlayers = new JTable();
	private SQLTableModel availablePlayersModel;
	private JTable selectedPlayers = new JTable();
	private SQLTableModel selectedPlayersModel;
	private Connection conn;
	private JButton add = new JButton("Add");
	private JButton remove = new JButton("Remove");
	private JButton okButton = new JButton("OK");
	private JButton cancel = new JButton("Cancel");
	/**
	 * One column list drives both tables; PlayerName is the "Last, First" alias that both queries
	 * compute.
	 */
	static SQLColumn[] selectedPlayerColumns =
	{
	new SQLColumn("Player",			"PlayerName", 			"Name", 		Types.VARCHAR, 	400),
	new SQLColumn("Team",			"Team.Name", 			"Team", 		Types.VARCHAR, 	50),
	new SQLColumn("PlayerSeason",	"Number", 				"Number", 		Types.INTEGER, 	0),
	new SQLColumn("PlayerSeason",	"Position", 			"Position", 	Types.VARCHAR, 	10),
	new SQLColumn("Player",			"Height", 				"Ht (in.)", 	Types.INTEGER, 	0),
	new SQLColumn("Player",			"Weight", 				"Wt (lb.)", 	Types.INTEGER, 	0),
	new SQLColumn("Player",			"Birthdate",			"Birthdate", 	Types.DATE, 	0),
	new SQLColumn("PlayerSeason",	"Class", 				"Class", 		Types.VARCHAR, 	50),
	new SQLColumn("Player",			"Player.City", 			"City", 		Types.VARCHAR, 	50),
	new SQLColumn("Player",			"Player.State", 		"State", 		Types.VARCHAR, 	50),
	new SQLColumn("Player",			"Player.Country", 		"Country",		Types.VARCHAR, 	50),
	new SQLColumn("Player",			"Player.Name", 			"IDName", 		Types.VARCHAR, 	400),
	new SQLColumn("PlayerSeason",	"Active", 				"Active", 		Types.BOOLEAN, 	0)
	};

	public PlayerSelectionDialog(JFrame owner, Document document)
		{
		super(owner, "Select Players", true);
		this.document = document;
		playerSet = new PlayerSet(document);
		conn = StatsManager.getConnection(document.getLeague());
		// On failure the dialog disposes before any model exists, so the null checks in dispose
		// cover this path and nothing is shown.
		if	(conn == null)
			{
			JOptionPane.showMessageDialog(owner, "Unable to access Database for " + document.getLeague() + "!", "Select Players", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
			}
		// The synthetic row with ID 0 means no team filter; refreshAvailablePlayers adds a team
		// condition only for a nonzero ID.
		teamChoice = new SQLChoice(conn, "SELECT 0 as ID, '<All>' as NAME UNION SELECT ID, NAME from Team ORDER BY NAME");
		seasonChoice = new SQLChoice(conn, "Season", "Name", "Name desc");
		// ID 0 means any position; IDs 1 to 3 select the letters G, F and C, used as a substring
		// match.
		positionChoice = new SQLChoice(conn, "SELECT 0 as ID, '<All>' as POSITION UNION SELECT 1 as ID, 'G' as Position UNION SELECT 2 as ID, 'F' as Position UNION SELECT 3 as ID, 'C' as Position ORDER BY ID");
		activeOnlyCheckBox = new JCheckBox("Include active only", true);
		JPanel choiceRow =
			new FlowPanel(10,
				"Team: ", teamChoice, 10,
				"Season: ", seasonChoice, 10,
				"Position: ", positionChoice, 10,
				activeOnlyCheckBox);
		
		JInsetPanel availablePlayersPanel =
			new BorderPanel(10,
				new JScrollPane(availablePlayers),
				choiceRow);
		availablePlayersPanel.setInsets(20, 10, 10, 10);
		availablePlayersPanel.setBorder(BorderFactory.createTitledBorder(" Browse Players "));
		availablePlayersPanel.setPreferredSize(new Dimension(400, 300));

		JInsetPanel actionRow =
			new BottomPanel(1, 20,
				add,
				remove);
		actionRow.setInsets(10, 10, 5, 10);
		JInsetPanel selectedPlayersPanel = new BorderPanel(new JScrollPane(selectedPlayers));
		selectedPlayersPanel.setInsets(20, 10, 10, 10);
		selectedPlayersPanel.setBorder(BorderFactory.createTitledBorder(" Selected Players "));

		JPanel bottomRow = new BottomPanel(1, 20, okButton, cancel).setInsets(10);
		
		getContentPane().add(availablePlayersPanel, BorderLayout.NORTH);
		getContentPane().add(new BorderPanel(selectedPlayersPanel, actionRow), BorderLayout.CENTER);
		getContentPane().add(bottomRow, BorderLayout.SOUTH);
		
		// Each of the four filter controls re-queries the upper table on every item event it
		// fires.
		seasonChoice.addItemListener(
			new ItemListener()
				{
				public void itemStateChanged(ItemEvent e)
					{
					refreshAvailablePlayers();
					}
				}
			);
		teamChoice.addItemListener(
			new ItemListener()
				{
				public void itemStateChanged(ItemEvent e)
					{
					refreshAvailablePlayers();
					}
				}
			);
		positionChoice.addItemListener(
			new ItemListener()
				{
				public void itemStateChanged(ItemEvent e)
					{
					refreshAvailablePlayers();
					}
				}
			);
		activeOnlyCheckBox.addItemListener(
			new ItemListener()
				{
				public void itemStateChanged(ItemEvent e)
					{
					refreshAvailablePlayers();
					}
				}
			);

		availablePlayers.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		availablePlayers.setAutoscrolls(true);
		availablePlayers.setRowSelectionAllowed(true);
		availablePlayers.setColumnSelectionAllowed(false);
		availablePlayers.addMouseListener(
			new MouseAdapter()
				{
				// A left double-click does the same as the Add button.
				public void mouseClicked(MouseEvent e)
					{
					if	(
						e.getButton() == MouseEvent.BUTTON1 &&
						e.getClickCount() == 2
						)
						{
						addPlayers();
						}
					}
				}
			);

		selectedPlayers.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		selectedPlayers.setRowSelectionAllowed(true);
		selectedPlayers.setColumnSelectionAllowed(false);
		selectedPlayers.addMouseListener(
			new MouseAdapter()
				{
				// A left double-click does the same as the Remove button.
				public void mouseClicked(MouseEvent e)
					{
					if	(
						e.getButton() == MouseEvent.BUTTON1 &&
						e.getClickCount() == 2
						)
						{
						removePlayers();
						}
					}
				}
			);

		add.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					addPlayers();
					}
				}
			);

		remove.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					removePlayers();
					}
				}
			);

		okButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					// The set is saved before the dialog closes; the close itself reuses Cancel's
					// handler.
					playerSet.save(document);
					cancel.doClick();
					}
				}
			);

		cancel.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					setVisible(false);
					dispose();
					}
				}
			);

		// Together with the listener below, this sends a window close through Cancel, so closing
		// the window discards unsaved edits and disposes the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
				{
				public void windowClosing(WindowEvent e)
					{
					cancel.doClick();
					}
				}
			);

		// Set before the first query so the initial list shows the document's season; if this
		// changes the selection, the season listener also refreshes.
		seasonChoice.setSelectedItem(document.getSeason());
		
		refreshAvailablePlayers();
		refreshSelectedPlayers();
		
		setSize(800, 650);
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centres the dialog on its own screen; e.g. a 1920x1080 screen at origin places the
		// 800x650 dialog at (560, 215).
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		// For a modal dialog this call blocks until the dialog is hidden.
		setVisible(true);
		}

	/**
	 * Both models may be null when the connection failed in the constructor.
	 */
	public void dispose()
		{
		if	(availablePlayersModel != null)
			{
			availablePlayersModel.close();
			}
		if	(selectedPlayersModel != null)
			{
			selectedPlayersModel.close();
			}
		super.dispose();
		}
	
	/**
	 * Each selected view row is mapped to the same row of the model's ResultSet, assuming the
	 * table shows rows in query order. A failing row is reported and skipped, and the lower table
	 * is re-queried once at the end.
	 */
	private void addPlayers()
		{
		ResultSet rset = availablePlayersModel.getResultSet();
		for(int r : availablePlayers.getSelectedRows())
			{
			try
				{
				// JDBC rows are 1-based while table rows are 0-based; e.g. the second row, r = 1,
				// is absolute(2).
				rset.absolute(r+1);
				playerSet.add(new PlayerSet.Player(rset.getInt("PlayerSeason.id"), rset.getString("Player.Name")));
				}
			catch (SQLException ex)
				{
				new UnhandledExceptionHandler().uncaughtException(ex);
				}
			}
		refreshSelectedPlayers();
		}

	/**
	 * Mirrors addPlayers for the lower table, removing a Player built from the same two fields.
	 */
	private void removePlayers()
		{
		ResultSet rset = selectedPlayersModel.getResultSet();
		for(int r : selectedPlayers.getSelectedRows())
			{
			try
				{
				rset.absolute(r+1);
				playerSet.remove(new PlayerSet.Player(rset.getInt("PlayerSeason.id"), rset.getString("Player.Name")));
				}
			catch (SQLException ex)
				{
				new UnhandledExceptionHandler().uncaughtException(ex);
				}
			}
		refreshSelectedPlayers();
		}

	/**
	 * The old model is closed before it is replaced. Season always filters, while team and
	 * position filter only for a nonzero ID. Position uses LIKE '%x%', so with G chosen any
	 * Position containing G matches.
	 */
	private void refreshAvailablePlayers()
		{
		if	(availablePlayersModel != null)
			{
			availablePlayersModel.close();
			}
		String sql = "SELECT Player.Last || ', ' || Player.First as PlayerName, * FROM Player,PlayerSeason,Team WHERE Player.id=PlayerSeason.PlayerId AND PlayerSeason.TeamID = Team.Id AND SeasonId=" + seasonChoice.getSelectedId();
		if	(teamChoice.getSelectedId() != 0)
			{
			sql += " AND TeamId=" + teamChoice.getSelectedId();
			}
		if	(activeOnlyCheckBox.isSelected())
			{
			sql += " AND PlayerSeason.Active ";
			}
		if	(positionChoice.getSelectedId() != 0)
			{
			sql += " AND PlayerSeason.Position LIKE '%" + positionChoice.getSelectedString() + "%' ";
			}
		sql += " ORDER BY Last, First, Team.Name";
		
		availablePlayers.setModel(availablePlayersModel =
			new SQLTableModel(sql, selectedPlayerColumns, conn));
		availablePlayers.setAutoscrolls(true);
		}

	private void refreshSelectedPlayers()
		{
		if	(selectedPlayersModel != null)
			{
			selectedPlayersModel.close();
			}

		// Lists only the PlayerSeason IDs held in the PlayerSet, sorted the same way as the upper
		// table.
		String sql =
			"SELECT Player.Last || ', ' || Player.First as PlayerName, * " +
			"FROM Player " +
			"INNER JOIN PlayerSeason " +
			"ON Player.id=PlayerSeason.PlayerId " +
			" INNER JOIN Team " +
			"ON Team.id=PlayerSeason.TeamId " +
			"WHERE PlayerSeason.id in (" + Query.toSqlIdSet(playerSet.getPlayerPSIds()) + ")" +
			" ORDER BY Last, First, Team.Name";
		
		selectedPlayers.setModel(selectedPlayersModel = new SQLTableModel(sql, selectedPlayerColumns, conn));
		selectedPlayers.setAutoscrolls(true);
		}
	}
