/*
 * Supplies the fixed column list for a Swing table of players, built from fields of the Player and
 * PlayerSeason tables. The SQL passed in must return columns with these names, because
 * SQLTableModel reads each cell by column name.
 */
package com.wellarel.fastscout.stats.model;

import java.sql.Connection;
import java.sql.Types;

public class PlayerTableModel extends SQLTableModel
  {
    /**
     * Array order is the display order. The length is 0 for every non-text type, and Active is
     * read with getBoolean because its type code is Types.BOOLEAN.
     */
    static SQLColumn playerColumns[] =
      {
        new SQLColumn( "Player", "Name", "Name", Types.VARCHAR, 400 ),
        new SQLColumn( "Player", "First", "First", Types.VARCHAR, 100 ),
        new SQLColumn( "Player", "Last", "Last", Types.VARCHAR, 100 ),

        new SQLColumn( "PlayerSeason", "Number", "Number", Types.INTEGER, 0 ),
        new SQLColumn( "PlayerSeason", "Position", "Position", Types.VARCHAR, 10 ),
        new SQLColumn( "PlayerSeason", "Class", "Class", Types.VARCHAR, 50 ),

        new SQLColumn( "Player", "Height", "Ht (in.)", Types.INTEGER, 0 ),
        new SQLColumn( "Player", "Weight", "Wt (lb.)", Types.INTEGER, 0 ),

        new SQLColumn( "Player", "City", "City", Types.VARCHAR, 50 ),
        new SQLColumn( "Player", "State", "State", Types.VARCHAR, 50 ),
        new SQLColumn( "Player", "Country", "Country", Types.VARCHAR, 50 ),

        new SQLColumn( "Player", "Birthdate", "Birthdate", Types.DATE, 0 ),

        new SQLColumn( "PlayerSeason", "Active", "Active", Types.BOOLEAN, 0 ),
      };

    public PlayerTableModel(final String sql, final Connection conn)
      {
        super( sql, playerColumns, conn );
      }
  }
