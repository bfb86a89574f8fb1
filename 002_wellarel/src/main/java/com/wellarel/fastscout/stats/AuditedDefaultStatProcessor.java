/*
 * Wraps DefaultStatProcessor so that each stat computation can be audited. Cached queries are
 * created as a subclass that records the SQL it runs, and legacy updaters are counted.
 * Parameterized updaters and cache loading are routed through an AuditedStatProcessorSupport,
 * which collects values, SQL and timings for getAuditResult.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.topics.Topic;

public class AuditedDefaultStatProcessor extends DefaultStatProcessor implements AuditedStatProcessor {


    /**
     * Records every SQL string before running it, so the support can later attach the exact
     * statements to a stat result.
     */
    private class AuditedParametrizedCachedQuery extends ParametrizedCachedQuery implements AuditedCachedQuery {

        private AuditedStatProcessorSupport.SqlCapture sqlCapture = new AuditedStatProcessorSupport.SqlCapture();

        AuditedParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
            super(baseRef);
        }

        public boolean runQuery(String sql) {
            sqlCapture.capture(sql);
            return super.runQuery(sql);
        }

        public String getExecutedSql() {
            return sqlCapture.getExecutedSql();
        }

    }

    private AuditedStatProcessorSupport auditSupport;

    public AuditedDefaultStatProcessor(Document document) {
        super(document);

        auditSupport = new AuditedStatProcessorSupport(this);
    }

    public AuditedStatProcessorSupport.UpdateResult getAuditResult(Topic topic) {
        return auditSupport.getAuditResult(topic);
    }

    /**
     * The support casts cached queries to AuditedCachedQuery, and that cast works because queries
     * are built here as the auditing subclass.
     */
    public ParametrizedCachedQuery createParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
        return new AuditedParametrizedCachedQuery(baseRef);
    }

    /**
     * Only counts the legacy stat; its SQL and value are not recorded in the audit results.
     */
    public StatUpdater createLegacyStatUpdater(String qname, String tag, StatsClient docParams, String player, String opponent) {
        auditSupport.countLegacyStat();

        return super.createLegacyStatUpdater(qname, tag, docParams, player, opponent);
    }

    public StatUpdater createParameterizedStatUpdater(String qname, String tag, StatsClient docParams, String player, String opponent) {
        return auditSupport.createParameterizedStatUpdater(qname, tag, docParams, player, opponent);
    }

    /**
     * Goes through the support so the load is timed. The support calls back into
     * loadCachedDataImplementation, which reaches the superclass directly; calling loadCachedData
     * there instead would recurse.
     */
    public void loadCachedData() {
        auditSupport.loadCachedData();
    }

    public void loadCachedDataImplementation() {
        super.loadCachedData();
    }
}
