/*
 * A player table model: a fixed list of columns from the Player and PlayerSeason tables is handed,
 * together with the query and connection, to SQLTableModel.
 */
package com.wellarel.scout2.stats.model;

import com.wellarel.fastscout.stats.model.SQLColumn;
import com.wellarel.fastscout.stats.model.SQLTableModel;

import java.sql.Connection;
import java.sql.Types;

public class PlayerTableModel extends SQLTableModel {

	/**
	 * Each entry gives the table, the database column, the label, the SQL type and a maximum
	 * length. The editor truncates VARCHAR values to that length, and non-text columns use 0.
	 * Array order sets the column index, and Active is held as an INTEGER.
	 */
	static SQLColumn[] playerColumns = new SQLColumn[] {
			new SQLColumn("Player", "Name", "Name", Types.VARCHAR, 400),
			new SQLColumn("Player", "First", "First", Types.VARCHAR, 100),
			new SQLColumn("Player", "Last", "Last", Types.VARCHAR, 100),
			new SQLColumn("PlayerSeason", "Number", "Number", Types.INTEGER, 0),
			new SQLColumn("PlayerSeason", "Position", "Position", Types.VARCHAR, 10),
			new SQLColumn("PlayerSeason", "GradClass", "Class", Types.VARCHAR, 10),
			new SQLColumn("PlayerSeason", "ImageUrl", "ImageUrl", Types.VARCHAR, 150),
			new SQLColumn("Player", "Height", "Ht (in.)", Types.INTEGER, 0),
			new SQLColumn("Player", "Weight", "Wt (lb.)", Types.INTEGER, 0),
			new SQLColumn("Player", "City", "City", Types.VARCHAR, 50),
			new SQLColumn("Player", "State", "State", Types.VARCHAR, 50),
			new SQLColumn("Player", "Country", "Country", Types.VARCHAR, 50),
			new SQLColumn("Player", "Birthdate", "Birthdate", Types.DATE, 0),
			new SQLColumn("PlayerSeason", "Active", "Active", Types.INTEGER, 0), };

	public PlayerTableModel(String sql, Connection conn) {
		super(sql, playerColumns, conn);
	}
}
