/*
 * Modal dialog for choosing which players a document follows, using the league's stats database.
 * The top table browses player seasons filtered by team, season, position and an active-only flag.
 * The bottom table lists the members of a PlayerSet read from the document. Add and Remove, by
 * button or double-click, change only that in-memory set and then requery the bottom table; OK
 * writes the set back with PlayerSet.save, while Cancel or closing the window discards the
 * changes. Both tables use SQLTableModels on one shared connection, and every refresh closes the
 * model it replaces.
 */
package com.wellarel.frontoffice;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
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

public class PlayerSelectionDialog extends JDialog
{
	private Document document;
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
	 * Both table models use this column list, so the browse table and the selected table show the
	 * same columns in the same order.
	 */
	static SQLColumn[] selectedPlayerColumns = new SQLColumn[]{
			new SQLColumn("Player", "PlayerName", "Name", Types.VARCHAR, 400),
			new SQLColumn("Team", "Team.Name", "Team", Types.VARCHAR, 50),
			new SQLColumn("PlayerSeason", "Number", "Number", Types.INTEGER, 0),
			new SQLColumn("PlayerSeason", "Position", "Position", Types.VARCHAR, 10),
			new SQLColumn("Player", "Height", "Ht (in.)", Types.INTEGER, 0),
			new SQLColumn("Player", "Weight", "Wt (lb.)", Types.INTEGER, 0),
			new SQLColumn("Player", "Birthdate", "Birthdate", Types.DATE, 0),
			new SQLColumn("PlayerSeason", "Class", "Class", Types.VARCHAR, 50),
			new SQLColumn("Player", "Player.City", "City", Types.VARCHAR, 50),
			new SQLColumn("Player", "Player.State", "State", Types.VARCHAR, 50),
			new SQLColumn("Player", "Player.Country", "Country", Types.VARCHAR, 50),
			new SQLColumn("Player", "Player.Name", "IDName", Types.VARCHAR, 400),
			new SQLColumn("PlayerSeason", "Active", "Active", Types.BOOLEAN, 0)
	};

