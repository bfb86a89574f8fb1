/*
 * Gives stats clients value equality over their query settings, so two clients set up for the same
 * query compare and hash alike. equals reads eleven object-valued getters plus the sort direction
 * from both sides through the StatsClient interface. hashCode folds the same getters in the same
 * order, so a getter added to one method must be added to the other. Getters outside that set,
 * such as getMode, getView and getLeagueResolved, play no part.
 */
package com.wellarel.fastscout.stats;

/**
 *  Implementation of equals and hashCode based on the client's query settings.
 */

public abstract class AbstractStatsClient implements StatsClient {

    /**
     * The other object only has to implement StatsClient, not extend this class, and it is read
     * only through its getters. Each setting counts as equal when both sides are null or when this
     * side's value equals the other's; the first mismatch returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StatsClient)) {
            return false;
        }
        final StatsClient that = (StatsClient) obj;
        if ((this.getLeague() == null) ? (that.getLeague() != null) : !this.getLeague().equals(that.getLeague())) {
            return false;
        }
        if ((this.getPhase() == null) ? (that.getPhase() != null) : !this.getPhase().equals(that.getPhase())) {
            return false;
        }
        if ((this.getPlayer() == null) ? (that.getPlayer() != null) : !this.getPlayer().equals(that.getPlayer())) {
            return false;
        }
        if ((this.getPlayerGroup() == null) ? (that.getPlayerGroup() != null) : !this.getPlayerGroup().equals(that.getPlayerGroup())) {
            return false;
        }
        if ((this.getScope() == null) ? (that.getScope() != null) : !this.getScope().equals(that.getScope())) {
            return false;
        }
        if ((this.getScout() == null) ? (that.getScout() != null) : !this.getScout().equals(that.getScout())) {
            return false;
        }
        if ((this.getSeason() == null) ? (that.getSeason() != null) : !this.getSeason().equals(that.getSeason())) {
            return false;
        }
        if ((this.getSortColumn() == null) ? (that.getSortColumn() != null) : !this.getSortColumn().equals(that.getSortColumn())) {
            return false;
        }
        if ((this.getSplits() == null) ? (that.getSplits() != null) : !this.getSplits().equals(that.getSplits())) {
            return false;
        }
        if ((this.getStatType() == null) ? (that.getStatType() != null) : !this.getStatType().equals(that.getStatType())) {
            return false;
        }
        if ((this.getTeam() == null) ? (that.getTeam() != null) : !this.getTeam().equals(that.getTeam())) {
            return false;
        }
        if (this.isSortDescending() != that.isSortDescending()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null settings are skipped rather than hashed as zero, so they do not multiply the
        // running value. With only league "A" set, the loop gives 0 * 31 + 65 = 65, and the last
        // step gives 65 * 11 + 1 = 716 when sorting descending, or 715 otherwise.
        int hash = 0;
        if (getLeague() != null) {
            hash = hash * 31 + getLeague().hashCode();
        }
        if (getPhase() != null) {
            hash = hash * 31 + getPhase().hashCode();
        }
        if (getPlayer() != null) {
            hash = hash * 31 + getPlayer().hashCode();
        }
        if (getPlayerGroup() != null) {
            hash = hash * 31 + getPlayerGroup().hashCode();
        }
        if (getScope() != null) {
            hash = hash * 31 + getScope().hashCode();
        }
        if (getScout() != null) {
            hash = hash * 31 + getScout().hashCode();
        }
        if (getSeason() != null) {
            hash = hash * 31 + getSeason().hashCode();
        }
        if (getSortColumn() != null) {
            hash = hash * 31 + getSortColumn().hashCode();
        }
        if (getSplits() != null) {
            hash = hash * 31 + getSplits().hashCode();
        }
        if (getStatType() != null) {
            hash = hash * 31 + getStatType().hashCode();
        }
        if (getTeam() != null) {
            hash = hash * 31 + getTeam().hashCode();
        }
        hash = hash * 11 + (isSortDescending() ? 1 : 0);
        return hash;
    }
}
