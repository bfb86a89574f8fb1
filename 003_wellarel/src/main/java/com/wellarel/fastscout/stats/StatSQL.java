/*
 * Splits a stats SELECT statement into an optional leading prequel, a list of named columns and
 * the FROM, WHERE, GROUP BY and ORDER BY clauses, so callers can add or swap columns and clauses
 * and rebuild the text with getQuery. parse does the splitting with a character scanner that
 * tracks parenthesis depth. It matches keywords on a lowercased copy but cuts the pieces from the
 * original text, so their case is kept. Columns are held in an ordered list, which drives output,
 * iteration and the duplicate check, and in a map keyed by id for lookups.
 */
package com.wellarel.fastscout.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Object version of an sql query for user stats.
 *
 */
public class StatSQL implements Iterable<StatSQL.Column> {

    private String sqlOrig;
    /**
     * Everything from the FROM keyword to the end of the parsed text, unchanged. The copy
     * constructor carries this over but not sqlOrig.
     */
    private String origAggregate;

    private String        prequel;
    private List<Column>  columns = new ArrayList<Column>();
    private Map<String, Column> columnMap = new HashMap<String, Column>();
    private String        from;
    private String        where;
    private String        groupBy;
    private String        orderBy;


    /**
     * One output column: id is the trailing identifier, and exp is whatever comes before it, or
     * null for a bare identifier.
     */
    public static class Column {

        public String id;
        public String exp;


        public Column(String id) {
            this.id = id;
        }

        public Column(String id, String exp) {
            this.id = id;
            this.exp = exp;
        }


        /**
         * Both id and exp must match, so the same id with a different expression counts as a
         * different column.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Column column = (Column) o;

            if (exp != null ? !exp.equals(column.exp) : column.exp != null) return false;
            if (id != null ? !id.equals(column.id) : column.id != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (exp != null ? exp.hashCode() : 0);
            return result;
        }
    }


    /**
     * Returns null when the text has no "select". Text before the first "select" is trimmed and,
     * if not empty, kept as the prequel.
     */
    public static StatSQL parse(String sqlText) {
        StatSQL sql = new StatSQL(sqlText);
        String text = sqlText.toLowerCase();
        int i = text.indexOf("select");
        if (i == -1) {
            return null;
        }
        if (i > 0) {
            String prequel = sqlText.substring(0, i).trim();
            if (prequel.length() > 0) {
                sql.prequel = prequel;
            }
        }

        int nesting = 0;
        // Skips past "select"; the column loop then stops when "rom" and whitespace follow an "f".
        i += 6;
        // Each pass reads one column. A comma, or an f followed by "rom" and whitespace, ends the
        // column only at depth zero, so commas inside function calls stay in the column. When the
        // f case fires, i is left on the r, which stops this loop.
        while (!isFromRest(text, i)) {
            while (Character.isWhitespace(text.charAt(i))) i++;

            boolean end = false;
            int start = i;
            while (i < text.length()) {
                char c = text.charAt(i++);
                switch (c) {
                    case '(':
                        nesting++;
                        break;
                    case ')':
                        nesting--;
                        break;
                    case ',':
                        if (nesting == 0) {
                            end = true;
                        }
                        break;
                    case 'f':
                        if (nesting == 0 && isFromRest(text, i)) {
                            end = true;
                        }
                        break;
                }
                if (end) {
                    break;
                }
            }
            // i - 1 is the comma or f that ended the column, so it is excluded. The trailing run
            // of identifier characters becomes the id: "sum(p.pts) total" gives id "total" and
            // expression "sum(p.pts)", while "count(*)" gives an empty id and the whole text as
            // the expression.
            String col = sqlText.substring(start, i-1).trim();
            int j = col.length() - 1;
            while (j > -1 && Character.isJavaIdentifierPart(col.charAt(j))) j--;
            String name = col.substring(j + 1);
            Column c = new Column(name);
            if (j >= 0) {
                String exp = col.substring(0, j + 1).trim();
                if (exp.length() > 0) {
                    c.exp = exp;
                }
            }
            sql.columns.add(c);
            // A later column with the same id replaces the earlier one in the map, while both stay
            // in the list.
            sql.columnMap.put(name, c);
        }
        // i - 1 is the index of the f, so the FROM keyword is kept.
        sql.origAggregate = sqlText.substring(i - 1);
        // Each pass cuts one clause, from its keyword up to the next WHERE, GROUP BY or ORDER BY
        // found at depth zero right after whitespace or a closing parenthesis. "SELECT a, b FROM t
        // WHERE x=1 ORDER BY a" yields "FROM t ", "WHERE x=1 " and "ORDER BY a", each keeping its
        // keyword and trailing whitespace.
        while (i < text.length()) {
            int start = i-1;
            boolean end = false;
            boolean space = false;
            while (i < text.length()) {
                char c = text.charAt(i++);
                if (Character.isWhitespace(c)) {
                    space = true;
                    continue;
                }
                boolean space1 = space;
                space = false;
                switch (c) {
                    case '(':
                        nesting++;
                        break;
                    case ')':
                        nesting--;
                        space = true;
                        break;
                    case 'w':
                        if (space1 && nesting == 0 && text.substring(i).startsWith("here")) {
                            end = true;
                        }
                        break;
                    case 'g':
                        if (space1 && nesting == 0 && text.substring(i).startsWith("roup by")) {
                            end = true;
                        }
                        break;
                    case 'o':
                        if (space1 && nesting == 0 && text.substring(i).startsWith("rder by")) {
                            end = true;
                        }
                        break;
                }
                if (end) {
                    break;
                }
            }
            // At the end of the text, the extra step lets substring(start, i - 1) include the last
            // character and ends the outer loop.
            if (i == text.length()) {
                i++;
            }
            // Clauses are stored by their leading keyword. Matching runs on lowercase text, so
            // keywords are case-insensitive, and GROUP BY and ORDER BY need exactly one space.
            if (text.substring(start).startsWith("from")) {
                sql.from = sqlText.substring(start, i - 1);
            } else if (text.substring(start).startsWith("where")) {
                sql.where = sqlText.substring(start, i - 1);
            } else if (text.substring(start).startsWith("group by")) {
                sql.groupBy = sqlText.substring(start, i - 1);
            } else if (text.substring(start).startsWith("order by")) {
                sql.orderBy = sqlText.substring(start, i - 1);
            }
        }
        return sql;
    }

