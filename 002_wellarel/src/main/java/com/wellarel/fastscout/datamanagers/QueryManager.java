/*
 * Stores named queries as child trees of the "query" tree, and creates raw child trees for
 * overrides and, when an extern tree was given, for extern guids. Two in-memory caches of
 * StoredStatParams, one by guid and one mapping a stats client to its guid, make the same client
 * or guid yield the same parameter object while the manager lives.
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.engine2.StatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StoredStatParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QueryManager extends DataManager<Query> {
    private Map<String, StoredStatParams> cache = new HashMap<>();
    /**
     * Keyed by StatsClient equality. cacheInstance puts the params object itself in as a key, so a
     * later client equal to it finds the same guid.
     */
    private Map<StatsClient, String> hashCache = new HashMap<>();
    protected DataTree externDataTree;

    public QueryManager(DataTree data, DataTree extern) {
        super(data);
        assert (SubTreeType.QUERY.toString().equals(data.getName()));
        if (extern != null) {
            this.externDataTree = extern;
            assert (SubTreeType.EXTERN.toString().equals(externDataTree.getName()));
        }
    }

    private void cacheInstance(StoredStatParams inst) {
        cache.put(inst.getGuid(), inst);
        hashCache.put(inst, inst.getGuid());
    }

    /**
     * A client already cached returns its stored params. Otherwise a new random guid is made,
     * filled from the client, given a description from StatsBlock and cached in both maps.
     */
    public StoredStatParams storeParameters(StatsClient client) {
        String existingId = hashCache.get(client);
        if (existingId != null)
            return cache.get(existingId);

        StoredStatParams result = new StoredStatParams(UUID.randomUUID().toString(), this);
        result.update(client);
        result.setDescription(StatsBlock.composeCompetitionDescription(client));
        cacheInstance(result);
        return result;
    }

    /**
     * An unknown guid still yields an object rather than null; it is built with that guid and this
     * manager, then cached.
     */
    public StoredStatParams getParameters(String guid) {
        StoredStatParams result = cache.get(guid);
        if (result != null)
            return result;
        result = new StoredStatParams(guid, this);
        cacheInstance(result);
        return result;
    }

    public Query getQuery(String name) {
        DataTree dataTree = data.getDataTree(name);
        return dataTree != null ? wrapDataTree(dataTree) : null;
    }

    public Query addQuery(String name) {
        return wrapDataTree(data.putDataTree(name));
    }

    public DataTree addOverrides(String name) {
        return data.putDataTree(name);
    }

    public void copyFrom(QueryManager source) {
        this.data.copyFrom(source.getRootTree(), true);
    }

    /**
     * Both extern methods return null when no extern tree was supplied.
     */
    public DataTree addExternGuid(String guid) {
        return externDataTree != null ? externDataTree.putDataTree(guid) : null;
    }

    public DataTree getExternGuid(String guid) {
        return externDataTree != null ? externDataTree.getDataTree(guid) : null;
    }

    protected Query wrapDataTree(DataTree dataTree, String... args) {
        return new Query(dataTree);
    }

    public DataTree getExternDataTree() {
        return externDataTree;
    }

    public DataTree getQueryDataTree() {
        return data;
    }
}
