/*
 * Accumulates the text of one stats SQL query in a main buffer, with an optional second buffer of
 * statements that come ahead of it. The builder also carries the client, block and column set the
 * query is built for, so code that writes into it can read that context back. Callers append to
 * the main buffer through the StringBuilder-style methods, may queue leading statements with
 * prependStatement, and read the combined text from getSql or toString.
 */
package com.wellarel.fastscout.stats;

/**
 *  Standard query builder for a stats view sql.
 *
 */
public class QueryBuilder {

    private StringBuilder sql = new StringBuilder();
    /**
     * Created on the first prependStatement call; while it is null, getSql returns the main buffer
     * alone.
     */
    private StringBuilder prequel = null;
    private StatsClient   client;
    private StatsBlock    block;
    private StatsBlock.ColumnSet columns;
    private boolean       against = false;

    public QueryBuilder(StatsClient client, StatsBlock.ColumnSet columns, StatsBlock block) {
        this.client = client;
        this.columns = columns;
        this.block = block;
    }

    public QueryBuilder(StatsClient client, StatsBlock.ColumnSet columns, StatsBlock block, boolean against) {
        this.client = client;
        this.columns = columns;
        this.block = block;
        this.against = against;
    }

    public boolean isAgainst() {
        return against;
    }

    /**
     * Compares by reference, so this is true only when the set given to the constructor is the
     * very object the block returns for its team columns.
     */
    public boolean isTeamColumns() {
        return columns == block.getTeamColumns();
    }

    public StatsBlock getBlock() {
        return block;
    }

    public StatsClient getClient() {
        return client;
    }

    public StatsBlock.ColumnSet getColumns() {
        return columns;
    }

    public StringBuilder getBuilder() {
        return sql;
    }

    public String getSql() {
        return prequel == null ? sql.toString() : prequel.toString() + sql.toString();
    }

    @Override
    public String toString() {
        return getSql();
    }

    // StringBuilder wrapping.

    public StringBuilder append(Object obj) {
        return sql.append(obj);
    }

    public StringBuilder append(CharSequence s) {
        return sql.append(s);
    }

    public StringBuilder append(String s) {
        return sql.append(s);
    }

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

    /**
     * Inserts at the start of the main buffer only, so the text still follows any queued leading
     * statements in getSql.
     */
    public QueryBuilder prepend(String str) {
        sql.insert(0, str);
        return this;
    }

    /**
     * Replaces each match in both buffers and resumes the search after the inserted text, so that
     * text is not matched again; replacing ":t" with "1" turns "a=:t or b=:t" into "a=1 or b=1".
     */
    public QueryBuilder replaceAll(String replace, String with) {
        int pos = 0;
        while ( (pos = sql.indexOf(replace, pos)) > -1) {
            sql.replace(pos, pos + replace.length(), with);
            pos += with.length();
        }
        if (prequel != null) {
            pos = 0;
            while ( (pos = prequel.indexOf(replace, pos)) > -1) {
                prequel.replace(pos, pos + replace.length(), with);
                pos += with.length();
            }
        }
        return this;
    }

    /**
     * Each statement gets a semicolon and a blank line, and statements come out in the order they
     * were added.
     */
    public QueryBuilder prependStatement(String statement) {
        if (prequel == null) prequel = new StringBuilder();
        prequel.append(statement).append(";\n\n");
        return this;
    }
}
