/*
 * Collects audit data for one AuditedStatProcessor run. Updaters created here record each stat's
 * name, value and the SQL behind it into a shared list. Cache loads are timed into queryTime, and
 * legacy stats are counted. getAuditResult stops the overall timer and packages everything as an
 * UpdateResult, which findMismatches can compare against another run by position.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.topics.Topic;
import com.google.common.base.Stopwatch;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AuditedStatProcessorSupport {

    /**
     * createParameterizedStatUpdater casts this to DefaultStatProcessor, so only processors of
     * that class can use it.
     */
    private AuditedStatProcessor statProcessor;

    public static class StatResult {
        private final String stat;
        private final String value;
        private final String sql;

        StatResult(String stat, String value, String sql) {
            this.stat = stat;
            this.value = value;
            this.sql = sql;
        }

        public String getStat() {
            return stat;
        }

        public String getValue() {
            return value;
        }

        /**
         * Resolved on demand from the stat name through Query.getQueryDescription.
         */
        public String getStatDescription() { return Query.getQueryDescription(stat); }

        public String getSql() {
            return sql;
        }


    };

    public static class UpdateResult {
        private Topic topic;
        private long queryTime;
        private long updateTime;
        private List<StatResult> results;
        private int legacyCount;

        public UpdateResult(Topic topic, long queryTime, long updateTime, List<StatResult> results, int legacyCount) {

            this.topic = topic;
            this.queryTime = queryTime;
            this.updateTime = updateTime;
            this.results = results;
            this.legacyCount = legacyCount;
        }

        public Topic getTopic() {
            return topic;
        }

        public long getQueryTime() {
            return queryTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public List<StatResult> getResults() {
            return results;
        }

        public int getLegacyCount() {
            return legacyCount;
        }

        /**
         * Pairs results by index and returns the indices whose values differ. Objects.equals makes
         * two null values match. For values ["3","5"] against ["3","6"] the result is [1].
         * Differing topics (by reference) print a message and yield an empty list. A stat-name
         * difference is only printed and is tolerated when this name starts with the other's. The
         * other result must hold at least as many entries, or get(i) throws.
         */
        public List<Integer> findMismatches(UpdateResult other) {
            if (topic != other.getTopic()) {
                System.err.printf("Topic mismatch: %s vs %s\n", topic.getConfigurationName(), other.getTopic().getConfigurationName());
                return Collections.emptyList();
            }

            List<Integer> mismatches = new LinkedList<Integer>();

            for (int i = 0; i < results.size(); i++) {
                StatResult statResult = results.get(i);
                StatResult otherStat = other.getResults().get(i);
                if (!statResult.getStat().equals(otherStat.getStat()) && !statResult.getStat().startsWith(otherStat.getStat())) {
                    System.err.printf("Stat order mismatch: %s vs. %s\n", statResult.getStat(), otherStat.getStat());
                }

                if (!Objects.equals(statResult.getValue(), otherStat.getValue())) {
                    mismatches.add(i);
                }
            }

            return mismatches;
        }
    }

    public static class SqlCapture {
        private String executedSql = null;

        /**
         * Joins successive statements with a semicolon and a blank line. Capturing "A" and then
         * "B" gives "A;\n\nB".
         */
        public void capture(String sql) {
            if (executedSql == null) {
                executedSql = sql;
            }
            else {
                executedSql = executedSql + ";\n\n" + sql;
            }
        }

        public String getExecutedSql() {
            return executedSql;
        }

        public boolean isEmpty() {
            return executedSql == null;
        }
    }

    /**
     * Shared by every updater this support creates, in the order their invoke calls finish. The
     * same list object is handed to UpdateResult.
     */
    List<StatResult> results = new LinkedList<StatResult>();
    private long queryTime = 0;
    private int legacyCount = 0;
    /**
     * Starts when the support is constructed, so updateTime covers everything from then until
     * getAuditResult.
     */
    private Stopwatch totalTimer = Stopwatch.createStarted();

    public AuditedStatProcessorSupport(AuditedStatProcessor statProcessor) {
        this.statProcessor = statProcessor;
    }

    public void countLegacyStat() {
        legacyCount++;
    }

    public StatProcessor.StatUpdater createParameterizedStatUpdater(String qname, String tag, StatsClient docParams, String player, String opponent) {
        DefaultStatProcessor statProcessor = (DefaultStatProcessor) this.statProcessor;

        // Anonymous subclass that intercepts the cached-query lookup and the JIT query, so invoke
        // can tell which SQL produced the value it records.
        return statProcessor.new ParameterizedStatUpdater(qname, tag, docParams, player, opponent) {
            private DefaultStatProcessor.CachedQueryRef cachedQueryRef;
            private SqlCapture jitSql = new SqlCapture();

            public DefaultStatProcessor.ParameterizedStatUpdater invoke() {
                DefaultStatProcessor.ParameterizedStatUpdater result = super.invoke();

                // SQL run just in time takes priority and is tagged with a marker comment.
                // Otherwise the SQL captured by the cached query is used. If neither exists, the
                // SQL is null.
                String sql =
                    !jitSql.isEmpty() ? "/* JIT Query */ " + jitSql.getExecutedSql() :
                    cachedQueryRef != null && cachedQueryRef.getQuery() != null ? ((AuditedStatProcessor.AuditedCachedQuery) cachedQueryRef.getQuery()).getExecutedSql() :
                    null;
                results.add(new StatResult(qname, result.getData(), sql));
                return result;
            }


            protected @Nullable DefaultStatProcessor.CachedQueryRef getCachedQueryRef(QueryRef qref) {
                cachedQueryRef = super.getCachedQueryRef(qref);
                return cachedQueryRef;
            }

            protected @Nullable String runJITQuery(String sql) {
                jitSql.capture(sql);
                return super.runJITQuery(sql);
            }
        };
    }

    /**
     * Adds to queryTime rather than replacing it, so repeated loads sum their elapsed
     * milliseconds.
     */
    public void loadCachedData() {
        Stopwatch queryTimer = Stopwatch.createStarted();

        statProcessor.loadCachedDataImplementation();

        queryTime += queryTimer.elapsed(TimeUnit.MILLISECONDS);
    }

    /**
     * Guava's Stopwatch.stop throws if the watch is already stopped, so call this once per support
     * instance.
     */
    public UpdateResult getAuditResult(Topic topic) {
        totalTimer.stop();
        return new UpdateResult(topic, queryTime, totalTimer.elapsed(TimeUnit.MILLISECONDS), results, legacyCount);
    }
}
