/*
 * Supplies the column list for a Swing table of teams, drawn from the Team and TeamURL tables. The
 * query passed in must return these column names, because SQLTableModel reads each cell by name.
 */
package com.wellarel.fastscout.stats.model;

import java.sql.Connection;
import java.sql.Types;

public class TeamTableModel extends SQLTableModel
  {
    /**
     * Every column here is text. The header shown is the third argument, which differs from the
     * column name for Nick and Abrv.
     */
    static SQLColumn teamColumns[] =
      {
        new SQLColumn( "Team", "DisplayName", "DisplayName", Types.VARCHAR, 400 ),
        new SQLColumn( "Team", "Nick", "First", Types.VARCHAR, 50 ),
        new SQLColumn( "Team", "Abrv", "Last", Types.VARCHAR, 40 ),
        new SQLColumn( "Team", "Division", "Division", Types.VARCHAR, 100 ),
        new SQLColumn( "Team", "Conference", "Conference", Types.VARCHAR, 100 ),
        new SQLColumn( "TeamURL", "ScheduleURL", "ScheduleURL", Types.VARCHAR, 200 ),
        new SQLColumn( "TeamURL", "RosterURL", "RosterURL", Types.VARCHAR, 200 ),
        new SQLColumn( "Team", "Name", "Name", Types.VARCHAR, 400 ),

        new SQLColumn( "Team", "City", "City", Types.VARCHAR, 40 ),
        new SQLColumn( "Team", "State", "State", Types.VARCHAR, 40 ),
        new SQLColumn( "Team", "Country", "Country", Types.VARCHAR, 40 ),
      };

    public TeamTableModel(final String sql, final Connection conn)
      {
        super( sql, teamColumns, conn );
      }
  }
