package com.wellarel.fastscout.stats.model;

/**
 * A data class holding column property details used in a SQLTableModel.
 *
 */
public class SQLColumn
{
	public final String table;
	public final String name;		// Database name.
	public final String label;		// UI label.
	public final int type;			// SQL type from java.sql.Types.
	public final int length;

	
	/**
	 * Immutable once built; column metadata for one column in a SQLTableModel, looked up by name
	 * rather than by position.
	 */
	public SQLColumn(String table, String name, String label, int type, int length)
	{
		this.table = table;
		this.name = name;
		this.label = label;
		this.type = type;
		this.length = length;
	}
}
