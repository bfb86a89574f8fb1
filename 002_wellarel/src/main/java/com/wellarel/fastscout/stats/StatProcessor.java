/*
 * Declares what a stat engine offers. It fills HTML with stat data, caches query results for a
 * topic, and creates updaters for legacy and parameterized stats. The nested StatUpdater hands
 * back a StatUpdater from invoke.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;

import java.io.Closeable;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface StatProcessor {

    String updateDataInHtml(String html, String data);

    void cacheDataForHTML(String html);

    void initQueryCache(DataTree topic);

    void loadCachedData();

    void clearQueryCache();

    boolean isCacheInUse();

    StatUpdater createLegacyStatUpdater(String block, String mode, StatsClient client, String tag, String player);

    StatUpdater createParameterizedStatUpdater(String block, String mode, StatsClient client, String tag, String player);

    DefaultStatProcessor.AbstractCachedQuery createParametrizedCachedQuery(DefaultStatProcessor.ParametrizedCachedQueryRef queryRef);

    //--- interfaces -------------------------------------------------

    interface StatUpdater {
        String getPlayer();
        String getTag();
        String getData();
        StatUpdater invoke();
    }

    /**
     * Its close declares no IOException, so callers need no checked exception handling when
     * closing a cached query.
     */
    interface CachedQuery extends Closeable {
        boolean runQuery(StatsClient client);
        @Override
        void close();

        /**
         * Turns a JDBC result set into the cached result, which getQueryResult then exposes.
         */
        DefaultStatProcessor.CachedQueryResult buildResultMap(ResultSet rs) throws SQLException;
        boolean runQuery(String queryString);
        String getValue(DefaultStatProcessor.CachedQueryRef queryRef, String column, String player) throws SQLException;

        DefaultStatProcessor.CachedQueryResult getQueryResult();
    }

}
