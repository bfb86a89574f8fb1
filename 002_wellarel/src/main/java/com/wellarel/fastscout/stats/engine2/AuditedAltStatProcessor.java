/*
 * Adds auditing on top of AlternateStatProcessor. Its parametrized queries record each SQL string
 * before running it, and legacy stat updaters are counted before being created as usual.
 * Parameterized updater creation, audit results and cached-data loading are delegated to an
 * AuditedStatProcessorSupport built around this processor. loadCachedData hands off to that
 * support, while loadCachedDataImplementation runs the inherited loading. This lets code holding
 * this processor reach the base behaviour without re-entering the override.
 */
package com.wellarel.fastscout.stats.engine2;

import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.AuditedStatProcessor;
import com.wellarel.fastscout.stats.AuditedStatProcessorSupport;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.topics.Topic;

public class AuditedAltStatProcessor extends AlternateStatProcessor implements AuditedStatProcessor {

	public AuditedAltStatProcessor(Document document) {
		super(document);
	}

	private class AuditedAlternateParametrizedCachedQuery extends AlternateStatProcessor.AlternateParametrizedCachedQuery implements AuditedStatProcessor.AuditedCachedQuery {
		private AuditedStatProcessorSupport.SqlCapture sqlCapture = new AuditedStatProcessorSupport.SqlCapture();

		AuditedAlternateParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
			super(baseRef);
		}

		@Override
		public boolean runQuery(String sql) {
			// The SQL is captured before execution, so it is recorded whatever runQuery then
			// returns.
			sqlCapture.capture(sql);
			return super.runQuery(sql);
		}

		@Override
		public String getExecutedSql() {
			return sqlCapture.getExecutedSql();
		}

	}

	private AuditedStatProcessorSupport auditSupport = new AuditedStatProcessorSupport(this);

	@Override
	public AuditedStatProcessorSupport.UpdateResult getAuditResult(Topic topic) {
		return auditSupport.getAuditResult(topic);
	}

	@Override
	public ParametrizedCachedQuery createParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
		return new AuditedAlternateParametrizedCachedQuery(baseRef);
	}

	@Override
	public StatProcessor.StatUpdater createLegacyStatUpdater(String qname, String tag, StatsClient docParams, String player, String opponent) {
		// Only legacy updaters are counted here; parameterized ones go entirely through
		// auditSupport.
		auditSupport.countLegacyStat();
		return super.createLegacyStatUpdater(qname, tag, docParams, player, opponent);
	}

	@Override
	public StatProcessor.StatUpdater createParameterizedStatUpdater(String qname, String tag, StatsClient docParams, String player, String opponent) {
		return auditSupport.createParameterizedStatUpdater(qname, tag, docParams, player, opponent);
	}

	@Override
	public void loadCachedData() {
		auditSupport.loadCachedData();
	}

	@Override
	public void loadCachedDataImplementation() {
		super.loadCachedData();
	}
}
