/*
 * Groups the columns available from one table with an optional SQL condition and an optional id
 * column. Lookups match by SQL label, so a column from another set can be mapped to its
 * counterpart here.
 */
package com.wellarel.fastscout.stats;

public class ColumnSet {
    private IColumn[] columns;
    String table;
    String condition;
    IColumn idColumn;

    public ColumnSet(String table, IColumn[] columns) {
        this.table = table;
        this.columns = columns;
    }

    public ColumnSet(String table, IColumn[] columns, String condition) {
        this.table = table;
        this.columns = columns;
        this.condition = condition;
    }
    
    /**
     * The id column is resolved after the columns are assigned. A name that matches no label
     * leaves idColumn null.
     */
    public ColumnSet(String table, IColumn[] columns, String idColumnName, String condition) {
        this.table = table;
        this.columns = columns;
        this.condition = condition;
        
        if (idColumnName != null) {
            this.idColumn = getColumn(idColumnName);
        }
    }
 
    /**
     * Matches by label, which lets a column taken from a different ColumnSet find the equivalent
     * one here.
     */
    public IColumn getColumn(IColumn base) {
        return getColumn(base.getSqlLabel());
    }

    /**
     * Linear scan that returns the first column with an equal label, or null when none matches.
     */
    public IColumn getColumn(String sqlLabel) {
        for (IColumn c : columns) {
            if (c.getSqlLabel().equals(sqlLabel)) {
                return c;
            }
        }

        return null;
    }
 
    public IColumn[] getColumns() {
        return columns;
    }
    
    public String getTable() {
        return table;
    }
    
    public String getCondition() {
        return condition;
    }

    public IColumn getIdColumn() {
        return this.idColumn;
    }
}
