/*
 * Describes one database column for a table model: its source table, the name used to read it from
 * a result set, the header label, a java.sql.Types code and a length. The seven-argument
 * constructor also records a foreign table and column. Neither constructor sets the mutable choice
 * field, so it starts as null.
 */
package com.wellarel.fastscout.stats.model;

import com.wellarel.scout2.stats.editor.SQLChoice;

public class SQLColumn
  {
    public final String table;
    public final String name;
    public final String label;
    /**
     * SQLTableModel checks this code for Types.INTEGER, BOOLEAN and DATE and treats any other code
     * as text.
     */
    public final int type;
    public final int length;
    public String foreignTable;
    public String foreignColumn;

    public SQLChoice choice;

    public SQLColumn(final String table, final String name, final String label, final int type, final int length)
      {
        this.table = table;
        this.name = name;
        this.label = label;
        this.type = type;
        this.length = length;
      }

    public SQLColumn(final String table,
                     final String name,
                     final String label,
                     final int type,
                     final int length,
                     final String foreignTable,
                     final String foreignColumn)
      {
        this.table = table;
        this.name = name;
        this.label = label;
        this.type = type;
        this.length = length;
        this.foreignTable = foreignTable;
        this.foreignColumn = foreignColumn;
      }
  }
