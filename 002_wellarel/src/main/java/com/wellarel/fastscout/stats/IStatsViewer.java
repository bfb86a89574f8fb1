/*
 * A StatsClient that also reports which result is currently selected.
 */
package com.wellarel.fastscout.stats;

public interface IStatsViewer extends StatsClient {
    String getSelectedResult();
}
