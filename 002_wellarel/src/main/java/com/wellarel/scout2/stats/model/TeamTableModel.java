/*
 * A team table model: every column is on the Team table, and the fixed list is passed with the
 * query and connection to SQLTableModel.
 */
package com.wellarel.scout2.stats.model;

import com.wellarel.fastscout.stats.model.SQLColumn;
import com.wellarel.fastscout.stats.model.SQLTableModel;

import java.sql.Connection;
import java.sql.Types;

public class TeamTableModel extends SQLTableModel {

	/**
	 * Array order is the table's column order. VenueId is the only column with a foreign table
	 * (Venue, shown by Name), so the editor gives it a drop-down. The colour columns are limited
	 * to 6 characters, and longer input is cut to that length.
	 */
	static SQLColumn[] teamColumns = new SQLColumn[] {
			new SQLColumn("Team", "DisplayName", "DisplayName", Types.VARCHAR, 400),
			new SQLColumn("Team", "Nick", "Nickname", Types.VARCHAR, 50),
			new SQLColumn("Team", "Abrv", "Abrv", Types.VARCHAR, 40),
			new SQLColumn("Team", "Division", "Division", Types.VARCHAR, 100),
			new SQLColumn("Team", "Conference", "Conference", Types.VARCHAR, 100),
			new SQLColumn("Team", "ImageUrl", "ImageUrl", Types.VARCHAR, 150),
			new SQLColumn("Team", "Name", "Name", Types.VARCHAR, 400),
			new SQLColumn("Team", "City", "City", Types.VARCHAR, 40),
			new SQLColumn("Team", "State", "State", Types.VARCHAR, 40),
			new SQLColumn("Team", "Country", "Country", Types.VARCHAR, 40),
			new SQLColumn("Team","VenueId", "Venue", Types.OTHER, 100, "Venue", "Name"),
			new SQLColumn("Team", "ColorPrimary", "ColorPrimary", Types.VARCHAR, 6),
			new SQLColumn("Team", "ColorSecondary", "ColorSecondary", Types.VARCHAR, 6),
	};

	public TeamTableModel(String sql, Connection conn) {
		super(sql, teamColumns, conn);
	}
}
