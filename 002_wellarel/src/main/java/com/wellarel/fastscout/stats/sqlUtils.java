package com.wellarel.fastscout.stats;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.sql.Connection;
import java.sql.SQLException;

public class sqlUtils {
    /**
     *
     * @param min may be null which will be interpreted as -Double.MAX_VALUE
     * @param max may be null which will be interpreted as +Double.MAX_VALUE
     * @return coerces val into the range [min, max] (handles nulls)
     */
    public static Double bracket(Double val, Double min, Double max) {
        // A null value stays null no matter what the bounds are.
        if (val == null) return null;

        // The max check comes first, so when min is greater than max, a value above max returns
        // max.
        if (max != null && val > max) {
            return max;
        }

        if (min != null && val < min) {
            return min;

        }
        return val;
    }

    /**
     *
     * Install our utility functions as SQL aliases on the given connection.
     */
    public static void installUtils(Connection conn) {
        // The alias refers to bracket by its fully qualified name, so renaming or moving this
        // class breaks the SQL alias.
        try {
            conn.prepareStatement("create alias bracket for \"com.wellarel.fastscout.stats.sqlUtils.bracket\";").execute();
        } catch (SQLException ex) {
            (new UnhandledExceptionHandler()).uncaughtException(ex);
        }
    }
}