    /**
     * i is the index just after a candidate f; true when "rom" starts there and is followed by
     * whitespace.
     */
    private static boolean isFromRest(String text, int i) {
        return text.startsWith("rom", i) && i + 3 < text.length()
              && Character.isWhitespace(text.charAt(i + 3));
    }


    protected StatSQL(String sql) {
        sqlOrig = sql;
    }


    /**
     * Copies into new collections, so adding or removing columns on the copy leaves the base's
     * list alone; the Column objects themselves are shared.
     */
    public StatSQL(StatSQL base) {
        this.origAggregate = base.origAggregate;
        this.columns.addAll(base.columns);
        this.columnMap.putAll(base.columnMap);
        this.prequel = base.prequel;
        this.from = base.from;
        this.where = base.where;
        this.groupBy = base.groupBy;
        this.orderBy = base.orderBy;
    }


    public String getSqlOrig() {
        return sqlOrig;
    }

    public String getFrom() {
        return from;
    }


    public void setFrom(String from) {
        this.from = from;
    }


    public String getWhere() {
        return where;
    }


    public void setWhere(String where) {
        this.where = where;
    }


    public String getGroupBy() {
        return groupBy;
    }


    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }


    public String getOrderBy() {
        return orderBy;
    }


    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }


    public List<Column> getColumns() {
        return columns;
    }


    /**
     * Skips a column equal to one already listed; otherwise the new column also overwrites any map
     * entry with the same id.
     */
    public boolean add(Column o) {
        if (columns.contains(o)) {
            return false;
        }
        columns.add(o);
        columnMap.put(o.id, o);
        return true;
    }


    public boolean addAll(Collection<? extends Column> c) {
        boolean added = false;
        for (Column col : c) {
            if (!columns.contains(col)) {
                columns.add(col);
                columnMap.put(col.id, col);
                added = true;
            }
        }
        return added;
    }


    public boolean contains(Column o) {
        return columns.contains(o);
    }

    public boolean contains(String id) {
        return columnMap.containsKey(id);
    }

    public boolean containsAll(Collection<?> c) {
        return columns.containsAll(c);
    }

    /**
     * Removes from the list only; the id map keeps its entry, so contains(String) and get(String)
     * can still find the column. clear behaves the same way.
     */
    public boolean remove(Column o) {
        return columns.remove(o);
    }

    public Column get(int index) {
        return columns.get(index);
    }

    public Column get(String col) {
        return columnMap.get(col);
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    public Iterator<Column> iterator() {
        return columns.iterator();
    }

    public void clear() {
        columns.clear();
    }

    public int size() {
        return columns.size();
    }

    public String getOriginalQuery() {
        return sqlOrig;
    }

    public String getOrigAggregate() {
        return origAggregate;
    }

    public String getPrequel() {
        return prequel;
    }


    public void addPrequel(String newPrequel) {
        if (prequel == null) {
            prequel = newPrequel;
        } else {
            prequel += "\n" + newPrequel;
        }
    }

    /**
     * Clauses are written as stored, keyword included, each on its own line. At least one column
     * is expected, since the last two characters are always cut to drop the final comma and
     * newline.
     */
    public String getQuery() {
        StringBuilder sql = new StringBuilder();
        if (prequel != null) {
            sql.append(prequel).append("\n");
        }
        sql.append("SELECT ");
        for (Column c : columns) {
            sql.append("   ");
            if (c.exp != null) {
                sql.append(c.exp).append(' ');
            }
            sql.append(c.id).append(",\n");
        }
        sql.setLength(sql.length() - 2);
        sql.append("\n").append(from).append("\n");
        if (where != null) {
            sql.append(where).append("\n");
        }
        if (groupBy != null) {
            sql.append(groupBy).append("\n");
        }
        if (orderBy != null) {
            sql.append(orderBy).append("\n");
        }
        return sql.toString();
    }
}
