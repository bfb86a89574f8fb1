/*
 * Gives any StatsClient value equality and a matching hash code, built only from its getters, so
 * concrete clients share one comparison. Each object field is compared null-safely, and the splits
 * are compared with their own equals. hashCode skips null fields and mixes the sort flag in last,
 * so equal clients hash alike.
 */
package com.wellarel.fastscout.stats;

public abstract class AbstractStatsClient implements StatsClient {

    /**
     * Returns false at the first differing field. Unlike AbstractSplits, it has no identity
     * shortcut, so comparing an object with itself still walks every getter.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StatsClient)) {
            return false;
        }
        StatsClient that = (StatsClient) obj;
        if (getLeague() != null ? !getLeague().equals(that.getLeague()) :
                that.getLeague() != null) {
            return false;
        }
        if (getPhase() != null ? !getPhase().equals(that.getPhase()) :
                that.getPhase() != null) {
            return false;
        }
        if (getPlayer() != null ? !getPlayer().equals(that.getPlayer()) :
                that.getPlayer() != null) {
            return false;
        }
        if (getPlayerGroup() != null ? !getPlayerGroup().equals(that.getPlayerGroup()) :
                that.getPlayerGroup() != null) {
            return false;
        }
        if (getScope() != null ? !getScope().equals(that.getScope()) :
                that.getScope() != null) {
            return false;
        }
        if (getScout() != null ? !getScout().equals(that.getScout()) :
                that.getScout() != null) {
            return false;
        }
        if (getSeason() != null ? !getSeason().equals(that.getSeason()) :
                that.getSeason() != null) {
            return false;
        }
        if (getPlayerSeason() != null ? !getPlayerSeason().equals(that.getPlayerSeason()) :
                that.getPlayerSeason() != null) {
            return false;
        }
        if (getSortColumn() != null ? !getSortColumn().equals(that.getSortColumn()) :
                that.getSortColumn() != null) {
            return false;
        }
        // Splits are compared through their own equals, so the list rules there, such as null
        // matching empty, apply only as far as that implementation provides them.
        if (getSplits() != null ? !getSplits().equals(that.getSplits()) :
                that.getSplits() != null) {
            return false;
        }
        if (getStatType() != null ? !getStatType().equals(that.getStatType()) :
                that.getStatType() != null) {
            return false;
        }
        if (getTeam() != null ? !getTeam().equals(that.getTeam()) :
                that.getTeam() != null) {
            return false;
        }
        // The sort direction is the only primitive field here and is compared directly.
        if (isSortDescending() != that.isSortDescending()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the hash the same way as AbstractSplits: 31 times the running value plus each
     * non-null field's hash. When every field is null and isSortDescending is true, the result is
     * 0*11+1 = 1.
     */
    public int hashCode() {
        int hash = 0;
        if (getLeague() != null) {
            hash = (hash * 31) + getLeague().hashCode();
        }
        if (getPhase() != null) {
            hash = (hash * 31) + getPhase().hashCode();
        }
        if (getPlayer() != null) {
            hash = (hash * 31) + getPlayer().hashCode();
        }
        if (getPlayerGroup() != null) {
            hash = (hash * 31) + getPlayerGroup().hashCode();
        }
        if (getScope() != null) {
            hash = (hash * 31) + getScope().hashCode();
        }
        if (getScout() != null) {
            hash = (hash * 31) + getScout().hashCode();
        }
        if (getSeason() != null) {
            hash = (hash * 31) + getSeason().hashCode();
        }
        if (getPlayerSeason() != null) {
            hash = (hash * 31) + getPlayerSeason().hashCode();
        }
        if (getSortColumn() != null) {
            hash = (hash * 31) + getSortColumn().hashCode();
        }
        if (getSplits() != null) {
            hash = (hash * 31) + getSplits().hashCode();
        }
        if (getStatType() != null) {
            hash = (hash * 31) + getStatType().hashCode();
        }
        if (getTeam() != null) {
            hash = (hash * 31) + getTeam().hashCode();
        }
        hash = (hash * 11) + (isSortDescending() ? 1 : 0);
        return hash;
    }
}
