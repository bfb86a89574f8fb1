/*
 * Splits a SELECT statement into its leading statements, its column list and its FROM, WHERE,
 * GROUP BY and ORDER BY clauses, so callers can change parts and rebuild the text with getQuery.
 * Parsing scans a lower-cased copy to find keywords but cuts substrings from the original, keeping
 * the caller's case. Columns live both in an ordered list, which fixes output order, and in a map
 * by name for lookup. The copy constructor lets a caller derive a variant query from a parsed
 * base.
 */
package com.wellarel.fastscout.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatSQL
      implements Iterable<StatSQL.Column> {

    /**
     * Equality and hashing use both id and exp, so two columns with the same name but different
     * expressions count as different entries.
     */
    public static class Column {
        public String id;
        /**
         * Null when the column is a bare name.
         */
        public String exp;

        public Column(String id) {
            this.id = id;
        }

        public Column(String id, String exp) {
            this.id = id;
            this.exp = exp;
        }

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

    private String sqlOrig;
    /**
     * Text from the FROM keyword to the end, as cut when the column scan stops.
     */
    private String origAggregate;
    /**
     * Whatever came before SELECT, such as earlier statements; it is emitted ahead of the rebuilt
     * query.
     */
    private String prequel;
    private List<Column> columns = new ArrayList<>();
    private Map<String, Column> columnMap = new HashMap<>();
    /**
     * Each clause field holds its keyword and body as cut from the original text, including any
     * trailing whitespace, or null if that clause is absent.
     */
    private String from;
    private String where;
    private String groupBy;
    private String orderBy;

    public static StatSQL parse(String sqlText) {
        StatSQL sql = new StatSQL(sqlText);
    
        String text = sqlText.toLowerCase();
    
        // The parenthesis depth counter is shared by the column scan and the clause scan and is
        // not reset between them.
        int nesting = 0;
    
        // parse columns
        int i = text.indexOf("select");
        // The search runs on the lower-cased copy, so SELECT matches in any case.
        if (i == -1) return null;           // no chance we can do anything with this SQL!
        if (i > 0) {                        // store any prequel (i.e. everything prior to SELECT)
            String prequel = sqlText.substring(0, i).trim();
            if (prequel.length() > 0 ) {
                sql.prequel = prequel;
            }
        }
        // i now points just past "select"; the loop test looks for "rom" plus whitespace because i
        // rests one after the 'f' that ended the previous column.
        i = i + 6;
        // Each pass reads one column; the loop ends once the scanner has just consumed the 'f' of
        // a top-level FROM.
        while (isFromRest(text, i) == false) {
            // Skip any leading whitespace
            while (Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            // Marks the first non-blank character of the column.
            int start = i;
            // scan to the next top-level comma or the FROM keyword
            while (i < text.length()) {
                //noinspection EnhancedSwitchMigration
                switch (text.charAt(i++)) {
                    // Commas and the word from inside parentheses, as in a function call or
                    // subquery, do not end the column.
                    case '(' : nesting++; continue;
                    case ')' : nesting--; continue;
                    case ',' :
                        if (nesting == 0) {
                            break;
                        }
                        continue;
                    // An 'f' ends the column only when "rom" plus whitespace follows at top level,
                    // so a column such as fouls does not stop the scan.
                    case 'f' :
                        if (nesting == 0 && isFromRest(text, i)) {
                            break;
                        }
                        continue;
                    default: continue;
                }
                break;
            }
            // i is one past the stop character, so i-1 leaves out the comma or the 'f'.
            String col = sqlText.substring(start, i-1).trim();
            // get identifier
            int j;
            // Walks back over trailing identifier characters. "count(*) games" gives name "games"
            // and expression "count(*)", while "pts" gives name "pts" and no expression.
            for (j = col.length() - 1; j > -1 && Character.isJavaIdentifierPart(col.charAt(j)); j--);
            String name = col.substring(j + 1);
            Column c = new Column(name);
            if (j >= 0) {
                String exp = col.substring(0, j + 1).trim();
                if (exp.length() > 0) {
                    c.exp = exp;        // indicates there is a column expression
                }
            }
            sql.columns.add(c);
            // A repeated name replaces the earlier map entry, while both copies stay in the list.
            sql.columnMap.put(name, c);
        }
    
        // i-1 is the 'f' of FROM, so this keeps "from ..." and everything after it.
        sql.origAggregate = sqlText.substring(i - 1);
    
        // parse clauses (from, where, group by, order by)
        while (i < text.length()) {
            int start = i - 1;
            boolean sawWhitespace = false;
            while (i < text.length()) {
                char ch = text.charAt(i++);
                if (Character.isWhitespace(ch)) {
                    sawWhitespace = true;
                    continue;
                }
                // A keyword counts only after whitespace, so a name like nowhere is not taken for
                // WHERE.
                boolean prevWhitespace = sawWhitespace;
                sawWhitespace = false;
                //noinspection EnhancedSwitchMigration
                switch (ch) {
                    case '(' : nesting++; continue;
                    // Treating ')' as whitespace lets a keyword directly follow a parenthesis, as
                    // in "(x)where".
                    case ')' : nesting--; sawWhitespace = true; continue;
                    case 'g' :
                        if (prevWhitespace && nesting == 0 && text.substring(i).startsWith("roup by")) {
                            break;
                        }
                        continue;
                    case 'o' :
                        if (prevWhitespace && nesting == 0 && text.substring(i).startsWith("rder by")) {
                            break;
                        }
                        continue;
                    case 'w' :
                        if (prevWhitespace && nesting == 0 && text.substring(i).startsWith("here")) {
                            break;
                        }
                        continue;
                    default: continue;
                }
                break;
            }
            // At the end of the text, bumping i makes i-1 equal the length, so the last clause is
            // cut to the end; it also ends the outer loop.
            if (i == text.length()) {
                // hit end of text
                i++;
            }
            // "select a, b from t where x=1 order by a" yields from "from t ", where "where x=1 "
            // and orderBy "order by a".
            if (text.substring(start).startsWith("from")) {
                sql.from = sqlText.substring(start, i-1);
            } else if (text.substring(start).startsWith("where")) {
                sql.where = sqlText.substring(start, i-1);
            } else if (text.substring(start).startsWith("group by")) {
                sql.groupBy = sqlText.substring(start, i-1);
            } else if (text.substring(start).startsWith("order by")) {
                sql.orderBy = sqlText.substring(start, i-1);
            }
        }
    
        return sql;
    }

    private static boolean isFromRest(String text, int i) {
        // True when "rom" starts at i and whitespace follows; the caller has already matched the
        // preceding 'f'. A "rom" at the very end of the text never matches.
        return text.startsWith("rom", i) && i + 3 < text.length()
              && Character.isWhitespace(text.charAt(i + 3));
    }

    protected StatSQL(String sql) {
        sqlOrig = sql;
    }

    public StatSQL(StatSQL base) {
        // The parts are copied into new collections, but the Column objects are shared, so
        // changing a column's exp through the copy also changes it in the base.
        origAggregate = base.origAggregate;
        columns.addAll(base.columns);
        columnMap.putAll(base.columnMap);
        prequel = base.prequel;
        from = base.from;
        where = base.where;
        groupBy = base.groupBy;
        orderBy = base.orderBy;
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

    public boolean add(Column o) {
        // A column equal by id and expression to one already held is not added again.
        return !columns.contains(o) && columns.add(o) && columnMap.put(o.id, o) != null;
    }

    public boolean addAll(Collection<? extends Column> c) {
        // Returns true if at least one column was new; columns equal by id and expression to ones
        // already held are skipped.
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
        // Looks up by name in the map, while contains(Column) compares id and expression against
        // the list.
        return columnMap.containsKey(id);
    }

    public boolean containsAll(Collection<?> c) {
        return columns.containsAll(c);
    }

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

    @Override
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
        // Successive prequels are joined with newlines in call order.
        if (prequel == null) {
            prequel = newPrequel;
        } else {
            prequel += "\n" + newPrequel;
        }
    }

    public String getQuery() {
        // Rebuilds the statement: prequel, then SELECT with one indented column per line, then
        // FROM and any WHERE, GROUP BY and ORDER BY, each followed by a newline.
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
        // Removes the ",\n" after the last column.
        sql.setLength(sql.length() - 2);     // trim final comma
        // FROM is written in every case; the other clauses only when set.
        sql.append("\n")
           .append(from).append("\n");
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
