/*
 * Wraps a DataTree holding a stored query's name, SQL and description, with static helpers that
 * resolve query names through the application's query manager. getQueryDescription builds an HTML
 * tooltip from a stat name, whether it refers to a stored query or, with a leading "$", to a block
 * column with stored parameters. Trailing name/value pairs are appended as coloured lines.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.MainApp;

import java.util.StringTokenizer;

public class Query {
    private DataTree data;

    public Query(DataTree data) {
        this.data = data;
    }

    public static Query getQueryData(String qname) {
        return MainApp.getInstance().getQueryManager().getQuery(qname);
    }

    /**
     * The name is split on "$" and "=". A leading "$" means block, type, column id and parameter
     * set, with type "O" adding an "Opponent " prefix. Otherwise the first token names a stored
     * query. For "base=site=home", the description of "base" is followed by a "Site: home" line. A
     * name with an unpaired trailing token makes nextToken throw.
     */
    public static String getQueryDescription(String qname) {
        String tip;

        StringTokenizer st = new StringTokenizer(qname, "$=", false);

        if (qname.startsWith("$")) {
            IStatsBlock block = StatDefinitions.getBlockMap(MainApp.getInstance().getMyTeamManager().getSport()).get(st.nextToken());
            String type = st.nextToken();
            IColumn col = block.getColumn(st.nextToken(), type);
            StoredStatParams params = MainApp.getInstance().getQueryManager().getParameters(st.nextToken());

            String prefix = type.equals("O") ? "Opponent " : "";

            tip = prefix + block.getTitle() + " " + col.getHeader(params.getStatType()) + "\n" + params.getDescription();
        }
        else {
            Query query = getQueryData(st.nextToken());
            tip = query.getDescription();
        }

        // Escapes angle brackets before any markup is added, so description text cannot form tags.
        // Newlines become <br>.
        tip = tip.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");

        while (st.hasMoreTokens()) {
            String name = st.nextToken();
            String value = st.nextToken();
            String color = name.equals("gameType") ? "#ee5500" : "#00aa00";

            // Splits camel case into words: "pointSpreadMin" becomes "P" plus "oint Spread Min",
            // giving "Point Spread Min".
            name = name.substring(0, 1).toUpperCase() + name.substring(1).replaceAll("([A-Z])", " $1");

            tip += "<br><font color=\"" + color + "\">" + name + ": " + value + "</font>";
        }

        return tip;
    }

    public String getSQL() {
        return data.getString("sql");
    }

    public void setSQL(String sql) {
        data.put("sql", sql);
    }

    public void copyFrom(Query query) {
        data.copyFrom(query.data);
    }

    public void markAllToArchive(boolean mark) {
        data.markAllToArchive(mark);
    }

    public void markAllToTimestamp(long milliSeconds) {
        data.markAllToTimestamp(milliSeconds);
    }

    public void setDescription(String description) {
        data.put("description", description);
    }

    /**
     * Returns an empty string when no description is stored, while getSQL and getName pass the
     * plain lookup through.
     */
    public String getDescription() {
        return data.getString("description", "");
    }

    public String getName() {
        return data.getString("name");
    }

    /**
     * Works the same way as addParams: both create a child tree under the given name.
     */
    public DataTree addSplits(String name) {
        return data.putDataTree(name);
    }

    public DataTree addParams(String name) {
        return data.putDataTree(name);
    }
}
