/*
 * Extends StatProcessor with audit hooks: cached queries expose the SQL they ran, and the
 * processor returns an audit result per topic and exposes its untimed cache load.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.topics.Topic;

public interface AuditedStatProcessor extends StatProcessor {

    interface AuditedCachedQuery extends CachedQuery {
        String getExecutedSql();
    }

    AuditedStatProcessorSupport.UpdateResult getAuditResult(Topic topic);

    void loadCachedDataImplementation();

}