	/**
	 * The constructor builds the dialog and also shows it. Because the dialog is modal, the
	 * constructor returns only after the dialog has been closed.
	 */
	public PlayerSelectionDialog(JFrame owner, final Document document)
	{
		super(owner, "Select Players", true);
		this.document = document;
        this.playerSet = new PlayerSet(document);

		conn = StatsManager.getConnection(document.getLeague());
		// With no connection, the dialog disposes itself before any table model exists. That is
		// why dispose() checks both models for null.
		if(conn == null)
		{
			JOptionPane.showMessageDialog(owner,
				"Unable to access Database for " + document.getLeague() + "!",
				"Select Players",
				JOptionPane.ERROR_MESSAGE
			);
			dispose();
			return;
		}

		// The synthetic '<All>' row has ID 0, which refreshAvailablePlayers reads as "no team
		// filter". Real team IDs come from the Team table.
		teamChoice = new SQLChoice(conn, "SELECT 0 as ID, '<All>' as NAME UNION SELECT ID, NAME from Team ORDER BY NAME");
		seasonChoice = new SQLChoice(conn, "Season", "Name", "Name desc");
		// Position IDs 1 to 3 map to G, F and C, and 0 means no filter. The position's text, not
		// its ID, goes into a LIKE pattern, so a stored position of "G-F" matches both G (ID 1)
		// and F (ID 2).
		positionChoice = new SQLChoice(conn, "SELECT 0 as ID, '<All>' as POSITION UNION SELECT 1 as ID, 'G' as Position UNION " +
			"SELECT 2 as ID, 'F' as Position UNION SELECT 3 as ID, 'C' as Position ORDER BY ID"
		);
		activeOnlyCheckBox = new JCheckBox("Include active only", true);

		JPanel choiceRow = new FlowPanel(
			10, "Team: ",
			teamChoice, 10,
			"Season: ",
			seasonChoice, 10,
			"Position: ",
			positionChoice, 10,
			activeOnlyCheckBox
		);
		JInsetPanel availablePlayersPanel = new BorderPanel(10,
			new JScrollPane(availablePlayers),
			choiceRow
		);
		availablePlayersPanel.setInsets(20, 10, 10, 10);
		availablePlayersPanel.setBorder(BorderFactory.createTitledBorder(" Browse Players "));
		availablePlayersPanel.setPreferredSize(new Dimension(400, 300));

		JInsetPanel actionRow = new BottomPanel(
			1, 20, add, remove
		);
		actionRow.setInsets(10, 10, 5, 10);

		JInsetPanel selectedPlayersPanel = new BorderPanel(
			new JScrollPane(selectedPlayers)
		);
		selectedPlayersPanel.setInsets(20, 10, 10, 10);
		selectedPlayersPanel.setBorder(BorderFactory.createTitledBorder(" Selected Players "));

		JPanel bottomRow = new BottomPanel(
			1, 20,
			okButton, cancel
		).setInsets(10);

		getContentPane().add(availablePlayersPanel, BorderLayout.NORTH);
		getContentPane().add(new BorderPanel(selectedPlayersPanel, actionRow), BorderLayout.CENTER);
		getContentPane().add(bottomRow, BorderLayout.SOUTH);

		// Any change to one of the four filter controls rebuilds the whole browse query from the
		// current state of all four.
		seasonChoice.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				refreshAvailablePlayers();
			}
		});
		teamChoice.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				refreshAvailablePlayers();
			}
		});
		positionChoice.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				refreshAvailablePlayers();
			}
		});
        activeOnlyCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent itemEvent)
            {
                refreshAvailablePlayers();
            }
        });

		availablePlayers.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		availablePlayers.setAutoscrolls(true);
		availablePlayers.setRowSelectionAllowed(true);
		availablePlayers.setColumnSelectionAllowed(false);
		availablePlayers.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a left-button double-click counts. It adds every selected row, not just the
				// row under the pointer.
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				{
					addPlayers();
				}
			}
		});

		selectedPlayers.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		selectedPlayers.setRowSelectionAllowed(true);
		selectedPlayers.setColumnSelectionAllowed(false);
		selectedPlayers.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
				{
					removePlayers();
				}
			}
		});

		add.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addPlayers();
			}
		});
		remove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removePlayers();
			}
		});
		// After saving, OK clicks Cancel so that closing always follows the same hide-and-dispose
		// path.
		okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                playerSet.save(document);
                cancel.doClick(); // close the window!
            }
        });
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});

		// Closing the window is sent through Cancel, so the title-bar close button also discards
		// unsaved changes.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel.doClick();
			}
		});

		// Selecting the document's season first makes the initial browse query filter on that
		// season.
		seasonChoice.setSelectedItem(document.getSeason());
		refreshAvailablePlayers();
		refreshSelectedPlayers();
        
		setSize(800, 650);
		// The dialog is centred on its own screen. For example, on a 1920x1080 screen at origin
		// 0,0 the 800x650 dialog is placed at x=(1920-800)/2=560 and y=(1080-650)/2=215.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(
			screen.x + (screen.width - getWidth()) / 2,
			screen.y + (screen.height - getHeight()) / 2
		);
		setVisible(true);
	}

	/**
	 * Both models are closed before the window is released. Either model may still be null if the
	 * constructor stopped early.
	 */
	@Override
	public void dispose()
	{
		if(availablePlayersModel != null) availablePlayersModel.close();
		if(selectedPlayersModel != null) selectedPlayersModel.close();
		super.dispose();
	}
	
	/**
	 * Each selected view row r is read from result-set row r+1, because ResultSet.absolute counts
	 * from 1; selecting rows 0 and 2 reads rows 1 and 3. The name stored is the Player.Name
	 * column, not the "Last, First" display value. A failure on one row is reported and the loop
	 * goes on to the next row.
	 */
	private void addPlayers()
	{
		ResultSet rset = availablePlayersModel.getResultSet();
		for(int r : availablePlayers.getSelectedRows())
		{
			try
			{
				rset.absolute(r + 1);
				// PlayerSet.add appends without checking for an existing entry, so adding a player
				// already in the set stores a second equal entry. The selected table still shows
				// one row for that player, because its query filters with IN.
				playerSet.add(new PlayerSet.Player(
					rset.getInt("PlayerSeason.id"),
					rset.getString("Player.Name")
				));
			}
			catch(SQLException ex)
			{
				new UnhandledExceptionHandler().uncaughtException(ex);
			}
		}
		refreshSelectedPlayers();
	}

	/**
	 * Rows are mapped to the result set as in addPlayers. The set removes the first entry whose
	 * PlayerSeason id and name both match the row.
	 */
	private void removePlayers()
	{
		ResultSet rset = selectedPlayersModel.getResultSet();
		for(int r : selectedPlayers.getSelectedRows())
		{
			try
			{
				rset.absolute(r + 1);
				playerSet.remove(new PlayerSet.Player(
					rset.getInt("PlayerSeason.id"),
					rset.getString("Player.Name")
				));
			}
			catch(SQLException ex)
			{
				new UnhandledExceptionHandler().uncaughtException(ex);
			}
		}
		refreshSelectedPlayers();
	}

	/**
	 * The SQL is built by concatenation. The season filter is always applied, and team and
	 * position filters are added only when their ID is non-zero. For example, team <All>, active
	 * only and position F give "... AND SeasonId=<id> AND PlayerSeason.Active AND
	 * PlayerSeason.Position LIKE '%F%' ORDER BY Last, First, Team.Name".
	 */
	private void refreshAvailablePlayers()
	{
		// The previous model is closed before it is replaced, so repeated filter changes do not
		// leave earlier models open.
		if(availablePlayersModel != null) availablePlayersModel.close();
		// Limit by season:
		String sql =
			"SELECT Player.Last || ', ' || Player.First as PlayerName, " +
			"* FROM Player,PlayerSeason,Team " +
			"WHERE Player.id=PlayerSeason.PlayerId AND PlayerSeason.TeamID = Team.Id " +
			"AND SeasonId=" + seasonChoice.getSelectedId()
		;
		if(teamChoice.getSelectedId() != 0)
		{
			sql += " AND TeamId=" + teamChoice.getSelectedId();
		}
		if(activeOnlyCheckBox.isSelected())
		{
			sql += " AND PlayerSeason.Active ";
		}
		if(positionChoice.getSelectedId() != 0)
		{
			sql += " AND PlayerSeason.Position LIKE '%" + positionChoice.getSelectedString() + "%' ";
		}
		sql += " ORDER BY Last, First, Team.Name";
		availablePlayers.setModel(
			availablePlayersModel = new SQLTableModel(sql, selectedPlayerColumns, conn)
		);
		availablePlayers.setAutoscrolls(true);
	}

	/**
	 * The bottom table is filled only by PlayerSeason id, taken from the set's id list. Names
	 * stored in the set are not used in this query.
	 */
	private void refreshSelectedPlayers()
	{
		if(selectedPlayersModel != null) selectedPlayersModel.close();
		String sql = "SELECT Player.Last || ', ' || Player.First as PlayerName, * FROM " +
			"Player INNER JOIN PlayerSeason ON Player.id=PlayerSeason.PlayerId " +
			" INNER JOIN Team ON Team.id=PlayerSeason.TeamId " +
			"WHERE PlayerSeason.id in (" + DefaultStatProcessor.toSqlIdSet(playerSet.getPlayerPSIds()) + ") ORDER BY Last,First, Team.Name";
		selectedPlayers.setModel(
			selectedPlayersModel = new SQLTableModel(sql, selectedPlayerColumns, conn)
		);
		selectedPlayers.setAutoscrolls(true);
	}
}
