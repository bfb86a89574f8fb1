/*
 * Records analytics events as string entries in the analytics tree, each under a hexadecimal key
 * taken from a counter kept in the same tree. An event with extra info is stored as "event:info".
 */
package com.wellarel.fastscout.datamanagers;

import com.wellarel.commons.datatree.DataTree;

import org.jetbrains.annotations.Nullable;

public class AnalyticsManager extends DataManager<String> {
    public static final String ANALYTICS = "analytics";
    public static final String COUNTER = "counter";

    public AnalyticsManager(DataTree data) {
        super(data);
        assert (SubTreeType.ANALYTICS.toString().equals(data.getName()));
    }

    @Override
    protected String wrapDataTree(DataTree dataTree, String... args) {
        return null;
    }

    public void recordEvent(String event, @Nullable String info) {
        if (info != null) {
            event += ":" + info;
        }
        String key = nextKey();
        data.put(key, event);
    }

    /**
     * Reads the counter (0 when absent), returns its old value in hex and stores the incremented
     * value; for example, a counter of 26 yields key "1a" and stores 27.
     */
    synchronized private String nextKey() {
        int count = data.getInteger(COUNTER, 0);
        String result = Integer.toHexString(count++);
        data.put(COUNTER, count);
        return result;
    }
}
