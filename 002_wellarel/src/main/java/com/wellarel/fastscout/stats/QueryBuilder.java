/*
 * Builds the text of one SQL query for a stats block and column set, keeping any statements that
 * must run first apart from the main body. Callers write into the body through the delegating
 * append methods or getBuilder, may queue whole statements ahead of it with prependStatement, and
 * read the finished text with getSql, which puts the queued statements before the body. The
 * client, column set, block and against flag travel with the builder so code writing the query can
 * consult them.
 */
package com.wellarel.fastscout.stats;

public class QueryBuilder {

    private StringBuilder sql = new StringBuilder();
    /**
     * Stays null until prependStatement is first called, so getSql can skip it when no statements
     * were queued.
     */
    private StringBuilder prequel = null;
    private StatsClient client;
    private IStatsBlock block;
    private ColumnSet columns;
    /**
     * Only the four-argument constructor can set this; the three-argument one leaves it false.
     */
    private boolean against = false;

    public QueryBuilder(StatsClient client, ColumnSet columns, IStatsBlock block) {
        this.client = client;
        this.columns = columns;
        this.block = block;
    }

    public QueryBuilder(StatsClient client, ColumnSet columns, IStatsBlock block, boolean against) {
        this.client = client;
        this.columns = columns;
        this.block = block;
        this.against = against;
    }

    public boolean isAgainst() {
        return against;
    }

    public boolean isTeamColumns() {
        // Compares by reference, so this is true only when the builder holds the very ColumnSet
        // object the block returns as its team columns.
        return columns == block.getTeamColumns();
    }

    public IStatsBlock getBlock() {
        return block;
    }

    public StatsClient getClient() {
        return client;
    }

    public ColumnSet getColumns() {
        return columns;
    }

    public StringBuilder getBuilder() {
        // Writes through the returned builder go to the body, never to the queued statements.
        return sql;
    }

    /*
     * Delegated methods to write to internal StringBuilder
     */

    public String getSql() {
        // After prependStatement("A") and append("B") this returns "A;\n\nB".
        return prequel == null ? sql.toString() : (prequel.toString() + sql.toString());
    }

    @Override
    public String toString() {
        return getSql();
    }

    public StringBuilder append(Object obj) {
        return sql.append(obj);
    }

    public StringBuilder append(CharSequence s) {
        return sql.append(s);
    }

    public StringBuilder append(String str) {
        return sql.append(str);
    }

    /**
     * Counts only the body; setLength and insert below likewise act on the body alone.
     */
    public int length() {
        return sql.length();
    }

    public StringBuilder append(long lng) {
        return sql.append(lng);
    }

    public StringBuilder append(int i) {
        return sql.append(i);
    }

    public StringBuilder append(float f) {
        return sql.append(f);
    }

    public StringBuilder append(double d) {
        return sql.append(d);
    }

    public StringBuilder append(char c) {
        return sql.append(c);
    }

    public StringBuilder append(boolean b) {
        return sql.append(b);
    }

    public StringBuilder append(CharSequence s, int start, int end) {
        return sql.append(s, start, end);
    }

    public void setLength(int newLength) {
        sql.setLength(newLength);
    }

    public StringBuilder insert(int offset, String str) {
        return sql.insert(offset, str);
    }


    /*
     * Utility Methods
     */

    public QueryBuilder prepend(String str) {
        // Inserts at the start of the body, which still comes after any statements queued with
        // prependStatement.
        sql.insert(0, str);
        return this;
    }

    /**
     * Replaces each occurrence in the body and then in the queued statements. The scan resumes
     * after the inserted text, so replacing "x" with "xx" in "x" gives "xx" and does not rescan
     * the new copy.
     */
    public QueryBuilder replaceAll(String str1, String str2) {
        int start = 0;
        while ((start = sql.indexOf(str1, start)) > -1) {
            sql.replace(start, start + str1.length(), str2);
            start += str2.length();
        }
        if (prequel != null) {
            start = 0;
            while ((start = prequel.indexOf(str1, start)) > -1) {
                prequel.replace(start, start + str1.length(), str2);
                start += str2.length();
            }
        }
        return this;
    }

    public QueryBuilder prependStatement(String s) {
        if (prequel == null) {
            prequel = new StringBuilder();
        }
        // Statements are emitted in the order they were queued, each ending in a semicolon and a
        // blank line.
        prequel.append(s).append(";\n\n");
        return this;
    }

}
