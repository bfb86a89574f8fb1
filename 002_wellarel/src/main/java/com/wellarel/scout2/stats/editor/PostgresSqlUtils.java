/*
 * Turns backtick identifier quotes into the double quotes PostgreSQL expects.
 */
package com.wellarel.scout2.stats.editor;

public class PostgresSqlUtils {

    public static String formatSqlString(String sql) {
        return sql.replaceAll("`", "\"");
    }
}
